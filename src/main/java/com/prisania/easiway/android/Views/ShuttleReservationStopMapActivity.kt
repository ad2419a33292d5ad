/*
 * Shows a single shuttle stop on a Baidu map with its name and address. It also offers a button
 * whose listener depends on a select-mode flag from the intent. The map SDK is initialized before
 * the layout is set, the stop is read from the intent, and the MapView is told about the
 * activity's resume, pause and destroy events. Listener objects read the stop back through the
 * companion getStop.
 */
package com.prisania.easiway.android.Views

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.prisania.easiway.android.CommonAPI.UIs.BaseActivity
import com.prisania.easiway.android.Models.ShuttleStopModel
import com.prisania.easiway.android.R
import com.prisania.easiwaycommon.util.ApiConstants.ApiKeys

class ShuttleReservationStopMapActivity : BaseActivity() {
    private var stop: ShuttleStopModel? = null
    private var selectMode = false

    companion object {
        // to access from inner class
        fun getStop(activity: ShuttleReservationStopMapActivity): ShuttleStopModel? {
            return activity.stop
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialization comes before setContentView so that the SDK is ready when the MapView in
        // the layout is created.
        SDKInitializer.initialize(applicationContext)
        setContentView(R.layout.activity_shuttle_reservation_stop_map)

        initActionBar()

        stop = try {
            intent.extras!!.get(ApiKeys.stopKey()) as ShuttleStopModel
        } catch (e: Exception) {
            e.printStackTrace()

            null
        }

        // finish() does not stop the rest of onCreate. With a null stop, bindStopDetails does
        // nothing, but the select button is still bound.
        if (stop == null) {
            Toast.makeText(context, R.string.common_msg_error_reload, Toast.LENGTH_SHORT).show()
            finish()
        }

        // A missing key or a missing bundle yields false, so the non-select listener is attached.
        selectMode = intent.extras?.getBoolean(ApiKeys.selectModeKey()) ?: false

        bindStopDetails()
        bindSelectButton()
    }

    override fun initActionBar() {
        setActionBarTitle(R.string.shuttle_stop_map_title)
        enableBackButton()
        applyActionBarStyle()
    }

    fun bindStopDetails() {
        stop?.let { s ->
            findViewById<TextView>(R.id.stopNameView).text = s.preferredName
            findViewById<TextView>(R.id.stopAddressView).text = s.address?.getPreferredString() ?: ""

            // Places one car marker at the stop's coordinates. The map is then centered on that
            // point and zoomed to level 16, using two separate status updates.
            val position = LatLng(s.latitude, s.longitude)
            val options: MarkerOptions = MarkerOptions().position(position)
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_car))

            findViewById<MapView>(R.id.baiduMapView).map.addOverlay(options)
            findViewById<MapView>(R.id.baiduMapView).map.setMapStatus(MapStatusUpdateFactory.newLatLng(position))
            findViewById<MapView>(R.id.baiduMapView).map.setMapStatus(MapStatusUpdateFactory.zoomTo(16f))

            // In select mode the button reads OK instead of its layout text.
            if (selectMode) {
                findViewById<Button>(R.id.shuttleStopSelectBtn).text = resources.getString(R.string.common_btn_ok)
            }
        }
    }

    fun bindSelectButton() {
        if (selectMode) {
            findViewById<Button>(R.id.shuttleStopSelectBtn).setOnClickListener(StopSelectOkClickListener(this))
        } else {
            findViewById<Button>(R.id.shuttleStopSelectBtn).setOnClickListener(StopSelectClickListener(this))
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // A NullPointerException here is caught and printed, so the activity's teardown continues.
        try {
            findViewById<MapView>(R.id.baiduMapView).onDestroy()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.baiduMapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.baiduMapView).onPause()
    }
}
