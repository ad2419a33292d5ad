package com.prisania.easiway.android.Views

import com.prisania.easiway.android.Models.ShuttleStopModel
import com.prisania.easiway.android.Models.ShuttleTicketModel
import org.json.JSONObject

// The booking form's ticket updates; what they do comes with the shuttle booking.

fun ShuttleTicketModel.updateDates() {
}

fun ShuttleTicketModel.updateFareWithResponse(response: JSONObject, fromStop: ShuttleStopModel, toStop: ShuttleStopModel) {
}
