/*
 * Lists the plan names of UserMembership items as plain TextViews built from the injected context.
 * A tap calls the listener's onSelect with that row's membership. The listener is read at tap
 * time, so it can be set or changed after rows are bound.
 */
package com.beldevia.whitelabel.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldevia.whitelabel.models.UserMembership
import javax.inject.Inject

/** The ride passes the user owns, one line each; a tap goes to the listener. */
class MembershipListAdapter @Inject constructor(private val context: Context) :
    RecyclerView.Adapter<MembershipListAdapter.ViewHolder>() {

    private var listener: Listener? = null
    var items: List<UserMembership> = emptyList()
        set(value) {
            // Replacing items redraws every row, with no diff between old and new.
            field = value
            notifyDataSetChanged()
        }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(TextView(context))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as TextView).text = item.plan.name
        // With no listener set, a tap does nothing.
        holder.itemView.setOnClickListener { listener?.onSelect(item) }
    }

    override fun getItemCount() = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    interface Listener {
        fun onSelect(item: UserMembership)
        fun onMoreClick(v: View, item: UserMembership)
        fun onClick(item: UserMembership)
    }
}
