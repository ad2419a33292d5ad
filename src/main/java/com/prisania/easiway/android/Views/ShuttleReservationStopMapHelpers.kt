package com.prisania.easiway.android.Views

import android.app.Activity
import android.content.Intent
import android.view.View
import com.prisania.easiwaycommon.util.ApiConstants.ApiKeys

/** OK on a stop opened to look at: back to the ticket. */
class StopSelectOkClickListener(private val activity: ShuttleReservationStopMapActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}

/** Picks the stop shown: it goes back, under stopKey, to the screen that asked for one. */
class StopSelectClickListener(private val activity: ShuttleReservationStopMapActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.setResult(Activity.RESULT_OK, Intent().putExtra(ApiKeys.stopKey(), ShuttleReservationStopMapActivity.getStop(activity)))
        activity.finish()
    }
}
