/*
 * Shows DrawerMenuItem rows in a RecyclerView. Every row gets the same click listener, which can
 * tell rows apart only by the view it receives. setMenuItems replaces the whole list and redraws
 * it. setListener has to come before rows bind, because rows bound earlier keep the old listener.
 */
package com.beldevia.whitelabel.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.data.DrawerMenuItem
import javax.inject.Inject

/** Home's drawer menu rows; a tap goes to the listener with the row's view. */
class DrawerMenuAdapter @Inject constructor() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<DrawerMenuItem> = emptyList()
    private var listener: View.OnClickListener? = null

    fun setListener(listener: View.OnClickListener) {
        this.listener = listener
    }

    fun setMenuItems(items: List<DrawerMenuItem>) {
        // The list is copied, so later changes to the caller's list only show once it is set
        // again.
        this.items = items.toList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.view_drawer_menu_item, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val icon = holder.itemView.findViewById<ImageView>(R.id.menu_item_icon)
        // A null icon hides the image view; a visible icon is set back explicitly, since a
        // recycled row may have hidden it.
        icon.visibility = if (item.icon == null) View.GONE else View.VISIBLE
        item.icon?.let { icon.setImageResource(it) }
        holder.itemView.findViewById<TextView>(R.id.menu_item_emoji).text = item.emoji
        holder.itemView.findViewById<TextView>(R.id.menu_item_title).text = item.title
        holder.itemView.setOnClickListener(listener)
    }

    override fun getItemCount() = items.size
}
