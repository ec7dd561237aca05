/*
 * Performs image operations on tile PNG byte arrays: halving opacity, drawing a labelled debug
 * tile, merging a square group of tiles into one, and cropping a cell and scaling it up. Each
 * method decodes the bytes to a Bitmap, draws on a Canvas and encodes PNG bytes. It recycles its
 * intermediate bitmaps before returning, so only the byte array leaves the method.
 */
package map.tiles

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import java.io.ByteArrayOutputStream
import kotlin.math.roundToInt
import kotlin.math.sqrt
import tiledata.TileData

internal object TileRenderer {
    // Half-transparent paint used when copying bitmaps
    private val sharedPaint by lazy {
        val paint = Paint()
        // 127.5f rounds to 128 out of 255. The paint is built lazily, on first use.
        paint.alpha = 127.5f.roundToInt()
        paint
    }

    private fun copyWithPaint(source: Bitmap): Bitmap {
        val cp = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        Canvas(cp).drawBitmap(source, 0f, 0f, sharedPaint)
        return cp
    }

    /**
     * Drawing through sharedPaint scales each pixel's alpha by about one half. An opaque pixel in
     * the source becomes alpha 128 in the output.
     */
    fun reencodePng(bitmapBytes: ByteArray): ByteArray {
        val bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.size)
        val recompressed = copyWithPaint(bitmap)
        bitmap.recycle()
        val png = PngEncoder.encodePng(recompressed)
        recompressed.recycle()
        return png
    }


    /**
     * Builds a TILE_SIZE square white PNG with "x, y, zoom" in red and a black frame. Quality 70 is ignored
     * because PNG is lossless.
     */
    fun makeDebugTile(x: Int, y: Int, zoom: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(TileData.TILE_SIZE, TileData.TILE_SIZE, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        bitmap.eraseColor(Color.WHITE)

        val p = Paint()
        p.color = Color.RED
        p.alpha = 255
        p.textSize = 20f
        canvas.drawText("$x, $y, $zoom", 100f, 100f, p)

        p.color = Color.BLACK
        p.alpha = 255
        p.strokeWidth = 2f
        p.style = Paint.Style.STROKE
        canvas.drawRect(0f, 0f, TileData.TILE_SIZE.toFloat(), TileData.TILE_SIZE.toFloat(), p)
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 70, outputStream)
        val pngBytes = outputStream.toByteArray()
        bitmap.recycle()
        return pngBytes
    }

    /**
     * Expects k*k tiles forming a square block. tilesInGroup is floor(sqrt(size)), and the whole
     * k-by-k block is shrunk into one TILE_SIZE output. An empty list makes checkNotNull throw
     * IllegalStateException.
     */
    fun mergeTiles(tileDataList: List<TileData>): ByteArray {
        val minX = checkNotNull(tileDataList.minByOrNull { it.tile.x }).tile.x
        val minY = checkNotNull(tileDataList.minByOrNull { it.tile.y }).tile.y
        val tileSize = TileData.TILE_SIZE
        val tilesInGroup = sqrt(tileDataList.size.toDouble()).toInt()
        val bitmapConfig = Bitmap.Config.ARGB_8888
        val outBitmap = Bitmap.createBitmap(tileSize, tileSize, bitmapConfig)
        val out = Canvas(outBitmap)
        val options = BitmapFactory.Options()
        // Decoding into this one buffer reuses its memory for each tile. This works because each
        // tile is drawn before the next decode overwrites it.
        options.inBitmap = Bitmap.createBitmap(tileSize, tileSize, bitmapConfig)
        options.inSampleSize = 1
        options.inPreferredConfig = bitmapConfig
        val paint = Paint()
        val matrix = Matrix()
        val scale = 1f / tilesInGroup
        for (data in tileDataList) {
            val x = data.tile.x
            val y = data.tile.y
            val bmp = BitmapFactory.decodeByteArray(data.bytes, 0, data.bytes.size, options)
            matrix.reset()
            // postScale also scales the translation. For 4 tiles (k = 2, scale 0.5), the tile at
            // (minX + 1, minY + 1) is moved to (T, T) and then drawn at half size at (T/2, T/2),
            // the bottom-right quadrant, where T is TILE_SIZE.
            matrix.setTranslate((x - minX) * tileSize.toFloat(), (y - minY) * tileSize.toFloat())
            matrix.postScale(scale, scale)
            out.drawBitmap(bmp, matrix, paint)
            // When the decoder could not reuse inBitmap, it returned a new bitmap, which is
            // recycled here. The shared buffer itself is recycled once, after the loop.
            if (bmp != options.inBitmap) {
                bmp.recycle()
            }
        }
        options.inBitmap.recycle()
        val outputStream = ByteArrayOutputStream()
        check(outBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream))
        outBitmap.recycle()
        return outputStream.toByteArray()
    }

    /**
     * Cuts the cellSize square at column and row and scales it to TILE_SIZE with filtering.
     * Example: cellSize 128, column 1, row 0 takes pixels x 128..255 and y 0..127. A cell that
     * reaches past the image makes Bitmap.createBitmap throw IllegalArgumentException.
     */
    fun cropTile(tileImage: ByteArray, column: Int, row: Int, cellSize: Int): ByteArray {
        val bitmap = checkNotNull(BitmapFactory.decodeByteArray(tileImage, 0, tileImage.size, null))
        val croppedBitmap = Bitmap.createBitmap(bitmap, column * cellSize, row * cellSize, cellSize, cellSize)
        val tileSize = TileData.TILE_SIZE
        val scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap, tileSize, tileSize, true)
        croppedBitmap.recycle()
        val out = PngEncoder.encodePng(scaledBitmap)
        scaledBitmap.recycle()
        bitmap.recycle()
        return out
    }

}
