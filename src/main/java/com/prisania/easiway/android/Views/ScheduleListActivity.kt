/*
 * Shows the user's trips in a list that loads page by page, using the id of the last loaded trip
 * as the cursor for the next request. The loading flag blocks a second request while one is
 * pending, and reachedEnd stops further pages. Every resume reloads from the first page. The
 * refresh, item-click and scroll listeners and the response handler are separate classes that
 * receive this activity, and its public vars are open to them.
 */
package com.prisania.easiway.android.Views

import android.os.Bundle
import com.prisania.easiway.android.CommonAPI.UIs.BaseActivity
import com.prisania.easiway.android.CommonAPI.network.ApiClient
import com.prisania.easiway.android.R
import com.prisania.easiway.android.adapters.TripAdapter
import com.prisania.easiwaycommon.util.ApiConstants
import com.loopj.android.http.RequestParams
import kotlinx.android.synthetic.main.activity_schedule_list.*

class ScheduleListActivity: BaseActivity() {
    // Sent as the cursor. It is null for the first page.
    var lastTripId: String? = null
    var reachedEnd = false
    // Only ever set to true in this class. While it is true, every loadTrips call returns at once.
    var loading = false

    var tripAdapter: TripAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule_list)

        configureToolbar()
        setupList()

        refreshLayout.setOnRefreshListener (RefreshListener(this@ScheduleListActivity))
    }

    override fun onResume() {
        super.onResume()

        // Runs on the first resume too, so the initial page is loaded here rather than in
        // onCreate.
        loadTrips(true)
    }

    override fun configureToolbar() {
        this.setToolbarTitle(R.string.schedule)
        this.setLeftButton()
        this.setRightButton()
        this.setNavBarIcon(R.drawable.ic_arrow_back)
    }

    fun setupList() {
        tripAdapter = TripAdapter(context)

        scheduleListView.adapter = tripAdapter
        scheduleListView.setOnItemClickListener (ScheduleTripClickListener(this@ScheduleListActivity))
        scheduleListView.setOnScrollListener (TripScrollListener(this@ScheduleListActivity))
    }

    // API: get trips list
    fun loadTrips(reset: Boolean = false) {
        // This check comes before the reset. A reset requested while a page is pending, for
        // example a resume during a scroll load, is dropped entirely and the cursor is left as it
        // was.
        if (loading) {
            return
        }

        // NOTE: If it is reset, then this should be the first page
        if (reset) {
            lastTripId = null
            reachedEnd = false
        }

        // Right after a reset this is false, so a reset request always reaches the network when
        // nothing is loading.
        if (reachedEnd) {
            return
        }

        loading = true

        val params = RequestParams()
        params.put(ApiConstants.ApiKeys.lastTripIdKey, lastTripId)

        // The reset flag is passed along with the activity to the response handler.
        ApiClient.getInstance().get(context, "${ApiConstants.ApiKeys.apiBase}/${ApiConstants.ApiKeys.tripsSegment}/${ApiConstants.ApiKeys.tripsSuffix}", params, TripsResponseHandler(this@ScheduleListActivity, reset))
    }
}
