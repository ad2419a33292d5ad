package com.prisania.easiway.android.Views

import android.view.View
import com.loopj.android.http.JsonHttpResponseHandler
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler
import com.prisania.easiway.android.CommonAPI.Utils.DialogType

// The payment screen's methods, listeners and answers; what they do comes with the shuttle
// booking.

/** The lower-cased names are the payment types the server takes. */
enum class PaymentMethod {
    None, ALIPAY, CREDITCARD, UPACP, WX, CASH
}

class AliPayClickListener(private val activity: ShuttleReservationPaymentActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}

class CreditCardClickListener(private val activity: ShuttleReservationPaymentActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}

class UnionPayClickListener(private val activity: ShuttleReservationPaymentActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}

class WeChatPayClickListener(private val activity: ShuttleReservationPaymentActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}

class CashClickListener(private val activity: ShuttleReservationPaymentActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}

class PaymentOkClickListener(private val activity: ShuttleReservationPaymentActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}

class PaymentDialogListener(private val activity: ShuttleReservationPaymentActivity, type: DialogType, message: String, ok: String,
                            cancel: String, closeAfterConfirm: Boolean, closeAfterCancel: Boolean)
    : AlertDialogHandler(type.alertType, message, ok, cancel, closeAfterConfirm, closeAfterCancel)

class CreditCardPaymentResponseHandler(private val activity: ShuttleReservationPaymentActivity) : JsonHttpResponseHandler()

class BookingResponseHandler(private val activity: ShuttleReservationPaymentActivity) : JsonHttpResponseHandler()

class PayBookedTicketResponseHandler(private val activity: ShuttleReservationPaymentActivity) : JsonHttpResponseHandler()

class TicketLoadResponseHandler(private val activity: ShuttleReservationPaymentActivity) : JsonHttpResponseHandler()
