/*
 * Lists a driver's past trips fetched page by page from the "drivers/my/noti_history" endpoint,
 * with swipe-to-refresh and loading of further pages while scrolling. loadSchedules sends the
 * current page. Its response handler either appends parsed rows through insertData or stops
 * further paging. showItem then switches between the list and a no-schedule panel and redraws. The
 * fields page and nextPage are shared by the scroll listener, the refresh callback and the
 * response handler; nextPage holds back scroll loads while a request is pending. Nothing is set up
 * for a user who isn't a driver, so no layout or adapter exists then.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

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

public class ScheduleHistoryActivity extends CommonActivity implements SwipeRefreshLayout.OnRefreshListener {

    private String TAG = "ScheduleHistoryActivity";

    private SwipeRefreshLayout swipeLayout;
    private ListView listView;
    /**
     * page is the next page to request. It starts at 0 and rises only after a non-empty response.
     * nextPage turns false on an empty response and stops scroll loading until a refresh. It is
     * also false while a page is loading, so each page is asked for once.
     */
    private int page = 0;
    private boolean nextPage = true;

    private ScheduleDriverEntityAdapter scheduleDriverEntityAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(isDriver()){
            userType = USER_TYPE.DRIVER ;
            setContentView(R.layout.customer_schedule_activity);
            mContext = this;

            // The adapter is created before setList so that the ListView receives this instance
            // rather than null.
            scheduleDriverEntityAdapter = new ScheduleDriverEntityAdapter(mContext);

            setNavBar();
            setList();
            loadSchedules();

            // refresh
            swipeLayout = (SwipeRefreshLayout) findViewById( R.id.swipe_container );
            swipeLayout.setOnRefreshListener(this);


        }


    }

    public void showItem() {

        // Shows the no-schedule panel when the adapter holds no rows and the list panel otherwise,
        // then redraws the rows.
        if(scheduleDriverEntityAdapter.getCount() > 0)
            showNoScheduleText(false);
        else
            showNoScheduleText(true);

        scheduleDriverEntityAdapter.notifyDataSetChanged();

    }
    
    public void showNoScheduleText(boolean bool) {
        // Both panels are LinearLayouts in the layout; exactly one of them is visible after each
        // call.
        LinearLayout ll = (LinearLayout)findViewById(R.id.no_schedule);
        LinearLayout sc = (LinearLayout)findViewById(R.id.scrollContainer);

        if(bool) {
            ll.setVisibility(View.VISIBLE);
            sc.setVisibility(View.GONE);
        }
        else {
            ll.setVisibility(View.GONE);
            sc.setVisibility(View.VISIBLE);
        }
    }

    /*
     List
     */
    public void setList() {
        
        // view
        listView = (ListView) findViewById(R.id.scheduleContainer);
        listView.setAdapter(scheduleDriverEntityAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Nothing happens while no rows are visible, so a list left empty by the first
                // page never pages further from scrolling.
                if (visibleItemCount > 0) {
                    boolean enable = false;
                    // check if the first item of the list is visible
                    View firstView = view.getChildAt(0);
                    if (firstVisibleItem > 0
                            || (firstVisibleItem == 0 && firstView.getTop() < dp2px(6) - 1)) {
                        enable = false;
                    }

                    // lastVisibleItem is one past the last visible index. Example: with 20 rows,
                    // first visible 0 and 8 visible, it is 8, which is below 20, so a load starts
                    // if nextPage is true. With 8 rows in total, the load starts only once the
                    // last row's bottom passes the list height minus dp2px(6) - 1.
                    int lastVisibleItem = firstVisibleItem + visibleItemCount;
                    View lastView = view.getChildAt(visibleItemCount - 1);
                    if (lastVisibleItem < totalItemCount
                            || (lastVisibleItem == totalItemCount && view.getHeight() - (dp2px(6) - 1) < lastView
                            .getBottom())) {
                        // loadSchedules clears nextPage at once, so repeated onScroll calls send
                        // no second request until the response sets it again.
                        if (nextPage) {
                            loadSchedules();
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }


    /*
     *  Overrided methods
     */
    @Override
    public void setNavBar() {

        // default setting ( Title, Left Btn, Right Btn )
        super.setNavBar();

        setNavTitle(R.string.call_history_navbar_text);

        displayNavImgBtnLeft(DISPLAY.SHOW);
        displayNavImgBtnRight(DISPLAY.HIDE);
        displayNavTextBtnLeft(DISPLAY.HIDE);
        displayNavTextBtnRight(DISPLAY.HIDE);

        setNavBarImgBtnLeft(R.drawable.nav_back_btn);
    }


    // Refresh

    @Override
    public void onRefresh() {

        // done after 1sec
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
                // Clearing the rows and resetting page and nextPage makes the request below fetch
                // page 0 again. The list is redrawn only when a successful response arrives.
                scheduleDriverEntityAdapter.clear();
                page = 0;
                nextPage = true;

                loadSchedules();


            }
        }, 1000);
    }

    /*
     *  Load Schedules from API
     */
    public void loadSchedules() {

        // Cleared before sending so that scroll events can't start a second request for the same
        // page.
        nextPage = false;
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                Log.i("load notifications", response.toString());

                // An empty page ends paging. Only when it is page 0 is the list emptied and the
                // no-schedule panel shown; an empty later page leaves the rows already loaded.
                if (response.length() == 0) {

                    if (page == 0) {
                        scheduleDriverEntityAdapter.clear();
                        showItem();
                        scheduleDriverEntityAdapter.notifyDataSetChanged();
                    }
                    nextPage = false;

                } else {


                    // page advances before insertData so that the next request asks for the
                    // following page. For example, after pages 0 and 1 both return rows, page is
                    // 2.
                    page++;
                    nextPage = true;
                    insertData(response);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {

                // page stays unchanged on failure and nextPage is set again, so the next scroll
                // load asks for the same page again.
                nextPage = true;
                AlertDialogHandler handler = new AlertDialogHandler(
                        AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,
                        getResources().getString(R.string.fail_data_load), "OK", true);
                showAlertDialog(mContext, handler);
            }

        };

        RequestParams params = new RequestParams();
        params.put("page", Integer.toString(page));

        // The request runs asynchronously; the handler above is called later with either a JSON
        // array or a failure.
        EasiwayRestUsage.getInstance().get(mContext, "drivers/my/noti_history", params, handler);

    }


    private void insertData(JSONArray resRecords) {

        SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));

        /*
            Set Data
         */
        for (int i = 0; i < resRecords.length(); i++) {
            try {

                JSONObject pRow = resRecords.getJSONObject(i);
                Log.v(TAG, "payload: " + pRow.toString());

                JSONObject row = pRow.getJSONObject("payload");
                ScheduleDriverEntity scheduleDriverEntity = new ScheduleDriverEntity();

                scheduleDriverEntity.setId(row.getLong("trip"));

                // "time" is optional: a JSON null leaves the booked date unset; otherwise
                // TimeManager turns the long into a Date.
                if (!row.isNull("time")) {
                    TimeManager timeManager = new TimeManager();

                    Date d = timeManager.getDate(row.getLong("time"));
                    scheduleDriverEntity.setBooked_at(d);
                }

                if (row.getString("from_name") != null)
                    scheduleDriverEntity.setFrom_name(row.getString("from_name"));

                if (row.getString("to_name") != null)
                    scheduleDriverEntity.setTo_name(row.getString("to_name"));

                // Every history row gets status 2, whatever the payload holds.
                scheduleDriverEntity.setStatus(2);

                scheduleDriverEntityAdapter.addItem(scheduleDriverEntity);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Rows are added without notifying the adapter, so this call is what makes them appear.
        showItem();

    }

    /*
     *  Custom Adapter ( extend the BaseAdapter )
     */
    public class ScheduleDriverEntityAdapter extends BaseAdapter {

        /**
         * Rows shown. addItem and clear change them without notifying the list, so callers must
         * follow with showItem or notifyDataSetChanged.
         */
        List<ScheduleDriverEntity> tSchedules = new ArrayList<ScheduleDriverEntity>();

        Context tContext;

        public ScheduleDriverEntityAdapter(Context context) {
            tContext = context;
        }


        /**
         * Copies the given list; this activity only uses the single-argument constructor.
         */
        public ScheduleDriverEntityAdapter(List<ScheduleDriverEntity> objects, Context context) {
            tContext = context;
            tSchedules.addAll(objects);
        }


        public void addItem(ScheduleDriverEntity item) {
            tSchedules.add(item);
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
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }


        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {


            final int fPosition = position;
            ScheduleDriverEntityView scheduleDriverEntityView;

            // A recycled view is cast to ScheduleDriverEntityView, which holds because this
            // adapter returns only those. It is refilled with setHistoryData rather than rebuilt.
            if(view == null) {
                scheduleDriverEntityView = new ScheduleDriverEntityView(tContext, tSchedules.get(position));
            }
            else {
                scheduleDriverEntityView = (ScheduleDriverEntityView)view;
                scheduleDriverEntityView.setHistoryData(tSchedules.get(position));
            }

            // A new listener is set on each bind, replacing the one from the view's previous row.
            // It looks the row up by fPosition when tapped, not when bound. If the list has shrunk
            // since, for example after a refresh cleared it, get throws and the catch below
            // handles it.
            scheduleDriverEntityView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.v(TAG, "item clicked");

                    Intent intent = new Intent();
                    // Exception log : ArrayList가 사용불가할때의 예외처리 로직
                    try {
                        intent.putExtra("schedule", tSchedules.get(fPosition));
                    }
                    catch(Exception e) {
                        // Starts a reload and leaves the tap unanswered.
                        onRefresh();
                        return;

                    }

                    goToScheduleDetail(tContext, intent);

                }
            });


            return scheduleDriverEntityView;

        }
    }
}
