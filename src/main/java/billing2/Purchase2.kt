/*
 * Holds one store purchase together with the raw JSON and signature it came from. It is filled
 * either from a purchase JSON string or from a saved subscription object, and it writes itself
 * back in that saved form. parseFromJson is the shared reader: orderId and productId are required
 * and throw when absent, while the other fields default. toJsonMap stores the original JSON when
 * it is known and otherwise only four fields. equals compares six parsed fields.
 */
package billing2

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

import rs.lib.mp.json.JsonUtil

/**
 * Purchase, kept together with its original JSON and signature.
 */
class Purchase2() {
    lateinit var sku: String
    var purchaseToken: String? = null
        private set
    lateinit var orderId: String

    private var packageName: String? = null
    var autoRenewing = true
        private set

    private var purchaseId: String? = null
    /**
     * -1 means the JSON gave no purchaseState.
     */
    private var purchaseState: Int = -1
    private var signature: String? = null
    private var originalJson: String? = null

    constructor(originalJson: String, signature: String) : this() {
        this.originalJson = originalJson
        this.signature = signature
        parseFromJson(JsonUtil.parse(originalJson))
    }

    private fun parseFromJson(json: JsonElement) {
        orderId = JsonUtil.getString(json, "orderId") ?: throw IllegalStateException("Required value was null.")
        sku = JsonUtil.getString(json, "productId") ?: throw IllegalStateException("Required value was null.")
        packageName = JsonUtil.getString(json, "packageName")
        purchaseState = JsonUtil.getInt(json, "purchaseState", -1)
        // token wins over purchaseToken when both keys exist, and the value is null when neither
        // exists.
        purchaseToken = JsonUtil.getString(json, "token") ?: JsonUtil.getString(json, "purchaseToken")
        purchaseId = JsonUtil.getString(json, "purchaseId")
        // autoRenewing starts as true, but parsing sets it to false when the key is missing.
        autoRenewing = JsonUtil.getBoolean(json, "autoRenewing", false)
    }

    fun parseSubscriptionJson(data: JsonObject) {
        val subscriptionJsonObject = JsonUtil.getChild(data, "subscription")
        signature = JsonUtil.getString(subscriptionJsonObject, "signature")
        val purchaseJsonObject = JsonUtil.getChild(subscriptionJsonObject, "purchase")
        // Without a purchase child the parsed fields keep their earlier values, and only signature
        // and originalJson change.
        if (purchaseJsonObject != null) parseFromJson(purchaseJsonObject)
        originalJson = JsonUtil.stringify(purchaseJsonObject);
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Purchase2) return false
        // packageName, signature and originalJson are not compared.
        val rightSku = sku == other.sku
        val rightOrderId = orderId == other.orderId
        val rightAutoRenewing = autoRenewing == other.autoRenewing
        val rightPurchaseState = purchaseState == other.purchaseState
        val rightPurchaseToken = purchaseToken == other.purchaseToken
        val rightPurchaseId = purchaseId == other.purchaseId
        return rightSku && rightOrderId && rightAutoRenewing && rightPurchaseState && rightPurchaseToken && rightPurchaseId
    }

    fun toJsonMap(parent: MutableMap<String, JsonElement>) {
        val subscriptionJsonObject = JsonUtil.getChildMap(parent, "subscription")
        JsonUtil.setString(subscriptionJsonObject, "signature", signature)
        val originalJson = originalJson
        if (originalJson != null) {
            // The stored text is parsed again, so every original field is written, not only the
            // parsed ones.
            subscriptionJsonObject.put("purchase", JsonUtil.parse(originalJson))
        } else {
            // no original JSON, so the purchase fields are written one by one
            val purchaseJsonObject = JsonUtil.getChildMap(subscriptionJsonObject, "purchase")
            // This fallback writes only orderId, productId, purchaseId and purchaseState, so token
            // and autoRenewing are not saved.
            JsonUtil.setString(purchaseJsonObject, "orderId", orderId)
            JsonUtil.setString(purchaseJsonObject, "productId", sku)
            JsonUtil.setString(purchaseJsonObject, "purchaseId", purchaseId)
            JsonUtil.setInt(purchaseJsonObject, "purchaseState", purchaseState)
        }
    }

    override fun hashCode(): Int {
        return originalJson?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "Purchase. Json: $originalJson"
    }

}
