/*
 * Listeners and a response handler that drive the paged ticket list of ScheduleListActivity. Pull
 * to refresh calls loadTrips(true), and scrolling to the end calls loadTrips().
 * TripsResponseHandler takes a page reply and writes the adapter rows, reachedEnd, lastTripId and
 * loading back on the activity, then stops the refresh spinner. Tapping a row hands its ticket to
 * ShuttleDetailActivity.
 */
package com.prisania.easiway.android.Views

import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import com.google.gson.Gson
import com.loopj.android.http.JsonHttpResponseHandler
import com.prisania.easiway.android.Models.ShuttleTicketModel
import com.prisania.easiwaycommon.util.ApiConstants
import kotlinx.android.synthetic.main.activity_schedule_list.*
import org.apache.http.Header
import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

/** A pull to refresh starts the list over. */
class RefreshListener(private val activity: ScheduleListActivity) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        activity.loadTrips(true)
    }
}

/** A tapped ticket opens in the ticket detail. */
class ScheduleTripClickListener(private val activity: ScheduleListActivity) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val intent = Intent(activity.context, ShuttleDetailActivity::class.java)
        // The row item is cast to Serializable to go in the extra; an item that is not
        // Serializable throws ClassCastException here.
        intent.putExtra(ApiConstants.ApiKeys.ticketKey, parent.getItemAtPosition(position) as Serializable)
        activity.startActivity(intent)
    }
}

/** Reaching the last row loads the next page. */
class TripScrollListener(private val activity: ScheduleListActivity) : AbsListView.OnScrollListener {
    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // The last row is in view when first plus visible reaches the total: with first 5, visible
        // 6 and total 11, 11 >= 11 loads. A total of 0 never loads, and onScroll can fire many
        // times while the last row stays in view.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            activity.loadTrips()
        }
    }
}

/** A page of tickets: a reset one replaces the list; an empty one ends the paging. */
class TripsResponseHandler(private val activity: ScheduleListActivity, private val reset: Boolean) : JsonHttpResponseHandler() {
    override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONArray) {
        val tickets = Gson().fromJson(response.toString(), Array<ShuttleTicketModel>::class.java)
        // The clear comes before the empty check, so a refresh that returns nothing still empties
        // the list.
        if (reset) {
            activity.tripAdapter?.clear()
        }
        if (tickets.isEmpty()) {
            activity.reachedEnd = true
        } else {
            activity.tripAdapter?.addAll(tickets.asList())
            // The next page cursor is the last ticket's id as a string, or null when that id is
            // null.
            activity.lastTripId = tickets.last().id?.toString()
        }
        // Success and both failure overloads all end here, so the loading flag and the spinner are
        // reset whatever the reply.
        done()
    }

    override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
        done()
    }

    override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable?) {
        done()
    }

    private fun done() {
        activity.loading = false
        activity.refreshLayout.isRefreshing = false
    }
}
