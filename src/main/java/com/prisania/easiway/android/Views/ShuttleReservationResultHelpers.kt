package com.prisania.easiway.android.Views

import android.view.View

// What OK on the booking result does comes with the shuttle booking.

class ResultOkClickListener(private val activity: ShuttleReservationResultActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
