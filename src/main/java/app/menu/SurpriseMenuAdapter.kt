/*
 * Binds menu items to reused row views, setting title, icon and fade for each position.
 */
package app.menu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import overflow.SurpriseMenuItem
import yo.app.R

/**
 * Menu rows with their icon and title; a disabled row is drawn faded.
 */
class SurpriseMenuAdapter(private val context: Context, private val items: List<SurpriseMenuItem>) : BaseAdapter() {
    override fun getCount(): Int = items.size

    override fun getItem(position: Int): SurpriseMenuItem = items[position]

    /**
     * Position doubles as the id, so ids stay stable only while the list is unchanged.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Recycled rows keep the last item's icon and alpha, so both are reset on every bind.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.menu_item, parent, false)
        val item = items[position]
        view.findViewById<TextView>(R.id.title).text = item.title
        val icon = view.findViewById<ImageView>(R.id.icon)
        if (item.icon != null) icon.setImageResource(IconResolver.getIconResId(item.icon)) else icon.setImageDrawable(null)
        // Only disabled == 1 fades; any other value draws the row fully opaque.
        view.alpha = if (item.disabled == 1) 0.4f else 1f
        return view
    }
}
