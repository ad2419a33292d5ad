/*
 * Shows the signed-in customer's trip history as a list that pages in more entries as the user
 * scrolls and reloads from the start on pull-to-refresh or on resume. loadSchedules sends the
 * current page index to the "users/my/history" endpoint, and insertData turns each JSON row into a
 * ScheduleCustomerEntity for the inner adapter. The page, nextPage and lastRequest fields are
 * shared by the scroll listener, the refresh runnable and the response callbacks. Together they
 * keep at most one page request live and let the newest request decide the list contents. Tapping
 * a row passes its entity to the schedule result screen.
 */
package com.prisania.easiway.android.CustomerApp.View;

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
import com.prisania.easiway.android.CommonAPI.UIs.ScheduleHistoryActivity;
import com.prisania.easiway.android.CommonAPI.UIs.TimeManager;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CustomerApp.EntityAdapter.ScheduleCustomerEntity;
import com.prisania.easiway.android.CustomerApp.EntityAdapter.ScheduleHistoryCustomerEntityView;
import com.prisania.easiway.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleHistoryActivityCustomer extends ScheduleHistoryActivity implements SwipeRefreshLayout.OnRefreshListener {

    private String TAG = ScheduleHistoryActivityCustomer.class.getSimpleName();

    private ListView listView;
    private ScheduleCustomerEntityAdapter scheduleCustomerEntityAdapter;

    private SwipeRefreshLayout swipeLayout;

    /**
     * Zero-based index of the next page to ask for; it advances only after a non-empty page
     * arrives and returns to 0 on refresh.
     */
    private int page = 0;
    /**
     * Gate for the scroll listener: false while a request is outstanding or after an empty page,
     * true once a non-empty page or a failure comes back.
     */
    private boolean nextPage = true;
    /** The latest page request; an answer to an earlier one, overtaken by a refresh, is dropped. */
    private JsonHttpResponseHandler lastRequest;

    private boolean isOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("easi schedule", "oncreate");

        // userType is assigned before setNavBar runs, and setNavBar chooses its title through
        // isClient().
        userType = CommonActivity.USER_TYPE.CLIENT;

        setContentView(R.layout.customer_schedule_history_activity);

        mContext = this;

        // list
        scheduleCustomerEntityAdapter = new ScheduleCustomerEntityAdapter(mContext);

        // 상태 표시바 설정
        setNavBar();

        // List 설정
        setList();

        // onResume also runs after onCreate, and its refresh replaces lastRequest about a second
        // later, so an answer to this first request that arrives after that is dropped.
        loadSchedules();

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);

    }   // onCreate();

    @Override
    public void showItem(){

        // Shows the empty-history panel when nothing is loaded, then redraws the list.
        if(scheduleCustomerEntityAdapter.getCount()>0){
            showNoScheduleText(false);
        }else{
            showNoScheduleText(true);
        }

        scheduleCustomerEntityAdapter.notifyDataSetChanged();

    }   // showItem();

    @Override
    public void setList() {
        listView = (ListView)findViewById(R.id.scheduleContainer);
        listView.setAdapter(scheduleCustomerEntityAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Nothing is done until the list has at least one visible child, because
                // getChildAt would have no view to return.
                if (visible > 0) {
                    View v = view.getChildAt(0);
                    if (first > 0) {
                    } else if (first == 0 && v.getTop() < dp2px(6)-1) {
                    }

                    // load the next page once the end of the list is reached
                    final int lastItem = first + visible;
                    // With visible > 0, visible-1 is the index of the bottom-most child currently
                    // on screen.
                    final View lastV = view.getChildAt(visible-1);
                    // The request fires when items remain below the visible window, or when the
                    // last item is on screen and its bottom edge lies lower than dp2px(6)-1 pixels
                    // above the list's bottom.
                    if (lastItem < total || (lastItem == total &&
                            view.getHeight() - (dp2px(6)-1) < lastV.getBottom())) {
                        // Scroll events arrive repeatedly, so nextPage stops further requests while
                        // a page is on its way and after the server returns an empty page.
                        if(nextPage)
                            loadSchedules();
                    }
                }
            }
        });
    }   // setList();

    @Override
    protected void onResume() {
        super.onResume();

        // Each return to the screen reloads the history from page 0 through the same path as
        // pull-to-refresh.
        onRefresh();

    }   // onResume();

    @Override
    public void setNavBar() {

        TimeManager timeManager = new TimeManager();
        String dateStr = timeManager.currentDateStr();

        if( isClient() ){
            setNavTitle(getResources().getString(R.string.menu_trip_history_list));
        }else{
            setNavTitle(dateStr);
        }

        displayNavImgBtnLeft(CommonActivity.DISPLAY.SHOW);
        displayNavImgBtnRight(CommonActivity.DISPLAY.HIDE);
        displayNavTextBtnLeft(CommonActivity.DISPLAY.HIDE);
        displayNavTextBtnRight(CommonActivity.DISPLAY.HIDE);

        setNavBarImgBtnLeft(R.drawable.nav_btn_back);

    }   // setNavBar();

    @Override
    public void showNoScheduleText(final boolean mode) {

        LinearLayout ll = (LinearLayout)findViewById(R.id.no_schedule);

        if(mode){
            ll.setVisibility(View.VISIBLE);
        }else{
            ll.setVisibility(View.GONE);
        }

    }   // showNoScheduleText();

    @Override
    public void onRefresh() {
        // After a 1000 ms delay the runnable stops the spinner, empties the list, resets paging
        // and requests page 0; the new request becomes lastRequest, so answers to older pages are
        // ignored.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
                scheduleCustomerEntityAdapter.clear();

                page = 0;
                nextPage = true;

                loadSchedules();
            }
        }, 1000);

    }   // onRefresh();

    @Override
    public void onNavBarLeftBtnPressed(View v) {
        // The toolbar back button and the system back key both open the menu and close this
        // activity.
        Intent i = new Intent();
        goToMenu(mContext, i);
        toLeft();
        finish();
    }   // onNavBarLeftBtnPressed();

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        goToMenu(mContext, i);
        toLeft();
        finish();
    }   // onBackPressed();

    @Override
    public void onClickBottomBtn(View v) {
        goToReservation();
    }   // onClickBottomBtn();

    @Override
    public void loadSchedules(){

        JsonHttpResponseHandler handler = new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                Log.i("load schedules", response.toString());
                // A response to a request that a later refresh or page load replaced is ignored,
                // so it cannot append rows to the wrong list or move page.
                if (this != lastRequest) return;

                // An empty page ends paging: on page 0 the list is cleared to show the
                // empty-history panel, and on a later page the rows already loaded stay. For
                // example, after pages 0 and 1 return rows, page 2 comes back empty, page stays 2
                // and scrolling makes no more requests until a refresh.
                if (response.length() == 0) {

                    if(page == 0){
                        scheduleCustomerEntityAdapter.clear();
                        showItem();
                        scheduleCustomerEntityAdapter.notifyDataSetChanged();
                    }
                    nextPage = false;

                }else {

                    // A non-empty page re-opens the gate and moves the index on, so with page 0
                    // loaded the next scroll asks for page 1.
                    nextPage = true;
                    page++;
                    insertData(response);

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                // page stays unchanged on failure, so the next scroll or refresh asks for the
                // same page again.
                if (this != lastRequest) return;
                // Re-enabling nextPage lets the next scroll retry the page that failed.
                nextPage = true;
                AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK
                        , getResources().getString(R.string.fail_data_load), "OK", true);

                showAlertDialog(mContext, handler);
            }
        };


        RequestParams rp = new RequestParams();
        rp.put("page", Integer.toString(page));
        // The gate closes before the request is sent, so further scroll callbacks do not issue
        // duplicate requests while it is in flight.
        nextPage = false;
        // Recorded before the call so that only this handler's response is accepted by the
        // callbacks above.
        lastRequest = handler;

        EasiwayRestUsage.getInstance().get(mContext,"users/my/history", rp, handler);


    }   // loadSchedules();

    private void insertData(JSONArray resRecords) {

        // The server's timestamps are read as UTC; the trailing 'Z' is matched as a literal
        // character, so "2020-01-02T03:04:05.678Z" parses to that instant in UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Rows are appended in server order after whatever earlier pages already put in the
        // adapter.
        for (int i = 0; i < resRecords.length(); i++) {

            // Each row has its own try, so a row that fails to parse or convert is skipped and
            // logged while the rows before and after it are still added.
            try {

                JSONObject row = resRecords.getJSONObject(i);

                ScheduleCustomerEntity scheduleCustomerEntity = new ScheduleCustomerEntity();

                // Each field is copied only when checkResponse(row, key) is true; the others are
                // left unset on the entity.
                if (checkResponse(row, "start_latitude"))
                    scheduleCustomerEntity.setStart_latitude(row.getDouble("start_latitude"));

                if (checkResponse(row, "start_longitude"))
                    scheduleCustomerEntity.setStart_longitude(row.getDouble("start_longitude"));

                if (checkResponse(row, "finish_latitude"))
                    scheduleCustomerEntity.setFinish_latitude(row.getDouble("finish_latitude"));

                if (checkResponse(row, "finish_longitude"))
                    scheduleCustomerEntity.setFinish_longitude(row.getDouble("finish_longitude"));

                if (checkResponse(row, "from_latitude"))
                    scheduleCustomerEntity.setFrom_latitude(row.getDouble("from_latitude"));

                if (checkResponse(row, "from_longitude"))
                    scheduleCustomerEntity.setFrom_longitude(row.getDouble("from_longitude"));

                if (checkResponse(row, "from_address"))
                    scheduleCustomerEntity.setFrom_address(row.getString("from_address"));

                if (checkResponse(row, "to_latitude"))
                    scheduleCustomerEntity.setTo_latitude(row.getDouble("to_latitude"));

                if (checkResponse(row, "to_longitude"))
                    scheduleCustomerEntity.setTo_longitude(row.getDouble("to_longitude"));

                if (checkResponse(row, "to_address"))
                    scheduleCustomerEntity.setTo_address(row.getString("to_address"));

                if (checkResponse(row, "id"))
                    scheduleCustomerEntity.setId(row.getLong("id"));

                if (checkResponse(row, "booked_at"))
                    scheduleCustomerEntity.setBooked_at(format.parse(row.getString("booked_at")));

                if (checkResponse(row, "from_name"))
                    scheduleCustomerEntity.setFrom_name(row.getString("from_name"));

                if (checkResponse(row, "to_name"))
                    scheduleCustomerEntity.setTo_name(row.getString("to_name"));

                Log.i("check", Boolean.toString(checkResponse(row, "started_at")));

                if (checkResponse(row, "started_at"))
                    scheduleCustomerEntity.setStarted_at(format.parse(row.getString("started_at")));

                if (checkResponse(row, "finished_at"))
                    scheduleCustomerEntity.setFinished_at(format.parse(row.getString("finished_at")));

                if (checkResponse(row, "payment_method"))
                    scheduleCustomerEntity.setPayment_method(row.getString("payment_method"));

                // pay_amount is read as a string and converted with Float.parseFloat; a value that
                // does not parse throws and drops the whole row.
                if (checkResponse(row, "pay_amount"))
                    scheduleCustomerEntity.setPay_amount(Float.parseFloat(row.getString("pay_amount")));

                if (checkResponse(row, "read"))
                    scheduleCustomerEntity.setRead(row.getBoolean("read"));

                if (checkResponse(row, "status"))
                    scheduleCustomerEntity.setStatus(row.getInt("status"));

                if (checkResponse(row, "user_id"))
                    scheduleCustomerEntity.setUser_id(row.getInt("user_id"));

                // The Driver object is kept as raw JSON on the entity.
                if (checkResponse(row, "Driver"))
                    scheduleCustomerEntity.setDriver(row.getJSONObject("Driver"));

                scheduleCustomerEntityAdapter.addItem(scheduleCustomerEntity);


            } catch (Exception e) {
                e.printStackTrace();
            }

        }   // for, resRecords.length();

        // Called once after the loop, so the empty-history panel and the list redraw reflect the
        // entire page.
        showItem();

    }   // insertData();

    /**
     * Holds the loaded entities in a list and builds one ScheduleHistoryCustomerEntityView per
     * visible row.
     */
    public class ScheduleCustomerEntityAdapter extends BaseAdapter {

        Context tContext;

        List<ScheduleCustomerEntity> tSchedules = new ArrayList<ScheduleCustomerEntity>();

        public ScheduleCustomerEntityAdapter(Context context) {
            this.tContext = context;
        }

        /**
         * Copies the given entries into the adapter's own list instead of keeping the caller's
         * list.
         */
        public ScheduleCustomerEntityAdapter(final List<ScheduleCustomerEntity> tSchedules, Context tContext) {
            this.tContext = tContext;

            this.tSchedules.addAll(tSchedules);
        }

        /**
         * It does not notify the list; callers invoke showItem after adding a batch.
         */
        public void addItem(ScheduleCustomerEntity schedule){
            this.tSchedules.add(schedule);
        }

        /**
         * Notifies at once so the ListView does not keep displaying rows that no longer exist.
         */
        public void clear(){
            this.tSchedules.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tSchedules.size();
        }   // getCount();

        @Override
        public ScheduleCustomerEntity getItem(int position) {
            return tSchedules.get(position);
        }   // getItem();

        @Override
        public long getItemId(int position) {
            return position;
        }   //getItemId();

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ScheduleHistoryCustomerEntityView scheduleCustomerEntityView;
            // A recycled row view is refilled through setData rather than rebuilt; a new one is
            // created only when there is nothing to reuse.
            if (convertView == null) {

                scheduleCustomerEntityView = new ScheduleHistoryCustomerEntityView(tContext, tSchedules.get(position));

            } else {

                scheduleCustomerEntityView = (ScheduleHistoryCustomerEntityView) convertView;
                scheduleCustomerEntityView.setData(tSchedules.get(position));

            }

            // The listener is replaced on every bind, so it always captures the position the view
            // currently shows.
            scheduleCustomerEntityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.v(TAG, "item clicked");
                    Intent intent = new Intent();

                    try {

                        // Sends the tapped entity under "schedule" with "from" set to "normal"; if
                        // this step throws, the list is refreshed instead.
                        intent.putExtra("schedule", tSchedules.get(position));
                        intent.putExtra("from", "normal");
                        goToScheduleResult(tContext, intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                        onRefresh();
                    }

                }
            });

            return scheduleCustomerEntityView;

        }   // getView();

    }   // ScheduleCustomerEntityAdapter.class;

}
