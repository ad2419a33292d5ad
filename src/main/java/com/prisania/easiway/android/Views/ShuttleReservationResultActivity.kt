/*
 * Shows the details of a finished shuttle reservation, using the ticket from the launching intent,
 * and attaches the screen's buttons. onCreate reads the ticket and closes the screen with a toast
 * when it is missing. Otherwise it fills the views and attaches the listeners, and the two
 * location listeners receive the ticket itself.
 */
package com.prisania.easiway.android.Views

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.prisania.easiway.android.CommonAPI.UIs.BaseActivity
import com.prisania.easiway.android.Models.ShuttleTicketModel
import com.prisania.easiway.android.R
import com.prisania.easiwaycommon.util.ApiConstants.ApiKeys
import com.prisania.easiwaycommon.util.DateUtils

class ShuttleReservationResultActivity : BaseActivity() {
    private var ticket: ShuttleTicketModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_shuttle_reservation_result)
        initActionBar()

        // A missing extras bundle, a null value and a value of another type all throw inside the
        // try and end up as null. Every bad input therefore takes the same toast-and-finish path.
        ticket = try {
            intent.extras!!.get(ApiKeys.ticketKey()) as ShuttleTicketModel
        } catch (e: Exception) {
            e.printStackTrace()

            null
        }

        if (ticket == null) {
            Toast.makeText(context, resources.getString(R.string.mytickets_msg_no_ticket), Toast.LENGTH_SHORT).show()
            finish()
        } else {
            bindTicketDetails()
            bindButtons()
        }
    }

    private fun bindTicketDetails() {
        ticket?.let { t ->
            findViewById<TextView>(R.id.shuttleBusCompany).text = t.Company?.name ?: ""
            findViewById<TextView>(R.id.shuttleFromLocation).text = t.fromLocation?.preferredName ?: ""
            findViewById<TextView>(R.id.shuttleToLocation).text = t.toLocation?.preferredName ?: ""

            // When booked_at is null the booked-at view keeps its layout text.
            if (t.booked_at != null) {
                findViewById<TextView>(R.id.shuttleBookedAt).text =
                        DateUtils.format(t.booked_at!!, ApiKeys.dateFormat)
            }

            // The return-validity line is shown only for round trips, with valid_until filled into
            // the string resource. One-way tickets hide it with GONE so it takes no space.
            if (t.isRound) {
                findViewById<TextView>(R.id.shuttleReturnValid).visibility = View.VISIBLE
                findViewById<TextView>(R.id.shuttleReturnValid).text =
                        resources.getString(R.string.shuttle_booking_return_valid_until, t.valid_until)
            } else {
                findViewById<TextView>(R.id.shuttleReturnValid).visibility = View.GONE
            }

            findViewById<TextView>(R.id.shuttleTotalFare).text = t.getPriceText()
            findViewById<TextView>(R.id.shuttleNumberOfTicket).text = t.count.toString()
            findViewById<TextView>(R.id.shuttlePaymentMethod).text = t.payment_method
        }
    }

    private fun bindButtons() {
        findViewById<Button>(R.id.shuttleOkBtn).setOnClickListener(ResultOkClickListener(this))
        // The two location buttons are bound only when the ticket is present, while the OK button
        // is always bound.
        ticket?.let { t ->
            findViewById<RelativeLayout>(R.id.btnShuttleFromLocation).setOnClickListener(FromLocationClickListener(this, t))
            findViewById<RelativeLayout>(R.id.btnShuttleToLocation).setOnClickListener(ToLocationClickListener(this, t))
        }
    }
}
