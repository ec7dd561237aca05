/*
 * Holds one menu row's id, title, icon and tap state, plus an optional SKU id read through
 * getSkuId.
 */
package overflow

/**
 * A row of the overflow or surprise menu. [icon] is an IconResolver id; a row with [disabled] 1
 * ignores taps.
 */
class SurpriseMenuItem(val id: String, val title: String, val icon: String?, val disabled: Int = 0, private val skuId: String? = null) {
    fun getSkuId(): String? = skuId
}
