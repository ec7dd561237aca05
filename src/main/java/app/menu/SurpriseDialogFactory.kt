/*
 * Builds, but does not show, a titled dialog that wraps a list backed by the given adapter; a row
 * tap closes the dialog and passes the row position to callback.
 */
package app.menu

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.AdapterView
import android.widget.ListView
import i18n.StringResources
import yo.app.R

object SurpriseDialogFactory {
    @JvmStatic
    fun createSurpriseDialog(activity: Activity, adapter: SurpriseMenuAdapter, callback: (Int) -> Unit): AlertDialog {
        val li = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = li.inflate(R.layout.surprise_list_layout, null)
        val listView = dialogView.findViewById<ListView>(R.id.list)
        listView.adapter = adapter

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(StringResources.get("Surprises"))
        builder.setView(dialogView)

        // The dialog is created before the list listener is set, so the listener can dismiss it.
        val dialog = builder.create()

        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            dialog.dismiss()
            callback(position)
        }
        return dialog
    }
}
