package com.prisania.easiway.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.prisania.easiway.android.Models.ShuttleStopModel
import com.prisania.easiway.android.R
import com.prisania.easiway.android.Views.ShuttleReservationItineraryActivity

/**
 * The stops of the itinerary screen's list, those the search text matches: a tapped row picks its
 * stop, its map button shows it on the map. context is the itinerary screen.
 */
class StopListAdapter(private val context: Context) : BaseAdapter() {
    private var allStops = emptyArray<ShuttleStopModel>()
    private val stops = ArrayList<ShuttleStopModel>()
    private var search = ""

    fun setStops(list: Array<ShuttleStopModel>) {
        allStops = list
        filter(search)
    }

    /** Matches any language of the name, or the address, ignoring case. */
    fun filter(text: String) {
        search = text.trim()
        stops.clear()
        stops.addAll(allStops.filter { s ->
            listOf(s.name_en, s.name_zh_hans, s.name_zh_hant, s.address?.en, s.address?.zh_hans, s.address?.zh_hant)
                    .any { it?.contains(search, true) ?: false }
        })
        notifyDataSetChanged()
    }

    override fun getCount() = stops.size

    override fun getItem(position: Int) = stops[position]

    override fun getItemId(position: Int) = stops[position].id

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val row = convertView ?: LayoutInflater.from(context).inflate(R.layout.row_shuttle_stop, parent, false)
        val stop = stops[position]
        val screen = context as ShuttleReservationItineraryActivity
        row.findViewById<TextView>(R.id.stopName).text = stop.preferredName
        row.findViewById<TextView>(R.id.stopAddress).text = stop.address?.getPreferredString() ?: ""
        row.setOnClickListener { screen.selectStop(stop) }
        row.findViewById<View>(R.id.stopMapBtn).setOnClickListener { screen.openStopMap(stop) }
        return row
    }
}
