/*
 * Time slot held as separate date and time strings, which parsedDate joins into a UTC+8 instant.
 */
package com.prisania.easiway.android.Models

import com.prisania.easiwaycommon.util.DateParser

import java.io.Serializable

class ShuttleTicketTimeModel : Serializable {
    var Date: String = ""
    var Time: String = ""
    var BcId: String? = null
    var CanBeSold: Int? = null

    var avail: Int? = null

    /**
     * The Date field shadows java.util.Date, so the return type is qualified; a Time of "09:30"
     * becomes "09:30:00+08:00".
     */
    fun parsedDate(): java.util.Date {
        return DateParser.parseIso8601("${Date}T${Time}:00+08:00")
    }
}
