/*
 * Shows a single-choice dialog of server root domains and saves the chosen one to GeneralSettings,
 * where the first entry, Auto, is saved as null.
 */
package app.menu

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import core.Debug
import i18n.StringResources
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralSettings

object RootDomainDialog {

    private fun setRootDomainFromDialog(server: ArrayList<String>, di: DialogInterface, position: Int) {
        val rootDomain = server[position]
        // Position 0 is the localized Auto label, so choosing it clears the user domain instead of
        // storing the label text.
        GeneralSettings.setUserRootDomain(if (position == 0) null else rootDomain)
        di.dismiss()
    }

    /**
     * Displays a dialog to choose the server root domain.
     */
    fun showDomainDialog(context: Context) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(StringResources.get("Server"))
        val server: ArrayList<String> = arrayListOf(StringResources.get("Auto"), "server.example")

        if (YoModel.licenseManager.isRussianNotEmigrantUser || Debug.enabled) server.add("server-ru.example")

        // A stored domain that is not in the list, including null, gives indexOf -1, so Auto is
        // checked. A choice saves and closes the dialog at once, with no confirm button.
        var checkedItem = server.indexOf(GeneralSettings.getUserRootDomain())
        if (checkedItem == -1) checkedItem = 0
        builder.setSingleChoiceItems(server.toTypedArray(), checkedItem) { di, i -> setRootDomainFromDialog(server, di, i) }
        builder.create().show()
    }
}
