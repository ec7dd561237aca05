/*
 * Converts between latitude/longitude and Web Mercator tile indices, with 2^zoom tiles per axis, x
 * growing east and y growing south. It also finds the tile inside a visible region that contains a
 * point. findTileAtPoint gets the corner tiles from tilesCovering, which calls latLngToTile. It
 * then tests each tile in that range with tileContains. tileContains builds a region from
 * boundsOf, which turns tile edges back into degrees through tileYToLat and tileXToLng.
 */
package map.tiles

import geo.LatLng
import geo.VisibleRegion
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sinh
import kotlin.math.tan
import tiling.Tile
import util.MathUtil

internal object TileMath {
    /**
     * Scans x first, then y, and returns the first tile whose bounds contain the point, or null.
     * If the south-west x is greater than the north-east x, the outer loop never runs and the
     * result is null.
     */
    @JvmStatic
    fun findTileAtPoint(geoPoint: LatLng, visibleRegion: VisibleRegion, zoom: Int): Tile? {
        val tileRegion = tilesCovering(visibleRegion, zoom)
        var x = tileRegion.southWestTile.x
        while (x <= tileRegion.northEastTile.x) {
            var y = tileRegion.northEastTile.y
            while (y <= tileRegion.southWestTile.y) {
                if (tileContains(geoPoint, x, y, zoom)) {
                    return Tile(x, y, zoom)
                }
                y++
            }
            x++
        }
        return null
    }

    // Web Mercator projection, clamped to the tile grid of the zoom level
    private fun latLngToTile(lat: Double, lng: Double, zoom: Int): Tile {
        // Example at zoom 2 (count 4): lng 0 gives x = floor(0.5 * 4) = 2. lat 0 gives ln(0 + 1) =
        // 0, so y = floor(0.5 * 4) = 2. lng 180 gives x = 4, which the clamp turns into 3.
        val count = 1 shl zoom
        var x = floor((lng + 180) / 360 * count).toInt()
        var y = floor(
            (1 - ln(tan(MathUtil.toRadians(lat)) + 1 / cos(MathUtil.toRadians(lat))) / PI) / 2 * count
        ).toInt()
        if (x < 0) {
            x = 0
        }
        if (x >= count) {
            x = count - 1
        }
        if (y < 0) {
            y = 0
        }
        if (y >= count) {
            y = count - 1
        }
        return Tile(x, y, zoom)
    }

    @JvmStatic
    fun tilesCovering(mapRegion: VisibleRegion, zoom: Int): TileRegion {
        val nearLeft = mapRegion.nearLeft
        val farRight = mapRegion.farRight
        // nearLeft is the south-west corner and farRight the north-east one, so southWestTile
        // holds the smaller x and northEastTile the smaller y, as findTileAtPoint's loops need.
        val northEast = latLngToTile(farRight.latitude, farRight.longitude, zoom)
        val southWest = latLngToTile(nearLeft.latitude, nearLeft.longitude, zoom)
        return TileRegion(northEast, southWest)
    }

    /**
     * Each candidate tile's bounds are wrapped as a south-west/north-east VisibleRegion, so
     * VisibleRegion.contains decides whether the point is inside.
     */
    private fun tileContains(geoPoint: LatLng, x: Int, y: Int, zoom: Int): Boolean {
        val bounds = boundsOf(x, y, zoom)
        val region = VisibleRegion(
            LatLng(bounds.southLat, bounds.westLng),
            LatLng(bounds.northLat, bounds.eastLng)
        )
        return region.contains(geoPoint)
    }

    /**
     * Truncates toward zero, so 2.9f gives 2 and -2.9f gives -2.
     */
    @JvmStatic
    fun toInt(f: Float): Int {
        return f.toInt()
    }

    /**
     * Because y grows southward, row y gives the north edge and row y + 1 gives the south edge.
     */
    @JvmStatic
    fun boundsOf(x: Int, y: Int, zoom: Int): TileBounds {
        val bounds = TileBounds()
        bounds.northLat = tileYToLat(y, zoom)
        bounds.southLat = tileYToLat(y + 1, zoom)
        bounds.westLng = tileXToLng(x, zoom)
        bounds.eastLng = tileXToLng(x + 1, zoom)
        return bounds
    }

    /**
     * y = 0 gives n = PI, which is about 85.0511 degrees, and y = 2^zoom gives the mirror value of
     * about -85.0511.
     */
    private fun tileYToLat(y: Int, zoom: Int): Double {
        val n = PI - 2.0 * PI * y / 2.0.pow(zoom.toDouble())
        return MathUtil.toDegrees(atan(sinh(n)))
    }

    /**
     * x = 0 gives -180 and x = 2^zoom gives 180. At zoom 1, x = 1 gives 0.
     */
    private fun tileXToLng(x: Int, zoom: Int): Double {
        return x / 2.0.pow(zoom.toDouble()) * 360.0 - 180
    }


    /**
     * All four fields are in degrees, as filled in by boundsOf.
     */
    class TileBounds {
        var northLat = 0.0
        var southLat = 0.0
        var eastLng = 0.0
        var westLng = 0.0
    }

}
