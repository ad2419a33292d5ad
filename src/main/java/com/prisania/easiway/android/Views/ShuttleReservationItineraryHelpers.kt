/*
 * Wires the stop picker of ShuttleReservationItineraryActivity. The city buttons call
 * loadStopsByCity, and StopsByCityResponseHandler fills the adapter with that city's stops;
 * StopDetailResponseHandler replaces them with the chosen departure stop's destinations. The
 * search text filters whatever stops the adapter holds. The cancel listeners empty the adapter,
 * set the city controls' visibility and end by clearing the search through ClearSearchListener.
 * Failures that carry a JSON body show its message in a dialog.
 */
package com.prisania.easiway.android.Views

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.loopj.android.http.JsonHttpResponseHandler
import com.prisania.easiway.android.Models.ShuttleStopModel
import com.prisania.easiway.android.R
import org.apache.http.Header
import org.json.JSONArray
import org.json.JSONObject

/** The list shows only the stops whose name or address holds the search text. */
class StopSearchTextWatcher(private val activity: ShuttleReservationItineraryActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Filtering runs after every change; null text filters with "". Nothing happens while the
        // adapter is null.
        activity.stopAdapter?.filter(s?.toString() ?: "")
    }
}

class HongKongButtonListener(private val activity: ShuttleReservationItineraryActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.loadStopsByCity(activity.hongKongCity)
    }
}

class ShenzhenButtonListener(private val activity: ShuttleReservationItineraryActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.loadStopsByCity(activity.shenzhenCity)
    }
}

class ClearSearchListener(private val activity: ShuttleReservationItineraryActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.clearSearch()
    }
}

/** Leaves the city: its stops and the search go. */
class CancelStopListener(private val activity: ShuttleReservationItineraryActivity, private val clear: ClearSearchListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        // An empty array, not null, leaves the adapter holding no stops.
        activity.stopAdapter?.setStops(emptyArray())
        // Both city cancels are hidden, whichever city was open.
        activity.findViewById<TextView>(R.id.cancelHongKongBtn).visibility = View.GONE
        activity.findViewById<TextView>(R.id.cancelShenzhenBtn).visibility = View.GONE
        // The shared listener does the clearing, with the same view passed on.
        clear.onClick(v)
    }
}

/** Drops the departure stop: the selection starts again from the cities. */
class CancelFromLocationListener(private val activity: ShuttleReservationItineraryActivity, private val clear: ClearSearchListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The departure stop is dropped, and the city buttons show again so the selection starts
        // from a city.
        activity.fromStop = null
        activity.stopAdapter?.setStops(emptyArray())
        activity.findViewById<LinearLayout>(R.id.cancelFromLocationBox).visibility = View.GONE
        activity.findViewById<Button>(R.id.findHongKongBtn).visibility = View.VISIBLE
        activity.findViewById<Button>(R.id.findShenzhenBtn).visibility = View.VISIBLE
        clear.onClick(v)
    }
}

/** The departure stop as the server details it; its destinations fill the list. */
class StopDetailResponseHandler(private val activity: ShuttleReservationItineraryActivity, private val stop: ShuttleStopModel) : JsonHttpResponseHandler() {
    override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject) {
        val gson = Gson()
        // The search is cleared before the new list goes in.
        activity.clearSearch()
        activity.showSelectedStop(gson.fromJson(response.toString(), ShuttleStopModel::class.java))
        // A reply without destinations parses "[]", so the adapter gets an empty array instead of
        // null.
        activity.stopAdapter?.setStops(gson.fromJson(response.optJSONArray("destinations")?.toString() ?: "[]", Array<ShuttleStopModel>::class.java))
    }

    override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
        // A failure without a JSON body shows nothing.
        errorResponse?.let { activity.okDialog(it.optString("message")) }
    }
}

/** The city's stops fill the list, and the city's cancel shows. */
class StopsByCityResponseHandler(private val activity: ShuttleReservationItineraryActivity, private val city: String) : JsonHttpResponseHandler() {
    override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONArray) {
        activity.clearSearch()
        activity.stopAdapter?.setStops(Gson().fromJson(response.toString(), Array<ShuttleStopModel>::class.java))
        // Only the loaded city's cancel shows; a city equal to neither name hides both.
        activity.findViewById<TextView>(R.id.cancelHongKongBtn).visibility = if (city == activity.hongKongCity) View.VISIBLE else View.GONE
        activity.findViewById<TextView>(R.id.cancelShenzhenBtn).visibility = if (city == activity.shenzhenCity) View.VISIBLE else View.GONE
    }

    override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
        errorResponse?.let { activity.okDialog(it.optString("message")) }
    }
}
