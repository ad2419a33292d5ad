/*
 * Drives the payment step of a shuttle booking on ShuttleReservationPaymentActivity. The method
 * buttons record a PaymentMethod, and OK calls submitBookingFrom; BookingResponseHandler stores
 * the booked ticket and calls payBookedTicket. PayBookedTicketResponseHandler launches the in-app
 * charge screen for Alipay, UnionPay and WeChat Pay, and for any other method calls
 * reloadTicketFrom; TicketLoadResponseHandler opens the result screen with a loaded ticket. A
 * refused payment opens PaymentDialogListener, whose OK runs submitBookingFrom again.
 */
package com.prisania.easiway.android.Views

import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.google.gson.Gson
import com.loopj.android.http.JsonHttpResponseHandler
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler
import com.prisania.easiway.android.CommonAPI.Utils.DialogType
import com.prisania.easiway.android.CommonAPI.Utils.SharePreferencesUsage
import com.prisania.easiway.android.Models.PaymentMethodModel
import com.prisania.easiway.android.Models.ShuttleTicketModel
import com.prisania.easiway.android.R
import io.card.payment.CardIOActivity
import org.apache.http.Header
import org.json.JSONObject

/** The lower-cased names are the payment types the server takes. */
enum class PaymentMethod {
    None, ALIPAY, CREDITCARD, UPACP, WX, CASH
}

class AliPayClickListener(private val activity: ShuttleReservationPaymentActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.setPaymentMethod(PaymentMethod.ALIPAY)
    }
}

/** The stored card is chosen; without one the card scanner asks for a card first. */
class CreditCardClickListener(private val activity: ShuttleReservationPaymentActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // With a card already selected it is simply chosen; otherwise the scanner opens and no
        // method is set yet.
        if (activity.isCreditCardSelected()) {
            activity.setPaymentMethod(PaymentMethod.CREDITCARD)
        } else {
            val scan = Intent(activity, CardIOActivity::class.java)
            // The scanner must capture the expiry and CVV but not a postal code.
            scan.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true)
            scan.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true)
            scan.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false)
            // The scan result returns to the activity under requestCodeScanCard.
            activity.startActivityForResult(scan, activity.requestCodeScanCard)
        }
    }
}

class UnionPayClickListener(private val activity: ShuttleReservationPaymentActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.setPaymentMethod(PaymentMethod.UPACP)
    }
}

class WeChatPayClickListener(private val activity: ShuttleReservationPaymentActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.setPaymentMethod(PaymentMethod.WX)
    }
}

class CashClickListener(private val activity: ShuttleReservationPaymentActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.setPaymentMethod(PaymentMethod.CASH)
    }
}

/** Books the ticket, or pays the one booked already. */
class PaymentOkClickListener(private val activity: ShuttleReservationPaymentActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The OK button goes through the same static entry point as a retry from the failure
        // dialog.
        ShuttleReservationPaymentActivity.submitBookingFrom(activity)
    }
}

/** A failed payment: OK tries the booked ticket's payment again, cancel leaves the choice open. */
class PaymentDialogListener(private val activity: ShuttleReservationPaymentActivity, type: DialogType, message: String, ok: String,
                            cancel: String, closeAfterConfirm: Boolean, closeAfterCancel: Boolean)
    : AlertDialogHandler(type.alertType, message, ok, cancel, closeAfterConfirm, closeAfterCancel) {
    /**
     * confrim is the hook AlertDialogHandler runs on OK; it repeats the submission for the booked
     * ticket.
     */
    override fun confrim() {
        ShuttleReservationPaymentActivity.submitBookingFrom(activity)
    }
}

/** The server stored the scanned card: it becomes the customer's card, chosen for this payment. */
class CreditCardPaymentResponseHandler(private val activity: ShuttleReservationPaymentActivity) : JsonHttpResponseHandler() {
    override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject) {
        val card = Gson().fromJson(response.toString(), PaymentMethodModel::class.java)
        // Card type and last four go into shared preferences under these two keys; commit writes
        // synchronously before the view reads them.
        SharePreferencesUsage.getInstance().editor.putString("credit_card_last_four", card.card_last4)
                .putString("credit_card_type", card.card_type).commit()
        activity.updateCreditCardView()
        // Order matters: preferences first, then the card view, then the method choice.
        activity.setPaymentMethod(PaymentMethod.CREDITCARD)
    }

    override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
        Toast.makeText(activity, R.string.shuttle_booking_creditcard_error_general, Toast.LENGTH_SHORT).show()
    }
}

/** The booked ticket is paid next, with the chosen method. */
class BookingResponseHandler(private val activity: ShuttleReservationPaymentActivity) : JsonHttpResponseHandler() {
    override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject) {
        // The booked ticket is stored before payment starts, so payBookedTicket works on it.
        activity.setBookedTicket(Gson().fromJson(response.toString(), ShuttleTicketModel::class.java))
        activity.payBookedTicket()
    }

    override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
        errorResponse?.let { activity.okDialog(it.optString("message")) }
    }
}

/**
 * Alipay, UnionPay and WeChat Pay answer a charge for Ping++'s payment screen; cash and card are
 * paid, and the ticket is reloaded for the result. A refusal offers to try again.
 */
class PayBookedTicketResponseHandler(private val activity: ShuttleReservationPaymentActivity) : JsonHttpResponseHandler() {
    override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject) {
        val requestCode = when (activity.getPaymentMethod()) {
            PaymentMethod.ALIPAY -> activity.requestCodeAliPay
            PaymentMethod.UPACP -> activity.requestCodeUnionPay
            PaymentMethod.WX -> activity.requestCodeWeChatPay
            else -> return ShuttleReservationPaymentActivity.reloadTicketFrom(activity)
        }
        val intent = Intent()
        // The target is the package name plus ".wxapi.WXPayEntryActivity": package "a.b" gives
        // "a.b.wxapi.WXPayEntryActivity". Alipay, UnionPay and WeChat Pay all use this screen, and
        // only the request code tells them apart.
        intent.component = ComponentName(activity.packageName, activity.packageName + ".wxapi.WXPayEntryActivity")
        // The whole server reply goes in as the charge JSON string.
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", response.toString())
        activity.startActivityForResult(intent, requestCode)
    }

    override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
        // The reservation title string is the message; both close flags are true, so the dialog
        // closes on OK and on cancel.
        activity.showCommonDialog(activity, PaymentDialogListener(activity, DialogType.NEW_NOTITLE_OK_CANCEL,
                activity.getString(R.string.shuttle_nav_reservation_title), activity.getString(R.string.common_btn_ok),
                activity.getString(R.string.common_btn_cancel), true, true))
    }
}

class TicketLoadResponseHandler(private val activity: ShuttleReservationPaymentActivity) : JsonHttpResponseHandler() {
    override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject) {
        // The result screen gets the ticket as reloaded from the server.
        activity.openResultScreen(Gson().fromJson(response.toString(), ShuttleTicketModel::class.java))
    }

    override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
        // A failed reload shows only this toast; the result screen does not open.
        Toast.makeText(activity, R.string.common_msg_error_reload, Toast.LENGTH_SHORT).show()
    }
}
