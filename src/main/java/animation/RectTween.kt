/*
 * Animates a rectangle's x, y, width and height as four independent FloatTweens that share each
 * tick factor, target update and snap. Like PointTween, it holds no values itself, and the
 * wrappers passed in receive the results.
 */
package animation

import util.Wrapper

class RectTween(
        xWrapper: Wrapper<Float>,
        yWrapper: Wrapper<Float>,
        widthWrapper: Wrapper<Float>,
        heightWrapper: Wrapper<Float>) : Tween() {
    private var xTween: FloatTween = FloatTween(xWrapper)
    private var yTween: FloatTween = FloatTween(yWrapper)
    private var widthTween: FloatTween = FloatTween(widthWrapper)
    private var heightTween: FloatTween = FloatTween(heightWrapper)

    override fun update(k: Float) {
        xTween.tick(k)
        yTween.tick(k)
        widthTween.tick(k)
        heightTween.tick(k)
    }

    fun setTargets(x: Float, y: Float, width: Float, height: Float) {
        xTween.setTarget(x)
        yTween.setTarget(y)
        widthTween.setTarget(width)
        heightTween.setTarget(height)
    }

    /**
     * Sets the current values.
     */
    fun snapTo(x: Float, y: Float, width: Float, height: Float) {
        // Resets the start values only, so the wrappers keep their values until an update writes
        // them.
        xTween.setCurrent(x)
        yTween.setCurrent(y)
        widthTween.setCurrent(width)
        heightTween.setCurrent(height)
    }
}
