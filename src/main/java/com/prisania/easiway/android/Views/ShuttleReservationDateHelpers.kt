package com.prisania.easiway.android.Views

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.google.gson.Gson
import com.loopj.android.http.JsonHttpResponseHandler
import com.prisania.easiway.android.Models.ShuttleTicketModel
import com.prisania.easiway.android.Models.ShuttleTicketTimeModel
import com.prisania.easiway.android.R
import com.prisania.easiwaycommon.util.ApiConstants
import com.wangjie.wheelview.WheelView
import org.apache.http.Header
import org.json.JSONArray
import org.json.JSONObject

/** A tapped day (its tag is yyyy-MM-dd) becomes the selected one, and its departures load. */
class DayClickListener(private val activity: ShuttleReservationDateActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val date = v?.tag as? String ?: return
        activity.selectedDate = date
        activity.resetDayViews()
        v.isSelected = true
        activity.requestTimes(date)
    }
}

class NextWeekListener(private val activity: ShuttleReservationDateActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.shiftWeek(true)
    }
}

class PrevWeekListener(private val activity: ShuttleReservationDateActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.shiftWeek(false)
    }
}

/** Hands the checked departure back to the booking form under timeKey. */
class ConfirmDateListener(private val activity: ShuttleReservationDateActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.setResult(Activity.RESULT_OK, Intent().putExtra(ApiConstants.ApiKeys.timeKey, activity.selectedTime))
        activity.finish()
    }
}

/** The wheel counts its rows from the blank ones above the first item (its offset). */
class TimesWheelListener(private val activity: ShuttleReservationDateActivity, private val times: Array<ShuttleTicketTimeModel>) : WheelView.OnWheelViewListener() {
    override fun onSelected(selectedIndex: Int, item: String) {
        activity.selectedTime = times[selectedIndex - activity.findViewById<WheelView>(R.id.timesWheelView).offset]
        activity.validateSelectedTime()
    }
}

// Nothing in the seat check calls back about the date.
class DateLoadCallback(private val activity: ShuttleReservationDateActivity)

/** Only a checked departure can be confirmed. */
class TimeSelectionCallback(private val activity: ShuttleReservationDateActivity) {
    fun onTimeChecked(valid: Boolean) {
        activity.findViewById<Button>(R.id.confirmDateBtn).isEnabled = valid
    }
}

/** The day's departures go on the wheel; a day without any says so and keeps the placeholder. */
class TimesResponseHandler(private val activity: ShuttleReservationDateActivity) : JsonHttpResponseHandler() {
    override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONArray) {
        val times = Gson().fromJson(response.toString(), Array<ShuttleTicketTimeModel>::class.java)
        if (times.isEmpty()) {
            Toast.makeText(activity, R.string.api_error_data_not_found, Toast.LENGTH_SHORT).show()
            activity.setTimes(arrayOf(ShuttleTicketTimeModel().apply { Time = activity.getString(R.string.shuttle_select_date) }))
        } else {
            activity.setTimes(times)
        }
    }

    override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
        errorResponse?.let { activity.okDialog(it.optString("message")) }
    }
}

/** A departure that still sells enough seats for the ticket's passengers can be confirmed. */
class TicketTimesResponseHandler(private val time: ShuttleTicketTimeModel, private val ticket: ShuttleTicketModel,
                                 private val dateCallback: DateLoadCallback, private val timeCallback: TimeSelectionCallback) : JsonHttpResponseHandler() {
    override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject) {
        time.CanBeSold = response.optInt("CanBeSold")
        time.avail = response.optInt("avail")
        timeCallback.onTimeChecked(time.CanBeSold == 1 && time.avail!! >= ticket.count)
    }
}
