/*
 * Shows one shuttle ticket, passed in the intent extras under ticketKey as a ShuttleTicketModel.
 * Order number, company, pickup and drop-off places, booking time, fare, count, payment method and
 * vehicle type are bound into the layout. When no ticket arrives, a toast is shown, and binding
 * and click wiring do nothing because both run only on a non-null ticket. refreshTicket posts a
 * ShowTicketRunnable for the current ticket to the UI thread.
 */
package com.prisania.easiway.android.Views

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.prisania.easiway.android.CommonAPI.UIs.BaseActivity
import com.prisania.easiway.android.Models.ShuttleTicketModel
import com.prisania.easiway.android.R
import com.prisania.easiwaycommon.util.ApiConstants
import com.prisania.easiwaycommon.util.DateUtils
import kotlinx.android.synthetic.main.activity_shuttle_detail.*

class ShuttleDetailActivity: BaseActivity() {
    private var ticket: ShuttleTicketModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shuttle_detail)

        configureToolbar()

        // Requires an extras bundle: the !! throws if the intent has none. A bundle without
        // ticketKey just leaves ticket null.
        if(intent.extras!!.containsKey(ApiConstants.ApiKeys.ticketKey)) {
            // The non-null cast throws if the stored value is null or of another type.
            ticket = intent.extras!!.get(ApiConstants.ApiKeys.ticketKey) as ShuttleTicketModel
        }

        // The screen is not closed after the toast; fields keep their layout defaults.
        if(ticket == null) {
            Toast.makeText(context, R.string.shuttle_ticket_error, Toast.LENGTH_SHORT).show()
        }

        bindTicket()
        bindClickListeners()
    }

    override fun configureToolbar() {
        this.setToolbarTitle(R.string.shuttle_ticket)
        this.setLeftButton()
        this.setRightButton()
        this.setNavBarIcon(R.drawable.ic_arrow_back)
    }

    fun bindTicket() {
        ticket?.let {
            // Example: order number "A12" on a round ticket gives "A12 / " followed by the
            // round-trip string. A null number leaves the text starting with " / ".
            shuttleTicketNumber.text = "${it.provider_order_number ?: ""} / ${resources.getString(if(it.isRound) R.string.round_trip else R.string.one_way_trip)}"
            shuttleBusCompany.text = "${it.Company?.name ?: ""}"
            shuttleFromLocation.text = "${it.fromLocation?.preferredName ?: ""}"
            shuttleFromLocationAddress.text = "${it.fromLocation?.address?.getPreferredString() ?: ""}"

            val fromBooth = it.fromLocation?.booth
            val fromRideSpot = it.fromLocation?.pickup

            // The extra block appears only when a booth, a pickup spot or both exist.
            if(fromBooth == null && fromRideSpot == null) {
                shuttleFromExtra.visibility = View.GONE
            } else {
                shuttleFromExtra.visibility = View.VISIBLE

                // The divider is hidden when either part is missing, so it shows only when both
                // are present.
                if(fromBooth == null) {
                    shuttleFromTicketBoothTitle.visibility = View.GONE
                    shuttleFromExtraDivider.visibility = View.GONE
                }
                if(fromRideSpot == null) {
                    shuttleFromRideSpotTitle.visibility = View.GONE
                    shuttleFromExtraDivider.visibility = View.GONE
                }

                // A null value here sets empty text.
                shuttleFromTicketBooth.text = fromBooth?.getPreferredString()
                shuttleFromRideSpot.text = fromRideSpot?.getPreferredString()
            }

            shuttleToLocation.text = "${it.toLocation?.preferredName ?: ""}"
            shuttleToLocationAddress.text = "${it.toLocation?.address?.getPreferredString() ?: ""}"
            // With no booked_at, the booking time keeps its layout text.
            it.booked_at?.let {
                shuttleBookedAt.text = DateUtils.format(it, ApiConstants.ApiKeys.dateFormat)
            }

            if(it.isRound) {
                shuttleReturnValid.visibility = View.VISIBLE
                // valid_until is passed as the format argument of return_valid_until.
                shuttleReturnValid.text = resources.getString(R.string.return_valid_until, it.valid_until)
            } else {
                shuttleReturnValid.visibility = View.GONE
            }

            shuttleTotalFare.text = it.getPriceText()
            shuttleNumberOfTicket.text = "${it.count}"
            shuttlePaymentMethod.text = it.payment_method

            shuttleIsBus.text = resources.getString(if(it.is_bus) R.string.shuttle_license_bus else R.string.shuttle_license_car)
        }
    }

    fun bindClickListeners() {
        ticket?.let {
            // Each listener gets the activity and the ticket as it is now.
            btnShuttleFromLocation.setOnClickListener(FromLocationClickListener(this@ShuttleDetailActivity, it))
            btnShuttleToLocation.setOnClickListener(ToLocationClickListener(this@ShuttleDetailActivity, it))

            btnTicket.setOnClickListener (TicketClickListener(this@ShuttleDetailActivity))
        }
    }

    fun refreshTicket(context: Context) {
        ticket?.let {
            // runOnUiThread runs the runnable at once when called on the UI thread, and posts it
            // otherwise. With a null ticket nothing is posted.
            runOnUiThread(ShowTicketRunnable(this@ShuttleDetailActivity, context, it))
        }
    }
}
