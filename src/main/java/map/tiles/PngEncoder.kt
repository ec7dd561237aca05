/*
 * Encodes a Bitmap to PNG bytes in memory and fails with IllegalStateException when
 * Bitmap.compress returns false.
 */
package map.tiles

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

internal object PngEncoder {
    fun encodePng(bitmap: Bitmap): ByteArray {
        return compressPng(bitmap)
    }

    private fun compressPng(bitmap: Bitmap): ByteArray {
        val out = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect on the output.
        check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
        return out.toByteArray()
    }

}
