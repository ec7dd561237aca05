/*
 * Holds the two corner tiles of a visible region, as built by tilesCovering.
 */
package map.tiles

import tiling.Tile

internal class TileRegion(val northEastTile: Tile, val southWestTile: Tile)
