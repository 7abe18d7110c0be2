/*
 * Shows one station in a dialog: its name as the heading text, a close button that dismisses it,
 * and a vertical list of the station's vehicles. The list's adapter receives the listener and
 * status from the constructor. Actions on a row are therefore reported through
 * IVehicleDialogActionsListener rather than handled in this dialog.
 */
package com.beldevia.whitelabel.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.adapters.ParkingVehiclesAdapter
import com.beldevia.whitelabel.interfaces.IVehicleDialogActionsListener
import com.beldevia.whitelabel.models.Station

/** A parking station: its name and the vehicles parked at it, each with reserve and ring. */
class ParkingDialog(
    private val mContext: Context,
    private val station: Station,
    private val status: Int,
    private val listener: IVehicleDialogActionsListener
) : AppDialog() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_parking, container, false)
        view.findViewById<TextView>(R.id.parking_name).text = station.name
        view.findViewById<View>(R.id.close_btn).setOnClickListener { dismiss() }
        val adapter = ParkingVehiclesAdapter(mContext, listener, status)
        view.findViewById<RecyclerView>(R.id.parking_vehicles).also {
            it.layoutManager = LinearLayoutManager(mContext)
            it.adapter = adapter
        }
        // The list holds the bikes first and then the e-bikes, each in its own order; the adapter
        // is already attached when the items are added.
        adapter.addAll(station.bikes + station.ebikes)
        return view
    }
}
