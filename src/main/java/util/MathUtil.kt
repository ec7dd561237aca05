/*
 * Converts between degrees and radians: 180 degrees gives π, and π/2 radians gives 90.
 */
package util

object MathUtil {
    @JvmStatic
    fun toRadians(degrees: Double): Double = degrees * Math.PI / 180.0

    @JvmStatic
    fun toDegrees(radians: Double): Double = radians * 180.0 / Math.PI
}
