/*
 * Holds the subs and inapp product type strings as constants.
 */
package billing2

class SkuType {
    companion object {
        const val SUBS = "subs"
        const val INAPP = "inapp"
    }
}
