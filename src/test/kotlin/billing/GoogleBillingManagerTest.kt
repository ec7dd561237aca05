/*
 * Exercises billing under Robolectric, where no store connection exists: the SKU details task
 * fails with a noConnection error, purchases whose signature does not verify are dropped, and the
 * RSA verifier is checked against a freshly generated key pair.
 */
package billing

import android.util.Base64
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.event.EventListener
import yo.lib.mp.model.YoModel
import java.io.IOException
import java.security.KeyPairGenerator
import java.security.Signature

@RunWith(RobolectricTestRunner::class)
class GoogleBillingManagerTest {
    /**
     * The service is read through the required billing controller on every access.
     */
    private val service get() = YoModel.requireBillingController().service

    @Test
    fun skuDetailsTaskEndsWithNoConnectionWithoutPlayStore() {
        val task = YoModel.requireBillingController().createSkuDetailsTask(true)
        task.start()
        ShadowLooper.idleMainLooper()
        assertTrue(task.isFinished)
        assertEquals("noConnection", task.error?.id)
        assertEquals("No connection", task.error?.userMessage)
        // After the failure no SKU details are kept.
        assertTrue(service.skuDetails.isEmpty())
    }

    @Test
    fun purchasesWithoutAValidSignatureAreDropped() {
        val manager = GoogleBillingManager()
        var changes = 0
        manager.onPurchaseChange.add(EventListener { changes++ })
        val json = """{"orderId":"GPA.1","productId":"unlimited_yearly","purchaseState":1,"purchaseToken":"t"}"""
        val ok = BillingResult.newBuilder().setResponseCode(0).build()
        // The purchase carries a signature that does not verify, so it is dropped, yet the change
        // is still announced once.
        manager.onPurchasesUpdated(ok, listOf(Purchase(json, "c2lnbmF0dXJl")))
        assertTrue(manager.getPurchases().isEmpty())
        assertEquals(1, changes)
        // A failed result is not announced.
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(6).build(), emptyList())
        assertEquals(1, changes)
    }

    @Test
    fun signatureVerifierChecksRsaSignatures() {
        // A fresh 1024-bit pair means no stored key is needed; the signature uses SHA1withRSA over
        // the data's bytes, then Base64 without line wraps.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        val publicKey = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)
        val data = """{"orderId":"GPA.1"}"""
        val signer = Signature.getInstance("SHA1withRSA")
        signer.initSign(keys.private)
        signer.update(data.toByteArray())
        val signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP)

        assertTrue(PurchaseSignatureVerifier.verifyPurchase(publicKey, data, signature))
        // Changing one character of the data, or passing an empty signature, makes verification
        // return false.
        assertFalse(PurchaseSignatureVerifier.verifyPurchase(publicKey, data.replace('1', '2'), signature))
        assertFalse(PurchaseSignatureVerifier.verifyPurchase(publicKey, data, ""))
        try {
            // A key string that cannot be decoded must raise IOException instead of returning
            // false.
            PurchaseSignatureVerifier.verifyPurchase("BASE64_PUBLIC_KEY_PLACEHOLDER", data, signature)
            throw AssertionError("the placeholder key was read")
        } catch (e: IOException) {
        }
    }
}
