package com.prisania.easiway.android.Views

import com.google.gson.Gson
import com.prisania.easiway.android.Models.ShuttleOptionModel
import com.prisania.easiway.android.Models.ShuttleStopModel
import com.prisania.easiway.android.Models.ShuttleTicketModel
import com.prisania.easiwaycommon.util.format
import org.json.JSONObject
import java.util.Calendar

/** The return half of a round ticket is valid for this many days from the day it is bought. */
private const val roundTripValidDays = 30

/** A round ticket's return is valid until a day shown as yyyy / MM / dd; a one-way ticket has none. */
fun ShuttleTicketModel.updateDates() {
    val until = Calendar.getInstance()
    until.add(Calendar.DATE, roundTripValidDays)
    valid_until = if (isRound) until.time.format("yyyy / MM / dd") else null
}

/**
 * The itinerary's two stops and its bus and van offers (null when the answer has none). A new
 * itinerary drops the departure chosen for the old one.
 */
fun ShuttleTicketModel.updateFareWithResponse(response: JSONObject, fromStop: ShuttleStopModel, toStop: ShuttleStopModel) {
    if (fromLocation?.id != fromStop.id || toLocation?.id != toStop.id) {
        booked_at = null
        bcid = null
    }
    fromLocation = fromStop
    toLocation = toStop
    bus = response.optJSONObject("bus")?.let { Gson().fromJson(it.toString(), ShuttleOptionModel::class.java) }
    van = response.optJSONObject("van")?.let { Gson().fromJson(it.toString(), ShuttleOptionModel::class.java) }
}
