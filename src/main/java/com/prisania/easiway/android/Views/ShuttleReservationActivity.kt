/*
 * Runs the shuttle ticket booking screen, with a single mutable ShuttleTicketModel as its state
 * and refreshAll redrawing every section from it after each change. Stops come back from the
 * itinerary screen, then the fare is fetched over HTTP and merged into the ticket. The departure
 * time comes back from the date screen as a ShuttleTicketTimeModel. The handlers for passenger
 * count, van or bus, and round trip change the ticket and then refresh. The pay button is enabled
 * only once an itinerary and a booking date are set, and the ticket itself is handed to the
 * payment screen.
 */
package com.prisania.easiway.android.Views

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.prisania.easiway.android.CommonAPI.UIs.BaseActivity
import com.prisania.easiway.android.CommonAPI.network.ApiClient
import com.prisania.easiway.android.Models.ShuttleStopModel
import com.prisania.easiway.android.Models.ShuttleTicketModel
import com.prisania.easiway.android.Models.ShuttleTicketTimeModel
import com.prisania.easiway.android.R
import com.prisania.easiwaycommon.util.ApiConstants.ApiKeys
import com.prisania.easiwaycommon.util.format
import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.RequestParams
import org.apache.http.Header
import org.json.JSONObject

class ShuttleReservationActivity : BaseActivity() {

    private var roundTripChecked = false
    /**
     * Time chosen on the date screen; proceedToPayment reads its avail to check seats, and it
     * stays null until a date result arrives.
     */
    private var selectedTime: ShuttleTicketTimeModel? = null
    /**
     * Shared booking state: every handler mutates it, every update method reads it, and it is sent
     * whole to the date and payment screens.
     */
    private var ticket = ShuttleTicketModel()
    /**
     * Request codes that tell the two results apart in onActivityResult.
     */
    private val itineraryRequestCode = 100
    private val dateRequestCode = 101
    /**
     * Passed to changePassengerCount this means increase, and its negation means decrease.
     */
    private val plusAction = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shuttle_reservation)
        setupViews()
        bindClickListeners()
        // Draws the initial state, in which no itinerary is selected, so most sections start
        // disabled or faded.
        refreshAll()
    }

    override fun onNavBarLeftBtnPressed(v: View?) {
        onBackPressed()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling, so the back button and the nav bar's left button
        // both leave the screen the same way.
        finishWithTransition()
    }

    override fun setupViews() {
        actionBarTitle = R.string.tickets_title
        setupToolbar()
        setupNavBar()
        setNavBarIcon(R.drawable.em_icon_back_arrow)
    }

    /**
     * Shows which of van or bus is selected, then updates the fare. For example, a count of 9 on a
     * van becomes (9+1) capped at 7, and the nested refreshAll returns here once more but stops,
     * because 7 is not above 7.
     */
    private fun updateVanBusSelection() {
        if (ticket.isVan) {
            (findViewById(R.id.vanBtnText) as TextView).setTextColor(resources.getColor(R.color.em_blue_text_1))
            (findViewById(R.id.vanBtnCheck) as RadioButton).isChecked = true
            (findViewById(R.id.busBtnText) as TextView).setTextColor(resources.getColor(R.color.em_text_gray))
            (findViewById(R.id.busBtnCheck) as RadioButton).isChecked = false
            // Clamps the passenger count to the van limit
            if (ticket.count > 7) changePassengerCount(plusAction)
        } else {
            (findViewById(R.id.busBtnText) as TextView).setTextColor(resources.getColor(R.color.em_blue_text_1))
            (findViewById(R.id.busBtnCheck) as RadioButton).isChecked = true
            (findViewById(R.id.vanBtnText) as TextView).setTextColor(resources.getColor(R.color.em_text_gray))
            (findViewById(R.id.vanBtnCheck) as RadioButton).isChecked = false
        }
        updateFare()
    }

    private fun updateFare() {
        // With no itinerary there is no price to show, so placeholder dashes fill the fare.
        if (ticket.itinerarySelected()) {
            (findViewById(R.id.ticketFare) as TextView).text = ticket.getPriceText()
        } else {
            (findViewById(R.id.ticketFare) as TextView).text = "---"
        }
    }

    private fun bindClickListeners() {
        (findViewById(R.id.passengerPlusBtn) as RelativeLayout).setOnClickListener { changePassengerCount(plusAction) }
        (findViewById(R.id.passengerMinusBtn) as RelativeLayout).setOnClickListener { changePassengerCount(!plusAction) }
        (findViewById(R.id.selectItineraryBtn) as Button).setOnClickListener { startSelectItinerary() }
        (findViewById(R.id.sectionFromStop) as RelativeLayout).setOnClickListener { startSelectItinerary(ticket.fromLocation) }
        (findViewById(R.id.sectionToStop) as RelativeLayout).setOnClickListener { startSelectItinerary(ticket.toLocation) }
        (findViewById(R.id.selectDateBtn) as Button).setOnClickListener { openDateSelection() }
        (findViewById(R.id.sectionDate) as RelativeLayout).setOnClickListener { openDateSelection() }
        (findViewById(R.id.payBtn) as Button).setOnClickListener { proceedToPayment() }
        (findViewById(R.id.vanBtn) as RelativeLayout).setOnClickListener {
            // A warning dialog asks for confirmation before switching to van when the route offers
            // only vans and the ticket is currently set to bus. The ticket changes only when the
            // dialog's button is pressed.
            if (ticket.itinerarySelected() && ticket.hasVan() && !ticket.hasBus() && !ticket.isVan) {
                val vanTitle = resources.getString(R.string.tickets_van_title)
                val vanMessage = resources.getString(R.string.tickets_van_warning)
                alertUserTitled(vanTitle, vanMessage, DialogInterface.OnClickListener { dialogInterface, i ->
                    ticket.isVan = true
                    // Van tickets allow at most 7 passengers, so a larger count is cut down when
                    // switching.
                    ticket.count = ticket.count.coerceAtMost(7)
                    findViewById<View>(R.id.checkRound).background = null
                    refreshAll()
                })
            } else {
                ticket.isVan = true
                // Same cap of 7 as in the confirmed path.
                ticket.count = ticket.count.coerceAtMost(7)
                findViewById<View>(R.id.checkRound).background = null
                refreshAll()
            }
        }
        (findViewById(R.id.busBtn) as RelativeLayout).setOnClickListener {
            // The mirror case for bus: a warning shows only when the route offers buses alone and
            // the ticket is currently a van. Bus needs no count cap, since its limit of 50 is
            // above the van limit.
            if (ticket.itinerarySelected() && !ticket.hasVan() && ticket.hasBus() && ticket.isVan) {
                val busTitle = resources.getString(R.string.tickets_bus_title)
                val busMessage = resources.getString(R.string.tickets_bus_warning)
                alertUserTitled(busTitle, busMessage, DialogInterface.OnClickListener { dialogInterface, i ->
                    ticket.isVan = false
                    findViewById<View>(R.id.checkRound).background = null
                    refreshAll()
                })
            } else {
                ticket.isVan = false
                findViewById<View>(R.id.checkRound).background = null
                refreshAll()
            }
        }
        (findViewById(R.id.checkRound) as CheckBox).setOnCheckedChangeListener { compoundButton, isChecked ->
            ticket.isRound = isChecked
            // Changing the trip type lets the ticket recompute its dates before the views,
            // including the valid-until line, are redrawn.
            ticket.updateDates()
            refreshAll()
        }
    }

    private fun proceedToPayment() {
        val avail = selectedTime?.avail
        // The seat check runs only when a time with a known avail was chosen. For example, avail 3
        // and count 5 shows the toast and stops here; with a null avail, payment opens unchecked.
        if (avail != null && avail < ticket.count) {
            Toast.makeText(context, R.string.not_enough_seat, Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent(context, ShuttleReservationPaymentActivity::class.java)
        intent.putExtra(ApiKeys.ticketKey, ticket)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled child screen leaves the ticket unchanged and skips the refresh.
        if (resultCode == RESULT_CANCELED) return
        if (requestCode == itineraryRequestCode) {
            val fromStop = data?.extras?.get(ApiKeys.fromStopKey) as ShuttleStopModel
            val toStop = data?.extras?.get(ApiKeys.toStopKey) as ShuttleStopModel
            // The fare arrives asynchronously, so the refreshAll below still draws the old ticket,
            // and onSuccess redraws once the response is merged.
            requestFare(fromStop, toStop)
        } else if (requestCode == dateRequestCode) {
            // If the date result is missing extras or a time, it returns without touching the
            // ticket or refreshing.
            if (data == null) return
            val extras = data.extras ?: return
            selectedTime = (extras[ApiKeys.timeKey] ?: return) as ShuttleTicketTimeModel
            // Both the booking date and the time entry's BcId are copied into the ticket, so the
            // pay button depends on this result.
            ticket.booked_at = selectedTime?.parsedDate()
            ticket.bcid = selectedTime?.BcId
        }
        refreshAll()
    }

    private fun requestFare(fromStop: ShuttleStopModel, toStop: ShuttleStopModel) {
        val params = RequestParams()
        // The stop ids go in the URL path and the POST body is empty.
        ApiClient.getInstance().post(context, "${ApiKeys.bookingUrl}/${fromStop.id}/${toStop.id}", params, object : JsonHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>, response: JSONObject) {
                // The ticket keeps both stops together with the fare data, which makes
                // itinerarySelected() hold for the later updates.
                ticket.updateFareWithResponse(response, fromStop, toStop)
                refreshAll()
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>, throwable: Throwable, errorResponse: JSONObject?) {
                super.onFailure(statusCode, headers, throwable, errorResponse)
                // A dialog appears only when the failure carries a JSON body; its "message" is
                // shown, empty when the body has none.
                errorResponse?.let { okDialog(it.optString("message")) }
            }
        })
    }

    /**
     * Keeps the count within 1 to 7 for a van and 1 to 50 for a bus. For example, 50 plus one on a
     * bus stays 50, and 1 minus one stays 1.
     */
    private fun changePassengerCount(increase: Boolean) {
        if (increase) {
            val maxCount = if (ticket.isVan) {
                7
            } else {
                50
            }
            ticket.count = (ticket.count + 1).coerceAtMost(maxCount)
        } else {
            ticket.count = (ticket.count - 1).coerceAtLeast(1)
        }
        refreshAll()
    }

    // Passes the current departure stop only when a stop was given
    private fun startSelectItinerary(fromStop: ShuttleStopModel? = null) {
        val intent = Intent(context, ShuttleReservationItineraryActivity::class.java)
        // The argument only decides whether the extra is added. The value sent is
        // ticket.fromLocation in both cases, so tapping the destination section also sends the
        // departure stop.
        fromStop?.let { intent.putExtra(ApiKeys.fromStopKey, ticket.fromLocation) }
        startActivityForResult(intent, itineraryRequestCode)
    }

    private fun openDateSelection() {
        val intent = Intent(context, ShuttleReservationDateActivity::class.java)
        // The whole ticket goes to the date screen so it can work from the current route and trip
        // type.
        intent.putExtra(ApiKeys.ticketKey, ticket)
        startActivityForResult(intent, dateRequestCode)
    }

    /**
     * updateVanBusState runs before the round-trip and passenger updates because it can change
     * isVan and clamp the count, and both of those are read later.
     */
    private fun refreshAll() {
        updateItineraryViews()
        updateVanBusState()
        updateRoundTripViews()
        updatePassengerViews()
        updateDateViews()
        updatePayButton()
    }

    private fun updateItineraryViews() {
        if (!ticket.itinerarySelected()) {
            (findViewById(R.id.selectItineraryBtn) as Button).visibility = View.VISIBLE
            (findViewById(R.id.sectionItinerary) as LinearLayout).visibility = View.GONE
        } else {
            (findViewById(R.id.selectItineraryBtn) as Button).visibility = View.GONE
            (findViewById(R.id.sectionItinerary) as LinearLayout).visibility = View.VISIBLE

            (findViewById(R.id.fromStopName) as TextView).text = ticket.fromLocation!!.preferredName
            (findViewById(R.id.fromStopAddress) as TextView).text = ticket.fromLocation!!.address?.getPreferredString() ?: ""

            (findViewById(R.id.toStopName) as TextView).text = ticket.toLocation!!.preferredName
            (findViewById(R.id.toStopAddress) as TextView).text = ticket.toLocation!!.address?.getPreferredString() ?: ""
        }
    }

    /**
     * Enables the van and bus choices the route supports and forces isVan when only one type
     * exists, then redraws the selection and fare through updateVanBusSelection.
     */
    private fun updateVanBusState() {
        if (!ticket.itinerarySelected()) {
            (findViewById(R.id.sectionVanBus) as LinearLayout).isEnabled = false
            (findViewById(R.id.sectionVanBus) as LinearLayout).alpha = 0.2f
            (findViewById(R.id.sectionVanBus) as LinearLayout).isClickable = false
        } else if (ticket.hasVan() && !ticket.hasBus()) {
            (findViewById(R.id.sectionVanBus) as LinearLayout).isEnabled = true
            (findViewById(R.id.sectionVanBus) as LinearLayout).alpha = 1f
            (findViewById(R.id.vanBtn) as RelativeLayout).isEnabled = true
            (findViewById(R.id.vanBtn) as RelativeLayout).isClickable = true
            (findViewById(R.id.busBtn) as RelativeLayout).isEnabled = false
            (findViewById(R.id.busBtn) as RelativeLayout).isClickable = false
            ticket.isVan = true
            (findViewById(R.id.sectionVanBus) as LinearLayout).isClickable = true
        } else if (ticket.hasBus() && !ticket.hasVan()) {
            (findViewById(R.id.sectionVanBus) as LinearLayout).isEnabled = true
            (findViewById(R.id.sectionVanBus) as LinearLayout).alpha = 1f
            (findViewById(R.id.busBtn) as RelativeLayout).isEnabled = true
            (findViewById(R.id.busBtn) as RelativeLayout).isClickable = true
            (findViewById(R.id.vanBtn) as RelativeLayout).isEnabled = false
            (findViewById(R.id.vanBtn) as RelativeLayout).isClickable = false
            ticket.isVan = false
            (findViewById(R.id.sectionVanBus) as LinearLayout).isClickable = true
        } else {
            (findViewById(R.id.sectionVanBus) as LinearLayout).isEnabled = true
            (findViewById(R.id.sectionVanBus) as LinearLayout).alpha = 1f
            (findViewById(R.id.busBtn) as RelativeLayout).isEnabled = true
            (findViewById(R.id.busBtn) as RelativeLayout).isClickable = true
            (findViewById(R.id.vanBtn) as RelativeLayout).isEnabled = true
            (findViewById(R.id.vanBtn) as RelativeLayout).isClickable = true
            // With both types offered, the user's earlier choice is kept.
            ticket.isVan = ticket.isVan
            (findViewById(R.id.sectionVanBus) as LinearLayout).isClickable = true
        }
        updateVanBusSelection()
    }

    private fun updateRoundTripViews() {
        // The section shows only when the selected type offers a round trip. For example, with
        // isVan true it reduces to !hasVanRoundOption(), and with isVan false it reduces to
        // !hasBusRoundOption().
        if (!ticket.itinerarySelected() || (!ticket.isVan || !ticket.hasVanRoundOption()) && (ticket.isVan || !ticket.hasBusRoundOption())) {
            (findViewById(R.id.sectionRound) as RelativeLayout).visibility = View.GONE
        } else {
            (findViewById(R.id.sectionRound) as RelativeLayout).visibility = View.VISIBLE
        }

        // The valid-until line needs both a round trip and a date from the ticket.
        if (ticket.isRound && ticket.valid_until != null) {
            (findViewById(R.id.viewValidDate) as TextView).text = resources.getString(R.string.tickets_valid_until, ticket.valid_until)
            (findViewById(R.id.viewValidDate) as TextView).visibility = View.VISIBLE
        } else {
            (findViewById(R.id.viewValidDate) as TextView).visibility = View.GONE
        }
    }

    private fun updatePassengerViews() {
        if (!ticket.itinerarySelected()) {
            (findViewById(R.id.passengerPlusBtn) as RelativeLayout).isEnabled = false
            (findViewById(R.id.passengerMinusBtn) as RelativeLayout).isEnabled = false
            (findViewById(R.id.sectionRoundAndPassenger) as LinearLayout).alpha = 0.2f
        } else {
            (findViewById(R.id.passengerPlusBtn) as RelativeLayout).isEnabled = true
            (findViewById(R.id.passengerMinusBtn) as RelativeLayout).isEnabled = true
            (findViewById(R.id.sectionRoundAndPassenger) as LinearLayout).alpha = 1f
        }

        (findViewById(R.id.viewPassenger) as TextView).text = ticket.count.toString()
        (findViewById(R.id.ticketCount) as TextView).text = resources.getString(R.string.tickets_total_count, ticket.count)
    }

    private fun updateDateViews() {
        // Three states: no route means a faded, disabled date button; a route without a date means
        // an active button; a set booked_at replaces the button with the formatted date.
        if (!ticket.itinerarySelected()) {
            (findViewById(R.id.selectDateBtn) as Button).visibility = View.VISIBLE
            (findViewById(R.id.selectDateBtn) as Button).isEnabled = false
            (findViewById(R.id.selectDateBtn) as Button).alpha = 0.2f
            (findViewById(R.id.sectionDate) as RelativeLayout).visibility = View.GONE
        } else if (ticket.itinerarySelected() && ticket.booked_at == null) {
            (findViewById(R.id.selectDateBtn) as Button).visibility = View.VISIBLE
            (findViewById(R.id.selectDateBtn) as Button).isEnabled = true
            (findViewById(R.id.selectDateBtn) as Button).alpha = 1f
            (findViewById(R.id.sectionDate) as RelativeLayout).visibility = View.GONE
        } else if (ticket.itinerarySelected() && ticket.booked_at != null) {
            (findViewById(R.id.selectDateBtn) as Button).visibility = View.GONE
            (findViewById(R.id.sectionDate) as RelativeLayout).visibility = View.VISIBLE
            (findViewById(R.id.viewDate) as TextView).text = ticket.booked_at!!.format(ApiKeys.dateFormat)
        }
    }

    private fun updatePayButton() {
        // Payment requires both a route and a booking date; the gray or white text marks the state
        // along with isEnabled.
        if (!ticket.itinerarySelected() || ticket.booked_at == null) {
            (findViewById(R.id.payBtn) as Button).isEnabled = false
            (findViewById(R.id.payBtn) as Button).setTextColor(resources.getColor(R.color.em_text_gray2))
        } else {
            (findViewById(R.id.payBtn) as Button).isEnabled = true
            (findViewById(R.id.payBtn) as Button).setTextColor(resources.getColor(R.color.white))
        }
    }
}
