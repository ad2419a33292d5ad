/*
 * Availability, price and round-trip support of one shuttle vehicle option, plus a currency symbol
 * prefix for display.
 */
package com.prisania.easiway.android.Models

import java.io.Serializable

class ShuttleOptionModel : Serializable {
    var available: Boolean? = null
    var price: Int? = null
    var currency: String? = null
    var round_support: Boolean = false

    /**
     * Only null gives the empty string; any unlisted code, such as "EUR", falls through to "¥ ".
     */
    fun currencyMark(): String {
        if (currency == null)
            return ""

        when (currency)
        {
            "USD" -> return "$ "
            "RMB" -> return "¥ "
            "HKD" -> return "HK$ "
        }

        return "¥ "
    }
}
