/*
 * Shows one day of a driver's schedules in a list that loads more pages as the user scrolls.
 * onCreate sets up the nav bar, which picks the day, then wires the list and the swipe refresh and
 * asks for the first page. loadSchedules asks the "drivers/my/schedules" endpoint for page `page`
 * of targetDate, and insertData turns each returned row into a ScheduleDriverEntity in the
 * adapter. page, nextPage, loading and targetDate are shared by the scroll listener, the day
 * arrows, the swipe refresh and the response handler. The arrows and the refresh reset page and
 * nextPage before reloading, so the answer for page 0 replaces the list.
 */
package com.prisania.easiway.android.DriverApp.View;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.UIs.ScheduleActivity;
import com.prisania.easiway.android.CommonAPI.UIs.TimeManager;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CustomerApp.EntityAdapter.ScheduleDriverEntity;
import com.prisania.easiway.android.CustomerApp.EntityAdapter.ScheduleDriverEntityView;
import com.prisania.easiway.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleActivityDriver extends ScheduleActivity implements SwipeRefreshLayout.OnRefreshListener {
    private String TAG = "ScheduleActivityDriver";

    private ListView listView;
    private ScheduleDriverEntityAdapter scheduleDriverEntityAdapter;
    private Date targetDate;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Index of the next page to ask for. It goes up only when a page comes back with rows, and
     * while it is 0 the next answer replaces the list instead of adding to it.
     */
    private int page = 0;
    /**
     * Becomes false once the server returns an empty page. onRefresh and the day arrows set it back
     * to true.
     */
    private boolean nextPage = true;
    /** True while a page is asked for, so scrolling asks for it only once. */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so userType already reads DRIVER while the base class's
        // onCreate runs.
        userType = CommonActivity.USER_TYPE.DRIVER;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_schedule_activity);
        mContext = this;

        // The adapter must exist before setList attaches it to the list and before loadSchedules'
        // handler fills it.
        scheduleDriverEntityAdapter = new ScheduleDriverEntityAdapter(mContext);

        // setNavBar must run before loadSchedules because it sets targetDate to today when it is
        // null, and loadSchedules builds its request from targetDate.
        setNavBar();
        setList();
        loadSchedules();
        // swipeLayout is looked up here and used later by onRefresh to hide the spinner.
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);

        showArrowBtns();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void showItem() {
        Log.v(TAG, "showItem : " + scheduleDriverEntityAdapter.getCount());
        // With 0 rows the no-schedule panel replaces the list; with 1 or more the list shows
        // instead.
        if ( scheduleDriverEntityAdapter.getCount() > 0 )
            showNoScheduleText(false);
        else
            showNoScheduleText(true);

        scheduleDriverEntityAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickLeftArrow(View v) {
        super.onClickLeftArrow(v);
        TimeManager timeManager = new TimeManager();
        // 86400000 ms = 24 * 60 * 60 * 1000, one day back. Resetting page makes the response
        // replace the old day's rows instead of appending to them, and nextPage lets the new day
        // load its later pages.
        targetDate = new Date(targetDate.getTime() - 86400000L);
        String dateStr = timeManager.dateStr(targetDate);
        setNavTitle(dateStr);
        page = 0;
        nextPage = true;
        loadSchedules();
    }

    @Override
    public void onClickRightArrow(View v) {
        super.onClickRightArrow(v);
        TimeManager timeManager = new TimeManager();
        // One day forward, with the same resets of page and nextPage as the left arrow.
        targetDate = new Date(targetDate.getTime() + 86400000L);
        String dateStr = timeManager.dateStr(targetDate);
        setNavTitle(dateStr);
        page = 0;
        nextPage = true;
        loadSchedules();
    }

    /**
     * Exactly one of the two containers is visible: the no-schedule panel or the scroll container.
     */
    public void showNoScheduleText(boolean show) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.no_schedule);
        LinearLayout sc = (LinearLayout) findViewById(R.id.scrollContainer);
        if (show) {
            ll.setVisibility(View.VISIBLE);
            sc.setVisibility(View.GONE);
        } else {
            ll.setVisibility(View.GONE);
            sc.setVisibility(View.VISIBLE);

        }
    }

    public void setList() {
        listView = (ListView) findViewById(R.id.scheduleContainer);
        listView.setAdapter(scheduleDriverEntityAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // When no rows are on screen, getChildAt returns nothing to measure, so the checks
                // below are skipped.
                if (visibleItemCount > 0) {
                    // check if reached the top or bottom of the list
                    View v = view.getChildAt(0);

                    // check if the first item of the list is visible
                    boolean atTop = (firstVisibleItem <= 0 && v.getTop() < dp2px(6) - 1);

                    // lastItem is one past the last visible position. For example, with
                    // firstVisibleItem 3, 5 visible rows and 10 in total, lastItem is 8, which is
                    // below 10, so moreBelow is true.
                    int lastItem = firstVisibleItem + visibleItemCount;
                    View lastVisibleItem = view.getChildAt(visibleItemCount - 1);

                    // items, or part of the last item, remain below the visible area
                    boolean moreBelow = (lastItem < totalItemCount || lastItem == totalItemCount && view.getHeight() - (dp2px(6) - 1) < lastVisibleItem.getBottom());

                    if(atTop) {
                    }

                    // Asks for the next page whenever rows remain below, the server has not yet
                    // returned an empty page and no page is on its way.
                    if(moreBelow && nextPage && !loading) {
                        loadSchedules();
                    }
                }
            }
        });

    }

    @Override
    public void setNavBar() {
        super.setNavBar();

        TimeManager timeManager = new TimeManager();

        if ( targetDate == null ) {
            // The first call picks today. Later calls keep the day the arrows chose.
            targetDate = timeManager.currentDate();
        }

        String dateStr = timeManager.dateStr(targetDate);
        setNavTitle(dateStr);

        // The left side shows the menu image and the right side shows the history text button.
        displayNavImgBtnLeft(DISPLAY.SHOW);
        displayNavImgBtnRight(DISPLAY.HIDE);
        displayNavTextBtnLeft(DISPLAY.HIDE);
        displayNavTextBtnRight(DISPLAY.SHOW);

        setNavBarImgBtnLeft(R.drawable.nav_menu_btn);
        setNavBarTextBtnRight(R.string.navbar_history);
    }

    @Override
    public void onRefresh() {
        // Waits 1000 ms on the main thread before hiding the spinner and reloading.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);

                // The rows are cleared at once, so the list stays empty until the answer for page
                // 0 arrives.
                scheduleDriverEntityAdapter.clear();
                scheduleDriverEntityAdapter.notifyDataSetChanged();

                page = 0;
                nextPage = true;

                loadSchedules();
            }
        }, 1000);
    }

    /**
     * Fetches `page` for targetDate's start and end times. A response is dropped when the day or
     * the page has changed since its request was sent.
     */
    public void loadSchedules() {
        // Captured so the callbacks can compare them. targetDate is checked by reference, which
        // works because the arrows always assign a new Date. For example, if page 2 was asked for
        // and a refresh then sets page to 0, that answer is dropped.
        final Date requestDate = targetDate;
        final int requestPage = page;
        // Set before the request is sent, so onScroll, which fires often, does not send the same
        // page again while this one is pending.
        loading = true;
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Log.i(TAG, response.toString());
                if (requestDate != targetDate || requestPage != page) return;
                loading = false;

                // An empty page 0 clears the old rows and shows the no-schedule panel. An empty
                // later page keeps the rows already shown and only stops further paging.
                if (response.length() == 0) {
                    if (page == 0) {
                        scheduleDriverEntityAdapter.clear();
                        showItem();
                        scheduleDriverEntityAdapter.notifyDataSetChanged();
                    }
                    // NO MORE DATA
                    nextPage = false;
                } else {
                    if (page == 0) {
                        scheduleDriverEntityAdapter.clear();
                        showItem();
                        scheduleDriverEntityAdapter.notifyDataSetChanged();
                    }
                    // page goes up before the rows are added. For example, after the first page
                    // with rows, page is 1, so the next scroll asks for page 1.
                    page++;
                    insertData(response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (requestDate != targetDate || requestPage != page) return;
                loading = false;
                // loading was cleared above and nextPage was left as it was, so scrolling again
                // retries the same page after the alert.
                AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK, getResources().getString(R.string.fail_data_load),"OK",true);
                showAlertDialog(mContext,handler);
            }
        };

        TimeManager timeManager = new TimeManager();
        RequestParams params = new RequestParams();
        // The day's start and end times come from TimeManager for targetDate, and the page number
        // is sent as a string.
        params.put("from_time", timeManager.getStartTime(targetDate));
        params.put("to_time", timeManager.getEndTime(targetDate));
        params.put("page", Integer.toString(page));
        Log.v(TAG, params.toString());
        EasiwayRestUsage.getInstance().get(mContext, "drivers/my/schedules", params, handler);
    }

    private void insertData(final JSONArray resRecords) {

        // The pattern expects milliseconds and a literal Z, and setting the zone to UTC makes the
        // parsed times read as UTC.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        for (int i = 0; i < resRecords.length(); i++) {
            try {
                // Each row has its own try, so a row that fails is skipped with a stack trace
                // while the other rows are still added.
                JSONObject row = resRecords.getJSONObject(i);

                ScheduleDriverEntity scheduleDriverEntity = new ScheduleDriverEntity();
                // Optional fields are read only when they are not JSON null; otherwise the entity
                // keeps its default value.
                if (!row.isNull("start_latitude"))
                    scheduleDriverEntity.setStart_latitude(row.getDouble("start_latitude"));
                if (!row.isNull("start_longitude"))
                    scheduleDriverEntity.setStart_longitude(row.getDouble("start_longitude"));
                if (!row.isNull("finish_latitude"))
                    scheduleDriverEntity.setFinish_latitude(row.getDouble("finish_latitude"));
                if (!row.isNull("finish_longitude"))
                    scheduleDriverEntity.setFinish_longitude(row.getDouble("finish_longitude"));
                if (row.getDouble("from_latitude") != Double.NaN)
                    scheduleDriverEntity.setFrom_latitude(row.getDouble("from_latitude"));
                if (row.getDouble("from_longitude") != Double.NaN)
                    scheduleDriverEntity.setFrom_longitude(row.getDouble("from_longitude"));
                if (!row.isNull("from_address"))
                    scheduleDriverEntity.setFrom_address(row.getString("from_address"));
                if (row.getDouble("to_latitude") != Double.NaN)
                    scheduleDriverEntity.setTo_latitude(row.getDouble("to_latitude"));
                if (row.getDouble("to_longitude") != Double.NaN)
                    scheduleDriverEntity.setTo_longitude(row.getDouble("to_longitude"));
                if (!row.isNull("to_address"))
                    scheduleDriverEntity.setTo_address(row.getString("to_address"));
                if (!row.isNull("customer_name"))
                    scheduleDriverEntity.setCustomer_name(row.getString("customer_name"));
                if (!row.isNull("customer_phone"))
                    scheduleDriverEntity.setCustomer_phone(row.getString("customer_phone"));

                // id, status, user_id and driver_read are read without a check, so if any of them
                // is missing the row is thrown away before addItem is reached.
                scheduleDriverEntity.setId(row.getLong("id"));
                if (row.getString("booked_at") != null)
                    scheduleDriverEntity.setBooked_at(dateFormat.parse(row.getString("booked_at")));
                if (row.getString("from_name") != null)
                    scheduleDriverEntity.setFrom_name(row.getString("from_name"));
                if (row.getString("to_name") != null)
                    scheduleDriverEntity.setTo_name(row.getString("to_name"));
                // If started_at cannot be parsed, it is left unset and the row is still added.
                if (!row.isNull("started_at")) {
                    try {
                        scheduleDriverEntity.setStarted_at(dateFormat.parse(row.getString("started_at")));
                    } catch (Exception e) {
                    }
                }
                if (!row.isNull("finished_at")) {
                    try {
                        scheduleDriverEntity.setFinished_at(dateFormat.parse(row.getString("finished_at")));
                    } catch (Exception e) {

                    }
                }
                // pay_amount is read as a string and parsed as a float, so a value that is not
                // numeric throws and the row is skipped.
                if (row.getString("pay_amount") != null)
                    scheduleDriverEntity.setPay_amount(Float.parseFloat(row.getString("pay_amount")));

                scheduleDriverEntity.setRead(row.getBoolean("driver_read"));
                scheduleDriverEntity.setStatus(row.getInt("status"));
                scheduleDriverEntity.setUser_id(row.getInt("user_id"));
                scheduleDriverEntityAdapter.addItem(scheduleDriverEntity);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // showItem runs once after all rows are added. It updates which container is visible and
        // notifies the list.
        showItem();
    }

    public class ScheduleDriverEntityAdapter extends BaseAdapter {
        /**
         * Keeps rows in the order they arrive, across pages. clear empties it when a new day or a
         * refresh starts from page 0.
         */
        List<ScheduleDriverEntity> tSchedules = new ArrayList<ScheduleDriverEntity>();
        Context tContext;

        public ScheduleDriverEntityAdapter(Context context) {
            tContext = context;
        }

        /**
         * Copies the given entries into this adapter's own list instead of keeping the caller's
         * list.
         */
        public ScheduleDriverEntityAdapter(List<ScheduleDriverEntity> tSchedules, Context tContext) {
            this.tContext = tContext;
            this.tSchedules.addAll(tSchedules);
        }

        public void addItem(final ScheduleDriverEntity schedule) {
            tSchedules.add(schedule);
        }

        public void clear() {
            tSchedules.clear();
        }

        @Override
        public int getCount() {
            return tSchedules.size();
        }

        @Override
        public ScheduleDriverEntity getItem(int position) {
            return tSchedules.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the row's position.
            return position;
        }

        @Override
        public boolean hasStableIds () {return true;}

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ScheduleDriverEntityView tScheduleDriversEntityView = null;

            // A row view keeps the layout and styling its first entry's status chose, so each
            // position gets a new row view built from its own entry.
            tScheduleDriversEntityView = new ScheduleDriverEntityView(tContext, tSchedules.get(position));

            tScheduleDriversEntityView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.v(TAG, "item clicked");
                    Intent intent = new Intent();
                    try {
                        // If the entry cannot be put into the intent, the list is reloaded through
                        // onRefresh and nothing is opened.
                        intent.putExtra("schedule", tSchedules.get(position));
                    } catch (Exception e) {
                        // the item could not be read, so the list is reloaded
                        ScheduleActivityDriver.this.onRefresh();
                        return;
                    }

                    // Arrived schedules open the result screen, others that are not cancelled open
                    // the detail screen, and cancelled ones do nothing.
                    if ( tSchedules.get(position).arrived() ) {
                        goToScheduleResult(tContext, intent);
                    } else {
                        if ( !tSchedules.get(position).isCancel() ) {
                            goToScheduleDetail(tContext, intent);
                        }
                    }

                }
            });

            return tScheduleDriversEntityView;
        }
    }

}
