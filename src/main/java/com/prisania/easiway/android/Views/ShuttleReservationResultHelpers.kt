package com.prisania.easiway.android.Views

import android.content.Intent
import android.view.View

/** OK ends the booking: back to the home, the booking screens closed. */
class ResultOkClickListener(private val activity: ShuttleReservationResultActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivity(Intent(activity, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        activity.finish()
    }
}
