package com.prisania.easiway.android.Views

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.loopj.android.http.JsonHttpResponseHandler
import com.prisania.easiway.android.Models.ShuttleStopModel

// The itinerary screen's listeners and answers; what they do comes with the shuttle booking.

class StopSearchTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }
}

class HongKongButtonListener(private val activity: ShuttleReservationItineraryActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}

class ShenzhenButtonListener(private val activity: ShuttleReservationItineraryActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}

class ClearSearchListener(private val activity: ShuttleReservationItineraryActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}

class CancelStopListener(private val activity: ShuttleReservationItineraryActivity, private val clear: ClearSearchListener) : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}

class CancelFromLocationListener(private val activity: ShuttleReservationItineraryActivity, private val clear: ClearSearchListener) : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}

class StopDetailResponseHandler(private val activity: ShuttleReservationItineraryActivity, private val stop: ShuttleStopModel) : JsonHttpResponseHandler()

class StopsByCityResponseHandler(private val activity: ShuttleReservationItineraryActivity, private val city: String) : JsonHttpResponseHandler()
