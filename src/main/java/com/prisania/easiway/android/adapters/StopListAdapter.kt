package com.prisania.easiway.android.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.prisania.easiway.android.Models.ShuttleStopModel

/** The stops of the itinerary screen's list; its rows come with the shuttle booking. */
class StopListAdapter(private val context: Context) : BaseAdapter() {
    private val stops = ArrayList<ShuttleStopModel>()

    override fun getCount() = stops.size

    override fun getItem(position: Int) = stops[position]

    override fun getItemId(position: Int) = stops[position].id

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return convertView ?: View(context)
    }
}
