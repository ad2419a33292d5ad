package com.prisania.easiway.android.Views

import android.view.View
import com.loopj.android.http.JsonHttpResponseHandler
import com.prisania.easiway.android.Models.ShuttleTicketModel
import com.prisania.easiway.android.Models.ShuttleTicketTimeModel
import com.wangjie.wheelview.WheelView

// The date screen's listeners, callbacks and answers; what they do comes with the shuttle booking.

class DayClickListener(private val activity: ShuttleReservationDateActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}

class NextWeekListener(private val activity: ShuttleReservationDateActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}

class PrevWeekListener(private val activity: ShuttleReservationDateActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}

class ConfirmDateListener(private val activity: ShuttleReservationDateActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}

class TimesWheelListener(private val activity: ShuttleReservationDateActivity, private val times: Array<ShuttleTicketTimeModel>) : WheelView.OnWheelViewListener()

class DateLoadCallback(private val activity: ShuttleReservationDateActivity)

class TimeSelectionCallback(private val activity: ShuttleReservationDateActivity) {
    fun onTimeChecked(valid: Boolean) {
    }
}

class TimesResponseHandler(private val activity: ShuttleReservationDateActivity) : JsonHttpResponseHandler()

class TicketTimesResponseHandler(private val time: ShuttleTicketTimeModel, private val ticket: ShuttleTicketModel,
                                 private val dateCallback: DateLoadCallback, private val timeCallback: TimeSelectionCallback) : JsonHttpResponseHandler()
