/*
 * Socket event handlers for the home map, plus a reservation countdown, all working on
 * HomeActivityViewModel's shared collections. A connect clears the lists of items received on the
 * connection. A station event fills both station maps and attaches vehicles that were waiting for
 * their station. The main-event helpers then copy everything received into the per-connection
 * lists.
 */
package com.beldevia.whitelabel.viewModels

import android.os.CountDownTimer
import com.beldevia.whitelabel.models.Station
import com.beldevia.whitelabel.network.BeldeviaClient
import com.beldevia.whitelabel.util.TimeUtils

/** Shows the reservation's time left each second; when it runs out the reservation panel ends. */
internal class ReserveCountDownTimer(millis: Long, private val viewModel: HomeActivityViewModel) :
    CountDownTimer(millis, 1000) {
    /**
     * Fires every 1000 ms. For example, 899500 ms left shows "14:59", because the milliseconds are
     * truncated.
     */
    override fun onTick(millisUntilFinished: Long) = viewModel.handleTimerValues(TimeUtils.formatTime(millisUntilFinished))

    override fun onFinish() = viewModel.endReserve()
}

/** On (re)connecting the server sends the whole map again: the copies below start anew. */
internal fun onSocketConnect(viewModel: HomeActivityViewModel) {
    viewModel.vehicleList.clear()
    viewModel.stationList.clear()
}

/**
 * A "station" event, a JSON array of stations: each is put on the map, and the vehicles that came
 * before their station join it.
 */
internal fun onStationIo(args: Array<Any>, viewModel: HomeActivityViewModel) {
    // An event with no payload is ignored.
    if (args.isEmpty()) return
    // The first argument is read as a JSON array of stations. A station whose id is already
    // present replaces the old one in both maps.
    BeldeviaClient.baseGson.fromJson(args[0].toString(), Array<Station>::class.java).forEach {
        viewModel.allStationsMap[it.id] = it
        viewModel.stationsMap[it.id] = it
    }
    // The loop runs over a copy of the waiting vehicles. A vehicle with a charger fills the
    // station's e-bike slot, and any other fills its bike slot.
    viewModel.vehicleMap.toMap().forEach { (vehicle, stationId) ->
        viewModel.stationsMap[stationId]?.let { if (vehicle.isHaveCharger) it.setEbike(vehicle) else it.setBike(vehicle) }
    }
    // All waiting vehicles are dropped after this pass, whether or not their station arrived in
    // this event.
    viewModel.vehicleMap.clear()
}

/** The map's content received on this connection, kept apart from the drawn maps. */
internal fun onStationMain(viewModel: HomeActivityViewModel) = viewModel.stationList.putAll(viewModel.allStationsMap)

internal fun onVehicleMain(viewModel: HomeActivityViewModel) = viewModel.vehicleList.putAll(viewModel.allVehiclesMap)
