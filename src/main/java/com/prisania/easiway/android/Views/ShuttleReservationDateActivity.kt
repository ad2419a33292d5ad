/*
 * Shows one week of dates and a wheel of departure times so the user can pick when to use the
 * shuttle ticket passed in the intent. The week starts on Sunday, and paging moves it seven days
 * at a time. Each day label is tagged with its full date for the day listener. Requesting times
 * for a date sends the ticket's from and to location ids to the server. Every list of times given
 * to setTimes resets the selection to its first entry and runs validateSelectedTime, which reports
 * through TimeSelectionCallback whether that time can be confirmed.
 */
package com.prisania.easiway.android.Views

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.prisania.easiway.android.CommonAPI.UIs.BaseActivity
import com.prisania.easiway.android.CommonAPI.network.ApiClient
import com.prisania.easiway.android.Models.ShuttleTicketModel
import com.prisania.easiway.android.Models.ShuttleTicketTimeModel
import com.prisania.easiway.android.R
import com.prisania.easiwaycommon.util.ApiConstants
import com.loopj.android.http.RequestParams
import com.wangjie.wheelview.WheelView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

class ShuttleReservationDateActivity : BaseActivity () {

    /**
     * Null until onCreate reads it from the intent extras, so anything that runs before that must
     * tolerate a null ticket.
     */
    private var ticket: ShuttleTicketModel? = null
    /**
     * Date as a "yyyy-MM-dd" string; showWeek compares it with each day's tag to mark that day
     * selected.
     */
    var selectedDate: String = ""
    var selectedTime: ShuttleTicketTimeModel? = null

    /**
     * Seven "yyyy-MM-dd" strings, Sunday first, for the week currently shown; shiftWeek rebuilds
     * it from its first entry.
     */
    private val dates = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the base activity sees the flag already cleared during its
        // own setup.
        isLoading = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shuttle_reservation_date)

        setupActionBar()
        setupDayViews()
        bindButtons()

        // Views are set up before the ticket is read, so the placeholder time chosen in
        // setupActionBar is validated while ticket is still null and validation returns at once.
        ticket = intent?.extras?.get(ApiConstants.ApiKeys.ticketKey()) as ShuttleTicketModel?
        ticket ?: run {
            Toast.makeText(context, R.string.api_error_data_not_found, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Round tickets show a validity notice, filled in only when valid_until is present.
        if ( ticket!!.isRound ) {
            val layout = findViewById(R.id.validUntilSection) as LinearLayout
            layout.visibility = View.VISIBLE

            val label = findViewById(R.id.noticeValidUntil) as TextView
            ticket!!.valid_until?.let {
                label.text = getString(R.string.shuttle_reservation_date_valid_until, it)
            }
        }
    }

    override fun setupActionBar() {
        // Set up action bar.
        setNavTitle(R.string.title_activity_shuttle_reservation_date)
        setupNavBar()
        setupViews()
        setNavRightIcon(R.drawable.btn_help)

        // A single placeholder entry whose Time is the "select date" text; validateSelectedTime
        // recognises that text and reports the time as not confirmable.
        setTimes(arrayOf(ShuttleTicketTimeModel().apply { Time = resources.getString(R.string.shuttle_select_date) }))
    }

    fun setupDayViews() {
        val calendar = Calendar.getInstance()
        // The week is worked out in GMT+8, and the formatter uses the same zone, so the date
        // strings follow that zone whatever the device zone is.
        calendar.timeZone = TimeZone.getTimeZone("GMT+8:00")
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd")
        dateFormatter.timeZone = calendar.timeZone

        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so on a Wednesday (4) this steps back 3
        // days to Sunday.
        val daysPast = calendar.get(GregorianCalendar.DAY_OF_WEEK) - 1
        calendar.add(Calendar.DATE, -daysPast)

        for (i in 0..6) {
            dates.add(dateFormatter.format(calendar.time))
            calendar.add(Calendar.DATE, 1)
        }

        // Day views are looked up by the resource names dayText0 to dayText6, so the layout must
        // define all seven ids.
        for (i in 0..6) {
            (findViewById(resources.getIdentifier("dayText$i", "id", packageName)) as TextView).setOnClickListener(
                    DayClickListener(this)
            )
        }

        showWeek(dates)
    }

    fun resetDayViews() {
        for (i in 0..6) {
            (findViewById(resources.getIdentifier("dayText$i", "id", packageName)) as TextView).apply {
                setTextColor(resources.getColor(R.color.easiWayNavyBlue))
                isSelected = false
            }
        }
    }

    fun requestTimes(date: String) {
        val params = RequestParams()
        params.put(ApiConstants.ApiKeys.dateParam(), date)
        params.put(ApiConstants.ApiKeys.fromLocationParam(), ticket!!.fromLocation!!.id)
        params.put(ApiConstants.ApiKeys.toLocationParam(), ticket!!.toLocation!!.id)
        // The bus flag is the inverse of isVan, so van tickets send false.
        params.put(ApiConstants.ApiKeys.busParam(), !ticket!!.isVan)

        ApiClient.getInstance().request(context, ApiConstants.ApiKeys.stopsPath() + "/" + ApiConstants.ApiKeys.timesPath(), params, TimesResponseHandler(this), false)
    }

    fun setTimes(times: Array<ShuttleTicketTimeModel>) {
        val wheelView: WheelView = findViewById(R.id.timesWheelView) as WheelView
        // Offset 1 leaves one padding row around the centred item on the wheel.
        wheelView.offset = 1
        wheelView.items = times.map {
            it.Time
        }

        // Indexes the first entry without a check, so an empty array throws here.
        selectedTime = times[0]

        validateSelectedTime()

        (findViewById(R.id.timesWheelView) as WheelView).onWheelViewListener = TimesWheelListener(this, times)
    }

    fun validateSelectedTime() {
        val dateCallback = DateLoadCallback(this)
        val validateCallback = TimeSelectionCallback(this)
        if ( ticket == null || selectedTime == null ) { return }

        // The placeholder time can never be confirmed.
        if ( selectedTime!!.Time == resources.getString(R.string.shuttle_select_date) ) {
            validateCallback.onTimeChecked(false)
        }
        else if ( selectedTime!!.BcId == null ) {
            validateCallback.onTimeChecked(true)
        }
        else {
            val params = RequestParams()
            params.put(ApiConstants.ApiKeys.bcIdParam(), selectedTime!!.BcId)
            ApiClient.getInstance().request(context, ApiConstants.ApiKeys.bcPath() + "/" + ApiConstants.ApiKeys.bcCheckPath(), params,
                    TicketTimesResponseHandler(selectedTime!!, ticket!!, dateCallback, validateCallback), false)
            // Confirmation is reported as false straight away. The check's result goes to
            // TicketTimesResponseHandler along with both callbacks.
            validateCallback.onTimeChecked(false)
        }
    }

    fun showWeek(dates: List<String>) {
        resetDayViews()

        for (i in 0..6) {
            (findViewById(resources.getIdentifier("dayText$i", "id", packageName)) as TextView).apply {
                // Characters 8 and 9 of "yyyy-MM-dd" are the two-digit day of the month.
                text = dates[i].slice(8..9)
                tag = dates[i]

                if ( dates[i] == selectedDate) {
                    isSelected = true
                }
            }
        }

        // The month label comes from the first day only, so a week that spans two months shows the
        // earlier month.
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd")
        val date = dateFormatter.parse(dates[0])
        val monthFormatter = SimpleDateFormat("MMMM")
        (findViewById(R.id.monthText) as TextView).text = monthFormatter.format(date)
    }

    fun bindButtons() {
        (findViewById(R.id.confirmDateBtn) as Button).setOnClickListener(ConfirmDateListener(this))
        (findViewById(R.id.btnNextWeek) as RelativeLayout).setOnClickListener(NextWeekListener(this))
        (findViewById(R.id.btnPrevWeek) as RelativeLayout).setOnClickListener(PrevWeekListener(this))
    }

    fun shiftWeek(forward: Boolean) {
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd")

        // Parses and formats in the device's default zone. Both steps use the same zone, so the
        // seven strings stay consecutive calendar days.
        val date = dateFormatter.parse(dates[0])
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.DATE, if ( forward ) 7 else -7)

        dates.clear()
        for (i in 0..6) {
            dates.add(dateFormatter.format(calendar.time))
            calendar.add(Calendar.DATE, 1)
        }

        showWeek(dates)
    }
}
