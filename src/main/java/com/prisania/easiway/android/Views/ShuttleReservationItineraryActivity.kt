/*
 * Lets the user pick a boarding stop and then a destination stop, returning both to the caller as
 * RESULT_OK extras. Stops come from city lists loaded from the server, a search field, or a
 * stop-map activity whose result comes back through onActivityResult. selectStop is the single
 * entry point. While fromStop is null it loads details for the chosen stop, and showSelectedStop
 * later records that stop as fromStop. Once fromStop is set, the next stop chosen becomes toStop
 * and the activity finishes.
 */
package com.prisania.easiway.android.Views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.prisania.easiway.android.CommonAPI.UIs.BaseActivity
import com.prisania.easiway.android.CommonAPI.network.ApiClient
import com.prisania.easiway.android.Models.ShuttleStopModel
import com.prisania.easiway.android.R
import com.prisania.easiway.android.adapters.StopListAdapter
import com.prisania.easiwaycommon.util.ApiConstants
import com.loopj.android.http.RequestParams

class ShuttleReservationItineraryActivity : BaseActivity() {
    var fromStop: ShuttleStopModel? = null
    private var toStop: ShuttleStopModel? = null
    var stopAdapter: StopListAdapter? = null
    val hongKongCity = ApiConstants.ApiKeys.hongKongCity()
    val shenzhenCity = ApiConstants.ApiKeys.shenzhenCity()
    /**
     * Request code used when opening the map before a boarding stop exists; requestChangeStop is
     * used after one is set.
     */
    private val requestSelectStop = 100
    private val requestChangeStop = 101

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shuttle_reservation_itinerary)

        setupActionBar()
        setupListeners()

        // A boarding stop passed by the caller clears both stops and enters the same flow as a
        // stop picked on this screen.
        val paramStop = intent?.extras?.get(ApiConstants.ApiKeys.fromStopKey()) as ShuttleStopModel?
        if ( paramStop != null ) {
            fromStop = null
            toStop = null
            selectStop(paramStop)
        }
    }

    override fun setupActionBar() {
        // Set up action bar.
        setNavTitle(R.string.title_activity_shuttle_reservation_itinerary)
        setupNavBar()
        setupViews()
        setNavRightIcon(R.drawable.btn_help)
    }

    fun clearSearch() {
        findViewById<EditText>(R.id.searchItineraryEdit).let {
            it.text.clear()

            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hiding the keyboard needs the window token of the field that holds focus.
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    fun setupListeners() {
        stopAdapter = StopListAdapter(context)
        (findViewById(R.id.stopList) as ListView).adapter = stopAdapter
        (findViewById(R.id.searchItineraryEdit) as EditText).addTextChangedListener(StopSearchTextWatcher(this))
        (findViewById(R.id.findHongKongBtn) as Button).setOnClickListener(HongKongButtonListener(this))
        (findViewById(R.id.findShenzhenBtn) as Button).setOnClickListener(ShenzhenButtonListener(this))

        // One clear-search listener is shared by both city cancel buttons and the from-location
        // cancel box.
        val clearListener = ClearSearchListener(this)
        for (cancel in arrayOf(findViewById(R.id.cancelHongKongBtn) as TextView,
                findViewById(R.id.cancelShenzhenBtn) as TextView)) {
            cancel.setOnClickListener(CancelStopListener(this, clearListener))
        }

        (findViewById(R.id.cancelFromLocation) as RelativeLayout).setOnClickListener(
                CancelFromLocationListener(this, clearListener))
    }

    fun showSelectedStop(stop: ShuttleStopModel) {
        // This is where the boarding stop is actually stored. The city buttons and their cancel
        // buttons are hidden so the user cannot browse the cities again.
        fromStop = stop
        (findViewById(R.id.findHongKongBtn) as Button).visibility = View.GONE
        (findViewById(R.id.findShenzhenBtn) as Button).visibility = View.GONE
        (findViewById(R.id.cancelHongKongBtn) as TextView).visibility = View.GONE
        (findViewById(R.id.cancelShenzhenBtn) as TextView).visibility = View.GONE

        (findViewById(R.id.fromLocationName) as TextView).text = stop.preferredName
        (findViewById(R.id.fromLocationAddress) as TextView).text = stop.address?.getPreferredString()
        (findViewById(R.id.cancelFromLocationBox) as LinearLayout).visibility = View.VISIBLE
        (findViewById(R.id.boardingPointLabel) as TextView).text = resources.getString(R.string.line_detail_boarding_point)
    }

    fun loadStopDetail(fromStop: ShuttleStopModel) {
        val params = RequestParams()
        ApiClient.getInstance().request(context, ApiConstants.ApiKeys.stopsPath() + "/" + fromStop.id + "/" + ApiConstants.ApiKeys.stopDetailPath(), params,
                StopDetailResponseHandler(this, fromStop))
    }

    fun loadStopsByCity(city: String) {
        val params = RequestParams()
        // Only the two known city values trigger a request; any other value is ignored without
        // feedback.
        if (arrayOf(hongKongCity, shenzhenCity).contains(city)) {
            params.put(ApiConstants.ApiKeys.cityParam(), city)
            ApiClient.getInstance().request(context, ApiConstants.ApiKeys.stopsPath(), params, StopsByCityResponseHandler(this, city))
        }
    }

    fun selectStop(stop: ShuttleStopModel) {
        // The first stop chosen is treated as the boarding stop and only loads its details.
        // fromStop stays null until showSelectedStop sets it.
        if (fromStop == null) {
            loadStopDetail(stop)
        } else {
            // A second stop completes the itinerary and returns at once.
            toStop = stop
            returnResult()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both request codes are handled the same way. A result without a ShuttleStopModel under
        // stopKey is ignored.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == requestSelectStop) {
                val selectedStop = data?.extras?.get(ApiConstants.ApiKeys.stopKey()) as? ShuttleStopModel ?: return
                selectStop(selectedStop)
            }

            if (requestCode == requestChangeStop) {
                val selectedStop = data?.extras?.get(ApiConstants.ApiKeys.stopKey()) as? ShuttleStopModel ?: return
                selectStop(selectedStop)
            }
        }
    }

    fun returnResult() {
        val intent = Intent()
        intent.putExtra(ApiConstants.ApiKeys.fromStopKey(), fromStop)
        intent.putExtra(ApiConstants.ApiKeys.toStopKey(), toStop)
        // The caller receives both stops; fromStop can be null if a stop was returned before
        // showSelectedStop ran.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onNavBarLeftBtnPressed(view: View?) {
        super.onNavBarLeftBtnPressed(view)
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Runs after the back action so the closing animation is applied to this activity's exit.
        closeTransition()
    }

    fun openStopMap(stop: ShuttleStopModel) {
        val intent = Intent(context, ShuttleReservationStopMapActivity::class.java)
        intent.putExtra(ApiConstants.ApiKeys.stopKey(), stop)
        // The request code records whether the map was opened to choose the boarding stop or the
        // destination.
        if (fromStop == null) {
            startActivityForResult(intent, requestSelectStop)
        } else {
            startActivityForResult(intent, requestChangeStop)
        }

        closeTransition()
    }
}
