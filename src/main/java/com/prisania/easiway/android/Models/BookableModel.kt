/*
 * Holds one booking's identifiers, status, booking time and start and end locations as nullable,
 * serializable fields.
 */
package com.prisania.easiway.android.Models

import java.io.Serializable
import java.util.Date

class BookableModel : Serializable {
    var id: Int? = null
    var _model_name: String? = null
    var status: Int? = null
    var booked_at: Date? = null
    var order_number: String? = null
    var fromLocation: CommonLocationModel? = null
    var toLocation: CommonLocationModel? = null
}
