/*
 * Shows a shuttle ticket passed in the intent, lets the user pick one payment method, and sends
 * booking and payment requests to the API. onCreate reads the ticket, fills the views and attaches
 * click listeners, which call back through the companion functions into submitBooking and
 * loadTicket. paymentMethod and creditCardSelected are the shared state: setPaymentMethod keeps
 * paymentMethod, the five checkboxes and the OK button in step, and updateCreditCardView sets
 * creditCardSelected from the stored card. Card scans and wallet payment pages return through
 * onActivityResult, matched by the four request codes, and a successful ticket is handed on by
 * openResultScreen.
 */
package com.prisania.easiway.android.Views

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.prisania.easiway.android.CommonAPI.UIs.BaseActivity
import com.prisania.easiway.android.CommonAPI.Utils.DialogType
import com.prisania.easiway.android.CommonAPI.network.ApiClient
import com.prisania.easiway.android.Models.ShuttleTicketModel
import com.prisania.easiway.android.R
import com.prisania.easiwaycommon.util.ApiConstants.ApiKeys
import com.prisania.easiwaycommon.util.DateUtils
import com.loopj.android.http.RequestParams
import io.card.payment.CardIOActivity
import io.card.payment.CreditCard

class ShuttleReservationPaymentActivity : BaseActivity() {
    private var ticket: ShuttleTicketModel? = null

    /**
     * Set from outside through setBookedTicket once a booking exists. While it is non-null,
     * submitBooking pays this ticket instead of creating a new one, and loadTicket only sends a
     * request when it is set.
     */
    private var bookedTicket: ShuttleTicketModel? = null

    fun setBookedTicket(bookedTicket: ShuttleTicketModel?) {
        this.bookedTicket = bookedTicket
    }

    private var creditCardSelected = false

    private var paymentMethod = PaymentMethod.None

    fun isCreditCardSelected(): Boolean {
        return creditCardSelected
    }

    fun getPaymentMethod(): PaymentMethod {
        return paymentMethod
    }

    /**
     * Request codes used when starting the card scanner and the three wallet payment screens.
     * onActivityResult matches on them, so each must stay distinct.
     */
    val requestCodeScanCard = 100
    val requestCodeAliPay = 101
    val requestCodeUnionPay = 102
    val requestCodeWeChatPay = 103

    companion object {
        // to access from inner class

        fun submitBookingFrom(activity: ShuttleReservationPaymentActivity) {
            // Forwards to the private submitBooking so that listener objects holding the activity
            // can start a booking or a payment; reloadTicketFrom does the same for loadTicket.
            activity.submitBooking()
        }

        fun reloadTicketFrom(activity: ShuttleReservationPaymentActivity) {
            activity.loadTicket()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_shuttle_reservation_payment)
        initActionBar()

        // The extras bundle must be present or the !! throws. A present but null value reaches the
        // branch below, which shows an error toast and closes the screen before any view is bound.
        ticket = intent.extras!!.get(ApiKeys.ticketKey()) as ShuttleTicketModel?

        if (ticket == null) {
            Toast.makeText(context, R.string.common_msg_error_reload, Toast.LENGTH_SHORT).show()
            finish()
        } else {
            bindTicketDetails()
            updateCreditCardView()
            bindPaymentButtons()
        }
    }

    fun bindTicketDetails() {
        ticket?.let { t ->
            findViewById<TextView>(R.id.viewTicketNumberRound).setText(resources.getString(R.string.shuttle_booking_number_round, t.count))
            findViewById<TextView>(R.id.viewFare).text = t.getPriceText()
            findViewById<TextView>(R.id.viewFromStop).text = t.fromLocation?.preferredName ?: ""
            findViewById<TextView>(R.id.viewToStop).text = t.toLocation?.preferredName ?: ""

            val dateView = findViewById<TextView>(R.id.viewDate)
            // When booked_at is null the date view keeps its layout text. Otherwise the date is
            // shown as year / month / day, followed by a 12-hour time and an AM/PM marker.
            t.booked_at?.let { dateView.text = DateUtils.format(it, "yyyy / MM / dd hh:mm a") }
        }
    }

    override fun initActionBar() {
        setActionBarTitle(R.string.shuttle_page_title)
        enableBackButton()
        applyActionBarStyle()
        setActionBarRightIcon(R.drawable.ic_staff_panel_refresh)
    }

    fun updateCreditCardView() {
        val ccNumber = getCreditCardNumber()
        // A null or whitespace-only stored number means no card is on file. In that case the flag
        // is cleared, but the logo and number views keep whatever they showed before.
        if (ccNumber == null || ccNumber.isBlank()) {
            creditCardSelected = false
        } else {
            creditCardSelected = true

            val creditCardLogo = findViewById<ImageView>(R.id.imageCreditCardType)
            // Unknown or null card types fall back to the Visa logo.
            val drawable = when (getCreditCardType()) {
                "Visa" -> R.drawable.ic_creditcard_visa
                "MasterCard" -> R.drawable.ic_creditcard_mc
                "American Express" -> R.drawable.ic_creditcard_amex
                "JCB" -> R.drawable.ic_creditcard_jcb
                else -> R.drawable.ic_creditcard_visa
            }
            creditCardLogo.setImageDrawable(resources.getDrawable(drawable))
            findViewById<TextView>(R.id.btnCreditCardText).text = getCreditCardNumber()
        }
    }

    fun setPaymentMethod(paymentType: PaymentMethod) {
        paymentMethod = paymentType
        // The OK button is enabled for any method except None, and grey text marks it as disabled.
        if (paymentMethod != PaymentMethod.None) {
            findViewById<Button>(R.id.btnOk).isEnabled = true
            findViewById<Button>(R.id.btnOk).setTextColor(resources.getColor(R.color.white))
        } else {
            findViewById<Button>(R.id.btnOk).isEnabled = false
            findViewById<Button>(R.id.btnOk).setTextColor(resources.getColor(R.color.gray_a6))
        }

        // reset other methods
        val checkboxes = arrayOf(
                findViewById<CheckBox>(R.id.checkBoxAliPay),
                findViewById<CheckBox>(R.id.checkBoxCreditCard),
                findViewById<CheckBox>(R.id.checkBoxUnionPay),
                findViewById<CheckBox>(R.id.checkBoxWeChatPay),
                findViewById<CheckBox>(R.id.checkBoxCash)
        )
        // All five boxes are cleared first so that at most one stays checked. None matches no
        // branch below, so it leaves every box unchecked.
        for (i in checkboxes.indices) checkboxes[i].isChecked = false

        when (paymentType) {
            PaymentMethod.ALIPAY -> findViewById<CheckBox>(R.id.checkBoxAliPay)
            PaymentMethod.CREDITCARD -> findViewById<CheckBox>(R.id.checkBoxCreditCard)
            PaymentMethod.UPACP -> findViewById<CheckBox>(R.id.checkBoxUnionPay)
            PaymentMethod.WX -> findViewById<CheckBox>(R.id.checkBoxWeChatPay)
            PaymentMethod.CASH -> findViewById<CheckBox>(R.id.checkBoxCash)
            else -> null
        }?.isChecked = true
    }

    fun bindPaymentButtons() {
        findViewById<LinearLayout>(R.id.btnAliPay).setOnClickListener(AliPayClickListener(this))
        findViewById<LinearLayout>(R.id.btnCreditCard).setOnClickListener(CreditCardClickListener(this))
        findViewById<LinearLayout>(R.id.btnUnionPay).setOnClickListener(UnionPayClickListener(this))
        findViewById<LinearLayout>(R.id.btnWeChatPay).setOnClickListener(WeChatPayClickListener(this))
        findViewById<LinearLayout>(R.id.btnCash).setOnClickListener(CashClickListener(this))
        findViewById<Button>(R.id.btnOk).setOnClickListener(PaymentOkClickListener(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result other than cancel is treated as a scan attempt. data may still be null, and
        // that case produces the general error message.
        if (requestCode == requestCodeScanCard && resultCode != Activity.RESULT_CANCELED) {
            val creditCard = data?.getParcelableExtra<CreditCard>(CardIOActivity.EXTRA_SCAN_RESULT)

            // The checks run in order and the first failure wins. For example, a card with a valid
            // expiry and a CVV whose number starts with "62" gets the dedicated "62" message and
            // is not charged.
            val message: String? = when {
                creditCard == null -> resources.getString(R.string.shuttle_booking_creditcard_error_general)
                !creditCard.isExpiryValid -> resources.getString(R.string.shuttle_booking_creditcard_error_expiry)
                creditCard.cvv == null -> resources.getString(R.string.shuttle_booking_creditcard_error_cvv)
                creditCard.cardNumber.startsWith("62") -> resources.getString(R.string.shuttle_booking_creditcard_error_62_pan)
                else -> null
            }

            // The creditCard == null test lets Kotlin treat creditCard as non-null in the else
            // branch. When the card is null, message already holds the general error.
            if (message != null || creditCard == null) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            } else {
                payWithCreditCard(creditCard)
            }

            // Runs after both outcomes so that creditCardSelected and the card row reflect the
            // stored card.
            updateCreditCardView()
        } else if (listOf(requestCodeAliPay, requestCodeUnionPay, requestCodeWeChatPay).contains(requestCode)) {
            // response from payment page
            if (resultCode == Activity.RESULT_OK && data != null && data.extras != null) {
                // Only RESULT_OK with extras is read. Other result codes, and result strings that
                // match none of the three keys, are ignored.
                val result = data.extras!!.getString(ApiKeys.paymentResultKey())

                when (result) {
                    ApiKeys.paymentResultSuccess() -> {
                        // On success the booked ticket is fetched again. If no bookedTicket is
                        // set, loadTicket sends nothing.
                        loadTicket()
                    }
                    ApiKeys.paymentResultCancel() -> {
                    }
                    ApiKeys.paymentResultFail() -> {
                        // On failure a dialog with OK and Cancel buttons is shown, and
                        // PaymentDialogListener handles the user's choice.
                        showCommonDialog(context, PaymentDialogListener(this, DialogType.NEW_NOTITLE_OK_CANCEL,
                                resources.getString(R.string.shuttle_nav_reservation_title),
                                resources.getString(R.string.common_btn_ok),
                                resources.getString(R.string.common_btn_cancel), true, true))
                    }
                }
            }
        }
    }

    /**
     * Posts the card number, CVV, expiry year and month, and the credit-card method key to the
     * credit-card endpoint. The response goes to CreditCardPaymentResponseHandler.
     */
    private fun payWithCreditCard(card: CreditCard) {
        val params = RequestParams()
        params.put(ApiKeys.paramCardNumber(), card.cardNumber)
        params.put(ApiKeys.paramCvv(), card.cvv)
        params.put(ApiKeys.paramPaymentMethod(), ApiKeys.paymentMethodCreditCard())
        params.put(ApiKeys.paramExpiryYear(), card.expiryYear)
        params.put(ApiKeys.paramExpiryMonth(), card.expiryMonth)

        ApiClient.getInstance().post(this,
                ApiKeys.creditCardBasePath() + "/" + ApiKeys.creditCardActionPath(),
                params, CreditCardPaymentResponseHandler(this), false)
    }

    private fun submitBooking() {
        if (bookedTicket != null) {
            // already booked and want to make payment

            payBookedTicket()

        } else {
            // new booking
            ticket?.let { t ->
                t.fromLocation?.let { from ->
                    t.toLocation?.let { to ->
                        val params = RequestParams()
                        // The new-booking request is built only when the ticket and both of its
                        // locations are non-null; otherwise the call does nothing.
                        params.put(ApiKeys.paramFromStopId(), from.id)
                        params.put(ApiKeys.paramToStopId(), to.id)
                        // booked_at is asserted non-null here, so a ticket without a booking time
                        // throws instead of sending a request.
                        params.put(ApiKeys.paramBookedAt(), DateUtils.formatForApi(t.booked_at!!))
                        params.put(ApiKeys.paramCount(), t.count)
                        // The API flag is the negation of isVan, so a van ticket sends false.
                        params.put(ApiKeys.paramNotVan(), !t.isVan)
                        params.put(ApiKeys.paramBcid(), t.bcid)
                        params.put(ApiKeys.paramIsRound(), t.isRound)

                        ApiClient.getInstance().post(context, ApiKeys.shuttleTicketsPath(), params, BookingResponseHandler(this), false)
                    }
                }
            }
        }
    }

    fun payBookedTicket() {
        bookedTicket?.let { b ->
            val params = RequestParams()
            // The enum name is sent lowercased, so CREDITCARD becomes "creditcard". With no booked
            // ticket, no request is made.
            params.put(ApiKeys.paramPaymentMethod(), paymentMethod.name.toLowerCase())
            // The path joins the tickets path, the ticket id and the pay path with "/".
            ApiClient.getInstance().post(context, ApiKeys.shuttleTicketsPath() + "/" + b.id + "/" + ApiKeys.payPath(), params, PayBookedTicketResponseHandler(this), false)
        }
    }

    private fun loadTicket() {
        val params = RequestParams()
        bookedTicket?.let { b ->
            ApiClient.getInstance().get(context, ApiKeys.shuttleTicketsPath() + "/" + b.id, params, TicketLoadResponseHandler(this))
        }
    }

    /**
     * Passes the ticket to the result screen and finishes this one, so pressing back does not
     * return to the payment page.
     */
    fun openResultScreen(passTicket: ShuttleTicketModel) {
        val intent = Intent(context, ShuttleReservationResultActivity::class.java)
        intent.putExtra(ApiKeys.ticketKey(), passTicket)
        startActivity(intent)
        finish()
    }
}
