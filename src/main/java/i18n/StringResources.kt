/*
 * Looks texts up by key and fills numbered placeholders; localize lets any string act as its own
 * key.
 */
package i18n

import android.text.TextUtils
import android.view.View
import java.util.Locale

/**
 * The app's texts. A key is the English text itself; this build ships English only, so a text is
 * its key.
 */
object StringResources {
    val isRtl: Boolean
        get() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    @JvmStatic
    fun get(key: String): String = key

    /**
     * The text with {0}, {1}... replaced by the arguments.
     */
    @JvmStatic
    fun format(key: String, vararg args: Any?): String {
        var text = get(key)
        // Each {i} is replaced wherever it occurs, and arguments print through toString:
        // format("{0} of {1}", 3, 5) gives "3 of 5", and null prints as null.
        args.forEachIndexed { i, arg -> text = text.replace("{$i}", arg.toString()) }
        return text
    }
}

fun String.localize(): String = StringResources.get(this)
