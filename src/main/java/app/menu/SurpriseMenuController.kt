/*
 * Runs the surprise list opened from the overflow menu's surprise button. showSurpriseMenu builds
 * the dialog and its adapter on first use and reuses them afterwards. A selection goes to
 * onSurpriseSelected, which logs one analytics action and then either asks the main controller to
 * show a surprise or opens an external page. mainScreen and menuItems read through the host on
 * every access.
 */
package app.menu

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import common.AnalyticsEvents
import core.Log2
import i18n.StringResources
import overflow.SurpriseMenuModel
import reporting.Analytics

class SurpriseMenuController(private val host: OverflowMenuController) {
    private var dialog: AlertDialog? = null
    /**
     * Set together with dialog on the first showSurpriseMenu call; the null check on dialog keeps
     * it from being read before then.
     */
    private lateinit var surpriseMenuAdapter: SurpriseMenuAdapter

    /**
     * If no app can handle the link, an error toast is shown; any other failure is only logged.
     * The tap is logged to analytics in every case.
     */
    private fun openFillWordsLink() {
        val activity = mainScreen.activity
        val uri = Uri.parse("https://redirect.appmetrica.yandex.com/serve/98731354010690882")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            activity.startActivity(intent)
        }
        catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, StringResources.get("Error"), Toast.LENGTH_SHORT).show()
        }
        catch (e: Exception) {
            Log2.error(e)
        }
        val props = HashMap<String, String?>()
        props["name"] = "fillwords_menu_item_tap"
        Analytics.logEvent(AnalyticsEvents.CATEGORY_ACTION, props)
    }

    private fun openSnowGlobusStore() {
        val activity = mainScreen.activity
        val uri = Uri.parse("https://play.google.com/store/apps/details?id=com.snowglobus.android")
        val intent = Intent(Intent.ACTION_VIEW, uri)

        try {
            activity.startActivity(intent)
        }
        catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, StringResources.get("Error"), Toast.LENGTH_SHORT).show()
        }
        catch (e: Exception) {
            Log2.error(e)
        }
    }

    fun onSurpriseSelected(id: String) {
        val props = HashMap<String, String?>()
        props["name"] = "menu_surprise"
        Analytics.logEvent(AnalyticsEvents.CATEGORY_ACTION, props)

        // amelie and fiesta pass the same id the else branch would; only football, snow_globus and
        // fillwords take different paths.
        when(id) {
            "football" -> mainScreen.showFootball()
            "amelie" -> mainScreen.showSurprise("amelie")
            "fiesta" -> mainScreen.showSurprise("fiesta")
            "snow_globus" -> openSnowGlobusStore()
            "fillwords" -> openFillWordsLink()
            else -> mainScreen.showSurprise(id)
        }
    }

    /**
     * The click callback indexes the items list read when the dialog is first built, which matches
     * the rows the adapter was given; on later calls the adapter is only told its data changed.
     */
    fun showSurpriseMenu() {
        val items = menuItems.items

        var dialog = dialog
        if (dialog == null) {
            surpriseMenuAdapter = SurpriseMenuAdapter(host.hostActivity, items)
            dialog = SurpriseDialogFactory.createSurpriseDialog(host.hostActivity, surpriseMenuAdapter) { position ->
                onSurpriseSelected(items[position].id)
            }
            this.dialog = dialog
        }
        else {
            surpriseMenuAdapter.notifyDataSetChanged()
        }

        dialog.show()
    }

    val menuItems: SurpriseMenuModel
        get() = host.viewModel.surpriseMenu

    val mainScreen: AndroidMainController
        get() = host.fragment.mainController


    private val surpriseIds = LinkedHashMap<Int, String>()

}
