/*
 * Pairs a Tile with its image bytes; the array is kept as given.
 */
package tiledata

import tiling.Tile

/**
 * The encoded image of one tile.
 */
class TileData(val tile: Tile, val bytes: ByteArray) {
    companion object {
        const val TILE_SIZE = 256
    }
}
