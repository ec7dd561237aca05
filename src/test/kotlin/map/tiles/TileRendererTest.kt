/*
 * Checks TileRenderer's PNG output by decoding it and sampling pixels: the debug tile's look,
 * halved alpha after re-encoding, merging four tiles into quarters, failure on an empty merge, and
 * cropping a grid cell up to full tile size. Inputs are made by painting solid-colour bitmaps and
 * compressing them to PNG.
 */
package map.tiles

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import tiledata.TileData
import tiling.Tile
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TileRendererTest {
    /**
     * Decodes the whole byte array into a Bitmap.
     */
    private fun decode(bytes: ByteArray): Bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    /**
     * Sets every pixel from the paint function, then compresses to PNG at quality 100.
     */
    private fun png(width: Int, height: Int, paint: (Int, Int) -> Int): ByteArray {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        for (x in 0 until width) for (y in 0 until height) bitmap.setPixel(x, y, paint(x, y))
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    @Test
    fun debugTileIsWhiteWithFrameAndRedLabel() {
        // Tile 3, 5, 7 comes out as a 256 px tile with a white inside and a black edge at x = 0.
        val bitmap = decode(TileRenderer.makeDebugTile(3, 5, 7))
        assertEquals(256, bitmap.width)
        assertEquals(Color.WHITE, bitmap.getPixel(128, 200))
        assertEquals(Color.BLACK, bitmap.getPixel(0, 128))
        var red = 0
        for (x in 100 until 200) for (y in 80 until 100) {
            val p = bitmap.getPixel(x, y)
            // A pixel counts as label red when red exceeds 200 and green stays under 80; more than
            // 20 such pixels in the 100×20 window must be found.
            if (Color.red(p) > 200 && Color.green(p) < 80) red++
        }
        assertTrue("label pixels: $red", red > 20)
    }

    @Test
    fun reencodeHalvesTheAlpha() {
        val bitmap = decode(TileRenderer.reencodePng(png(4, 4) { _, _ -> Color.BLUE }))
        val p = bitmap.getPixel(1, 1)
        // Opaque blue comes back at about alpha 128, within 1, with red still 0 and blue still
        // strong.
        assertEquals(128.0, Color.alpha(p).toDouble(), 1.0)
        assertEquals(0, Color.red(p))
        assertTrue(Color.blue(p) > 200)
    }

    @Test
    fun mergePlacesFourTilesInQuarters() {
        // The four tiles form a 2×2 block at zoom 5, with x 10–11 and y 20–21.
        val colors = mapOf(Tile(10, 20, 5) to Color.RED, Tile(11, 20, 5) to Color.GREEN,
            Tile(10, 21, 5) to Color.BLUE, Tile(11, 21, 5) to Color.BLACK)
        val list = colors.map { (tile, color) -> TileData(tile, png(256, 256) { _, _ -> color }) }
        val merged = decode(TileRenderer.mergeTiles(list))
        // The merge is 256 px wide, so each tile takes a 128 px quarter, sampled at its centre: 64
        // or 192.
        assertEquals(256, merged.width)
        assertEquals(Color.RED, merged.getPixel(64, 64))
        assertEquals(Color.GREEN, merged.getPixel(192, 64))
        assertEquals(Color.BLUE, merged.getPixel(64, 192))
        assertEquals(Color.BLACK, merged.getPixel(192, 192))
    }

    @Test(expected = IllegalStateException::class)
    fun mergeOfNoTilesFails() {
        // An empty list raises IllegalStateException.
        TileRenderer.mergeTiles(emptyList())
    }

    @Test
    fun cropScalesOneCellToATile() {
        // Left half red, right half green; cell (1, 0) of side 128 is green.
        val image = png(256, 256) { x, _ -> if (x < 128) Color.RED else Color.GREEN }
        // Cell (1, 0) with side 128 covers x 128–255 and y 0–127, all green, and is scaled up to
        // 256 px, so both far corners are green.
        val cropped = decode(TileRenderer.cropTile(image, 1, 0, 128))
        assertEquals(256, cropped.width)
        assertEquals(Color.GREEN, cropped.getPixel(10, 10))
        assertEquals(Color.GREEN, cropped.getPixel(250, 250))
    }
}
