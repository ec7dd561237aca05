package i18n

/**
 * The app's texts. A key is the English text itself; this build ships English only, so a text is
 * its key.
 */
object StringResources {
    @JvmStatic
    fun get(key: String): String = key
}
