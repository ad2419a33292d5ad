/*
 * Serializable ticket carrying a booking in progress: the chosen stops, count, round and van
 * choices, and the bus and van options with their prices. The availability and round checks read
 * those options and treat a missing option as false. getPriceText prefers the paid amount once
 * both it and its currency are set; otherwise it multiplies the selected option's price by count.
 */
package com.prisania.easiway.android.Models

import java.io.Serializable
import java.util.Date

class ShuttleTicketModel : Serializable {
    var id: Int? = null
    var booked_at: Date? = null
    var Company: CompanyModel? = null
    var toLocation: ShuttleStopModel? = null
    var fromLocation: ShuttleStopModel? = null
    var payment_method: String? = null
    var provider_order_number: String? = null
    var pay_currency: String? = null
    var pay_amount: Int? = null

    var valid_until: String? = null
    var fare: Int? = null

    /*------- Booking Info -------*/
    var count: Int = 1
    var isRound: Boolean = false
    var isVan: Boolean = false
    var bcid: String? = null
    var lineId: Double? = null
    /*------- Booking Info -------*/

    var bus: ShuttleOptionModel? = null
    var van: ShuttleOptionModel? = null

    var is_bus: Boolean = true

    fun hasVan(): Boolean {
        return van?.available ?: false
    }

    fun hasBus(): Boolean {
        return bus?.available ?: false
    }

    fun hasVanRoundOption(): Boolean {
        return (van?.available ?: false) && (van?.round_support ?: false)
    }
    fun hasBusRoundOption(): Boolean {
        return (bus?.available ?: false) && (bus?.round_support ?: false)
    }

    fun itinerarySelected(): Boolean {
        return (fromLocation != null && toLocation != null)
    }

    /**
     * Example: unpaid, isVan false, bus price 30 in RMB and count 2 gives "¥ 60"; a missing bus
     * option shows "-" with no mark.
     */
    fun getPriceText(): String {
        return if (pay_amount != null && pay_currency != null) {
            "${currencyMark()}${pay_amount}"
        } else {
            // Display price from options
            if (isVan) {
                "${van?.currencyMark() ?: ""}${van?.price?.let { it * count } ?: "-"}"
            } else {
                "${bus?.currencyMark() ?: ""}${bus?.price?.let { it * count } ?: "-"}"
            }
        }
    }

    /**
     * Same code-to-symbol mapping as ShuttleOptionModel, applied here to pay_currency.
     */
    fun currencyMark(): String {
        if (pay_currency == null)
            return ""

        when (pay_currency)
        {
            "USD" -> return "$ "
            "RMB" -> return "¥ "
            "HKD" -> return "HK$ "
        }

        return "¥ "
    }
}
