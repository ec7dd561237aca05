/*
 * Checks how Purchase2 parses purchase JSON, which fields are required and which fall back, and
 * how it round-trips through the nested "subscription" layout. It also checks how
 * PurchaseService.indexOfSku looks up a SKU in a list.
 */
package billing2

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class Purchase2Test {
    private val json = """{"orderId":"GPA.1","productId":"unlimited_yearly","packageName":"yo.app",""" +
        """"purchaseState":0,"purchaseToken":"tok","autoRenewing":true}"""

    @Test
    fun parsesAndRoundTripsThroughTheSubscriptionLayout() {
        val purchase = Purchase2(json, "sig")
        assertEquals("GPA.1", purchase.orderId)
        // The JSON productId is exposed as sku.
        assertEquals("unlimited_yearly", purchase.sku)
        assertEquals("tok", purchase.purchaseToken)
        assertTrue(purchase.autoRenewing)

        val map = LinkedHashMap<String, JsonElement>()
        // toJsonMap puts a "subscription" object holding the signature and the purchase JSON;
        // parseSubscriptionJson reads that layout back into an equal object with the same
        // hashCode.
        purchase.toJsonMap(map)
        val subscription = map["subscription"]!!.jsonObject
        assertEquals("sig", subscription["signature"]!!.jsonPrimitive.content)
        assertEquals("GPA.1", subscription["purchase"]!!.jsonObject["orderId"]!!.jsonPrimitive.content)

        val restored = Purchase2()
        restored.parseSubscriptionJson(JsonObject(map))
        assertEquals(purchase, restored)
        assertEquals(purchase.hashCode(), restored.hashCode())
    }

    @Test
    fun optionalFieldsFallBack() {
        val purchase = Purchase2("""{"orderId":"o","productId":"p","token":"t","purchaseToken":"x"}""", "")
        // When both keys are present, "token" wins over "purchaseToken"; autoRenewing defaults to
        // false.
        assertEquals("t", purchase.purchaseToken)
        assertFalse(purchase.autoRenewing)
        // With neither token key, purchaseToken is null.
        assertNull(Purchase2("""{"orderId":"o","productId":"p"}""", "").purchaseToken)
    }

    @Test
    fun missingRequiredFieldsThrow() {
        // Missing orderId or missing productId must throw IllegalStateException; the
        // AssertionError raised otherwise escapes the handler.
        for (text in listOf("""{"productId":"p"}""", """{"orderId":"o"}""")) {
            try {
                Purchase2(text, "")
                throw AssertionError("no exception for $text")
            } catch (e: IllegalStateException) {
            }
        }
    }

    @Test
    fun indexOfSkuFindsTheFirstMatch() {
        val items = listOf("a", "b", "b").map { sku ->
            object : SkuDetailsItem {
                override fun getSku() = sku
                override fun getFormattedPrice() = ""
                override fun getPriceMicros() = 0L
                override fun getIntroPrice() = ""
                override fun getIntroPriceMicros() = 0L
                override fun getCurrencyCode() = null
            }
        }
        // Duplicates resolve to the first index, 1 rather than 2; an absent SKU gives -1.
        assertEquals(1, PurchaseService.indexOfSku(items, "b"))
        assertEquals(-1, PurchaseService.indexOfSku(items, "c"))
    }
}
