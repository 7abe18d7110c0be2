/*
 * Shows ride history pages from RideViewModel in a RecyclerView, with paging driven through
 * loadMore by InfiniteScrollingFragment. Each page either replaces or extends the rides list,
 * which the inner Adapter reads directly. The state observer stops the refresh spinner, sets the
 * LoadingView mode and shows the empty message. Errors and a lost connection both go through
 * failed().
 */
package com.beldevia.whitelabel.fragments

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.core.States
import com.beldevia.whitelabel.models.RideHistory
import com.beldevia.whitelabel.util.StringUtils
import com.beldevia.whitelabel.util.TimeUtils
import com.beldevia.whitelabel.util.Util
import com.beldevia.whitelabel.viewModels.RideViewModel
import com.beldevia.whitelabel.views.LoadingView

/**
 * The user's finished rides as the server sends them (newest first), a page more each time the
 * list nears its end. Pulling down starts over from the first page; retry after a failed load.
 */
class RideHistoryFragment : InfiniteScrollingFragment() {
    private lateinit var viewModel: RideViewModel
    /**
     * Shared by the page observer and the Adapter; only the observer changes it.
     */
    private val rides = mutableListOf<RideHistory>()
    private lateinit var loadingView: LoadingView
    private lateinit var swipe: SwipeRefreshLayout
    private lateinit var empty: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        name = R.string.page_title_ride_history
        viewModel = ViewModelProvider(this)[RideViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_ride_history, container, false)
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = Adapter()
        }
        loadingView = view.findViewById(R.id.loading_view)
        loadingView.setLoadingRes(R.string.loading)
        loadingView.setErrorRes(R.string.internet_connection_failed)
        loadingView.setOnRetryListener { viewModel.reload() }
        empty = view.findViewById(R.id.empty)
        swipe = view.findViewById(R.id.swipe_refresh)
        // The spinner stays on only when refresh() returns true; otherwise it turns off at once.
        swipe.setOnRefreshListener { swipe.isRefreshing = viewModel.refresh() }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.getItems().observe(viewLifecycleOwner) { page ->
            if (page.isReplace) rides.clear()
            // A page marked isReplace clears the old rides first; other pages append. Items of any
            // other type in a page are dropped.
            rides.addAll(page.items.filterIsInstance<RideHistory>())
            recyclerView?.adapter?.notifyDataSetChanged()
        }
        // The spinner stops on either the reached-end or the finished state.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            if (state == States.STATE_REACHED_END || state == States.STATE_FINISHED) swipe.isRefreshing = false
            // Mode 1 is used only while loading with no rides yet; once rides are listed, loading
            // goes on under mode 0.
            loadingView.setMode(if (state == States.STATE_LOADING && rides.isEmpty()) 1 else 0)
            // Needs both the end of the list and no rides, so the message does not appear while
            // the first page is still loading.
            empty.visibility = if (state == States.STATE_REACHED_END && rides.isEmpty()) View.VISIBLE else View.GONE
        }
        viewModel.errorMessages.observe(viewLifecycleOwner) { message ->
            failed()
            Util.showError(activity, message)
        }
    }

    override fun loadMore() {
        viewModel.loadMoreRides()
    }

    override fun onInternetUnavailable() {
        super.onInternetUnavailable()
        failed()
    }

    private fun failed() {
        swipe.isRefreshing = false
        // Mode 2 is used only when nothing is listed; with rides on screen the list stays and mode
        // 0 is used.
        loadingView.setMode(if (rides.isEmpty()) 2 else 0)
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val date: TextView = view.findViewById(R.id.ride_date)
        val place: TextView = view.findViewById(R.id.ride_place)
        val details: TextView = view.findViewById(R.id.ride_details)
    }

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        override fun getItemCount() = rides.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.view_ride_history, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val ride = rides[position]
            // A missing duration counts as 0 seconds.
            val seconds = ride.duration ?: 0
            // Falls back to the created time; with neither, the date line is left blank.
            holder.date.text = (ride.startDate ?: ride.created)?.let {
                DateFormat.getMediumDateFormat(context).format(it) + " " + DateFormat.getTimeFormat(context).format(it)
            }
            // Joins only the parts that are present, so a name and an address give "name ·
            // address", and with neither the line is empty.
            holder.place.text = listOfNotNull(ride.vehicle?.name, ride.endAddress).joinToString(" · ")
            // Distance is divided by 1000 before formatting, so 2500 gives 2.5, and a missing
            // distance gives 0. A rating, when present, is added as " · ★ 4".
            holder.details.text = getString(
                R.string.ride_history_details, TimeUtils.longToTimeString(seconds.toLong()),
                (ride.distance ?: 0f) / 1000, StringUtils.convertPriceDoubleToString(ride.cost?.toDouble(), ride.currency)
            ) + (ride.feedbackStar?.let { " · ★ $it" } ?: "")
        }
    }
}
