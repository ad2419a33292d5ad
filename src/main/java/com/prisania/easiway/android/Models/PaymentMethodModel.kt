/*
 * Serializable pair of nullable strings describing a payment card.
 */
package com.prisania.easiway.android.Models

import java.io.Serializable

class PaymentMethodModel : Serializable {
    var card_last4: String? = null
    var card_type: String? = null
}
