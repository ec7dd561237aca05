/*
 * Checks TileMath against fixed regions: the tiles covering a region, the tile under a point
 * inside or outside it, Web Mercator bounds of single tiles, and clamping of regions that reach
 * past the grid.
 */
package map.tiles

import geo.LatLng
import geo.VisibleRegion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import tiling.Tile

class TileMathTest {
    // Western Europe at zoom 4: x 7..8, y 4..6
    private val region = VisibleRegion(LatLng(35.0, -10.0), LatLng(60.0, 20.0))

    @Test
    fun findsTheTileUnderAPointOfAMultiTileRegion() {
        val covering = TileMath.tilesCovering(region, 4)
        // Tile y grows southward, so the south-west corner has the largest y and the north-east
        // corner the smallest.
        assertEquals(Tile(7, 6, 4), covering.southWestTile)
        assertEquals(Tile(8, 4, 4), covering.northEastTile)
        // Paris and Berlin share a tile; Madrid and Stockholm lie in others.
        assertEquals(Tile(8, 5, 4), TileMath.findTileAtPoint(LatLng(48.85, 2.35), region, 4))
        assertEquals(Tile(8, 5, 4), TileMath.findTileAtPoint(LatLng(52.5, 13.4), region, 4))
        assertEquals(Tile(7, 6, 4), TileMath.findTileAtPoint(LatLng(40.4, -3.7), region, 4))
        assertEquals(Tile(8, 4, 4), TileMath.findTileAtPoint(LatLng(59.3, 18.0), region, 4))
        // A point outside the region gives null.
        assertNull(TileMath.findTileAtPoint(LatLng(-33.9, 151.2), region, 4))
    }

    @Test
    fun boundsFollowWebMercator() {
        // At zoom 2 there are 4 columns of 90°, so x = 1 spans −90° to 0°; row y = 1 runs from
        // about 66.51° N down to the equator.
        val bounds = TileMath.boundsOf(1, 1, 2)
        assertEquals(-90.0, bounds.westLng, 1e-9)
        assertEquals(0.0, bounds.eastLng, 1e-9)
        assertEquals(66.5132604, bounds.northLat, 1e-6)
        assertEquals(0.0, bounds.southLat, 1e-9)
        // The whole world tile at zoom 0 reaches to about 85.0511°, the Web Mercator latitude
        // limit.
        assertEquals(85.0511288, TileMath.boundsOf(0, 0, 0).northLat, 1e-6)
    }

    @Test
    fun pointsOffTheGridAreClampedToTheEdge() {
        // Latitudes of ±89° lie past that limit, yet the covering still stays within rows 0 and 1
        // at zoom 1.
        val world = VisibleRegion(LatLng(-89.0, -180.0), LatLng(89.0, 180.0))
        val covering = TileMath.tilesCovering(world, 1)
        assertEquals(Tile(0, 1, 1), covering.southWestTile)
        assertEquals(Tile(1, 0, 1), covering.northEastTile)
    }
}
