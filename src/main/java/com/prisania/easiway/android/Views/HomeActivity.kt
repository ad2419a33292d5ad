/*
 * Builds the home screen: the toolbar (its status bar colour picked from the hour in GMT+8), a
 * banner slider filled from the enabled-banners request, and buttons that open the shuttle,
 * chauffeur and schedule screens. On a launch marked "first" with no signed-in user, loading the
 * last trip is posted to run three seconds later. Each resume first handles any push message
 * carried in the intent extras. The companion object reaches private members from outside. Its
 * setBannerPaused sets a flag that later resumes check, and the first resume after onCreate skips
 * that check.
 */
package com.prisania.easiway.android.Views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.baidu.autoupdatesdk.BDAutoUpdateSDK
import com.prisania.easiway.android.AppConfig
import com.prisania.easiway.android.CommonAPI.UIs.BaseActivity
import com.prisania.easiway.android.CommonAPI.UIs.ViewState
import com.prisania.easiway.android.CommonAPI.network.ApiClient
import com.prisania.easiway.android.CustomerApp.View.ReservationActivityCustomer
import com.prisania.easiway.android.R
import com.prisania.easiwaycommon.util.PushMessageHandler
import com.loopj.android.http.RequestParams
import config.BuildMode
import kotlinx.android.synthetic.main.activity_home.*
import java.util.Calendar
import java.util.TimeZone

class HomeActivity : BaseActivity() {
    /**
     * Stays true until the first onResume, so the resume that follows onCreate returns before
     * looking at bannerPaused.
     */
    private var firstResume = true
    /**
     * Only set through the companion setBannerPaused, which the booked-trip button calls before it
     * opens the schedule list.
     */
    private var bannerPaused = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // The shuttle button is only shown outside release builds
        if (AppConfig.buildMode != BuildMode.Release) {
            homeShuttleBtn.visibility = View.VISIBLE
        }

        configureToolbar()
        loadBanners()
        setupClickListeners()

        val user = customerApplication?.user

        // First launch without a user: load the last trip after a short delay
        val isFirst = this.intent?.getStringExtra("isFirst")
        // Both conditions must hold. A signed-in user, or an extra with any value other than
        // "first", skips the delayed load.
        if (user == null && isFirst == "first") {
            // A Handler built with no looper uses the main thread's looper, so the callback runs
            // on the UI thread 3000 ms after onCreate.
            Handler().postDelayed({
                HomeActivity.loadLastTripCallback(this@HomeActivity)
            }, 3000)
        }

        bannerSlider.setDuration(5000)

        bannerSlider.b()

        try {
            // Any exception from the silent update check is printed and swallowed, so the rest of
            // onCreate still runs.
            BDAutoUpdateSDK.silenceUpdateAction(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Handler().postDelayed({
            bannerSlider.a()
        }, 5000)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the first, because it comes before the firstResume early
        // return.
        handleMessageData()

        if (firstResume) {
            firstResume = false
            return
        }

        // Example: the booked-trip button sets the flag. On returning from ScheduleListActivity,
        // firstResume is already false, so this branch runs.
        if (bannerPaused) {
            bannerSlider.a()
        }
    }

    override fun onStop() {
        bannerSlider.b()
        super.onStop()
    }

    // API: get the banners list
    fun loadBanners() {
        val params = RequestParams()

        // GET: banners/enabled
        ApiClient.getInstance().get(context, "banners/enabled", params, BannerResponseHandler(this))
    }

    override fun configureToolbar() {
        this.setLeftButtonState(ViewState.SHOW)
        this.setRightButtonState(ViewState.HIDE)
        this.setSubtitleState(ViewState.HIDE)
        this.setSearchState(ViewState.HIDE)
        this.setLeftButtonIcon(R.drawable.ic_hamburger)
        this.setRightButtonIcon(R.drawable.ic_magnify)
        this.setNavBarIcon(0)

        val calendar = Calendar.getInstance()
        // The hour is read in GMT+8 whatever the device zone is. At 18:59 there the hour is 18 and
        // the day colour is used. At 19:00 it is 19 and the night branch runs.
        calendar.timeZone = TimeZone.getTimeZone("GMT+8:00")
        val hour = calendar.get(Calendar.HOUR_OF_DAY)

        // Day and night colors, based on the hour in GMT+8
        if (hour in 6..18) {
            this.setStatusBarColor(R.color.colorPrimaryDark)
        } else {
            // At night the dim view is tinted as well, not only the status bar.
            dim.setBackgroundColor(this.resources.getColor(R.color.toolbarGradientDark))
            this.setStatusBarColor(R.color.toolbarGradientDark)
        }
    }

    override fun onNavBarLeftBtnPressed(view: View) {
        navigateTo(context, Intent())
        finishScreen()
    }

    fun setupClickListeners() {
        homeShuttleBtn.setOnClickListener {
            startActivity(Intent(this, ShuttleReservationActivity::class.java))
        }
        homeChauffeurBtn.setOnClickListener {
            startActivity(Intent(this, ReservationActivityCustomer::class.java))
        }
        homeBookedTripBtn.setOnClickListener {
            // The flag is set before the schedule screen starts, so it is already true when this
            // activity resumes afterwards.
            HomeActivity.setBannerPaused(this@HomeActivity, true)
            startActivity(Intent(this, ScheduleListActivity::class.java))
        }
    }

    private fun loadLastTrip() {
        // GET: users/my/last_trip; an unrated finished trip opens its result to be rated
        requestLastTrip()
    }

    // NOTE: get the extras from a push message and tries to handle it
    fun handleMessageData() {
        // Nothing happens when there are no extras or no "messageData" string.
        intent?.extras?.let {
            it.getString("messageData")?.let {
                try {
                    PushMessageHandler.handle(applicationContext, it)
                    // The extra is removed only after handle returns normally, so later resumes do
                    // not handle the same message again. If handle throws, the extra stays and is
                    // tried again on the next resume.
                    intent?.removeExtra("messageData")
                } catch(e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        fun handleIntent(activity: HomeActivity, context: Context, intent: Intent) {
            activity.handleIntent(context, intent)
        }

        /**
         * Lets the delayed runnable in onCreate call the private loadLastTrip.
         */
        fun loadLastTripCallback(activity: HomeActivity) {
            activity.loadLastTrip()
        }

        fun setBannerPaused(activity: HomeActivity, value: Boolean) {
            activity.bannerPaused = value
        }
    }

    private fun handleIntent(context: Context, intent: Intent) {}
}
