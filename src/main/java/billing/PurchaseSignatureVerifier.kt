/*
 * Decides whether a purchase's JSON carries a valid RSA signature: verifyPurchase screens out
 * empty input, gets the key from generatePublicKey, decodes the Base64 signature and checks it
 * with SHA1withRSA. An unreadable key is the one failure that escapes as an exception.
 */
package billing

import android.util.Base64
import java.io.IOException
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks that Play signed a purchase's JSON with the app's RSA key.
 */
object PurchaseSignatureVerifier {
    /**
     * Throws IOException when the key cannot be read; a bad signature gives false.
     */
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // Empty data or signature returns false before the key is parsed, so such calls never
        // throw.
        if (signedData.isEmpty() || signature.isEmpty()) return false
        val key = generatePublicKey(base64PublicKey)
        val signatureBytes = try {
            Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return false
        }
        val verifier = Signature.getInstance("SHA1withRSA")
        verifier.initVerify(key)
        // toByteArray encodes in UTF-8, so the signature must cover the JSON's UTF-8 bytes.
        verifier.update(signedData.toByteArray())
        return try {
            verifier.verify(signatureBytes)
        } catch (e: java.security.SignatureException) {
            false
        }
    }

    private fun generatePublicKey(base64PublicKey: String): PublicKey {
        try {
            val decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT)
            return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: Exception) {
            throw IOException("Invalid key specification", e)
        }
    }
}
