/*
 * Keeps the ticket list that its owner fills through clear and addAll, and renders each ticket
 * into a row_shuttle_ticket row. Both changes call notifyDataSetChanged, so the list redraws at
 * once.
 */
package com.prisania.easiway.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.prisania.easiway.android.Models.ShuttleTicketModel
import com.prisania.easiway.android.R
import com.prisania.easiwaycommon.util.ApiConstants
import com.prisania.easiwaycommon.util.format

/** The customer's booked tickets, one row each: the stops, the departure and the order number. */
class TripAdapter(private val context: Context) : BaseAdapter() {
    private val tickets = ArrayList<ShuttleTicketModel>()

    fun clear() {
        tickets.clear()
        notifyDataSetChanged()
    }

    fun addAll(more: List<ShuttleTicketModel>) {
        tickets.addAll(more)
        notifyDataSetChanged()
    }

    override fun getCount() = tickets.size

    override fun getItem(position: Int) = tickets[position]

    /**
     * A ticket with no id gets item id 0, so several such tickets share that id.
     */
    override fun getItemId(position: Int) = (tickets[position].id ?: 0).toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is fully rebound, because every text below is set on each call.
        val row = convertView ?: LayoutInflater.from(context).inflate(R.layout.row_shuttle_ticket, parent, false)
        val ticket = tickets[position]
        // A missing stop leaves its side empty, e.g. " → " when neither stop is known.
        row.findViewById<TextView>(R.id.tripStops).text = "${ticket.fromLocation?.preferredName ?: ""} → ${ticket.toLocation?.preferredName ?: ""}"
        // The time is shown in GMT+8 with dateFormat; a ticket with no booking time shows an empty
        // field.
        row.findViewById<TextView>(R.id.tripBookedAt).text = ticket.booked_at?.format(ApiConstants.ApiKeys.dateFormat) ?: ""
        row.findViewById<TextView>(R.id.tripOrderNumber).text = ticket.provider_order_number ?: ""
        return row
    }
}
