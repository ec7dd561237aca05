package tiling

/**
 * A Web-Mercator tile: x grows eastwards, y southwards, both in 0 until 2^zoom.
 */
data class Tile(val x: Int, val y: Int, val zoom: Int)
