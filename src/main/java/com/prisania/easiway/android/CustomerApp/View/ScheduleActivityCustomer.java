/*
 * Lists the signed-in client's bookings, fetched page by page from "users/my/schedules" and shown
 * in a ListView. Each JSON record is parsed into a ScheduleCustomerEntity and appended to the
 * inner adapter. Loading restarts from page 0 on every onResume and after a pull-to-refresh. Later
 * pages are requested from the scroll listener, and only while nextPage is true. A server page
 * with no records stops the paging and calls requestLastTrip. Tapping a row opens the schedule
 * detail screen with that entity under "schedule". The nav and bottom buttons lead to the menu,
 * the home screen or a new reservation.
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
import com.prisania.easiway.android.CommonAPI.UIs.ScheduleActivity;
import com.prisania.easiway.android.CommonAPI.UIs.TimeManager;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CustomerApp.EntityAdapter.ScheduleCustomerEntity;
import com.prisania.easiway.android.CustomerApp.EntityAdapter.ScheduleCustomerEntityView;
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

/**
 * 이 activity는 예약 리스트를 다루기 위한 것이다.
 * 여기서 new 버튼을 누르면 새로운 예약을 만들 수 있다.
 * 이 activity의 listItem을 누르면 detail로 넘어가게 되어 있다.
 */
public class ScheduleActivityCustomer extends ScheduleActivity implements SwipeRefreshLayout.OnRefreshListener {
	private String TAG = "ScheduleActivityCustomer";

	/**
	 * Index of the next page to request; it starts at 0 and grows by one only when a non-empty
	 * page arrives.
	 */
	private int page = 0;
	/**
	 * nextPage is false while a page is on its way and once the server returns an empty page.
	 * That stops scroll-triggered loads until a page arrives or a reset sets it back to true.
	 */
	private boolean nextPage = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		// The layout, adapter and list are rebuilt on every onStart, not once in onCreate. A
		// return to this screen therefore gets fresh views, and onResume then reloads them from
		// page 0.
		super.onStart();

		// set fixed list setting
		userType = CommonActivity.USER_TYPE.CLIENT;
		setContentView(R.layout.customer_schedule_activity);
		mContext = this;

		// The adapter must exist before setList, which clears it and attaches it to the ListView.
		scheduleCustomerEntityAdapter = new ScheduleCustomerEntityAdapter(mContext);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);

		setNavBar();
		setList();
	}

    @Override
    protected void onResume() {
        super.onResume();

        // This reset repeats the one in setList, so resuming without a new onStart still reloads
        // from page 0 with an empty list.
        page = 0;
        nextPage = true;
        scheduleCustomerEntityAdapter.clear();
        loadSchedules();
    }

    @Override
    public void showItem() {
        // Switches between the empty-state block and the list container depending on whether any
        // schedule is held.
        if (scheduleCustomerEntityAdapter.getCount() > 0) {
            showNoScheduleText(false);
        } else {
            showNoScheduleText(true);
        }
        scheduleCustomerEntityAdapter.notifyDataSetChanged();
    }

	private ScheduleCustomerEntityAdapter scheduleCustomerEntityAdapter;

	private SwipeRefreshLayout swipeLayout;
	private ListView listView;
	private boolean isOpened;

	/**
	 * Resets the paging state and connects the adapter; it does not load data itself, which is
	 * left to onResume.
	 */
	public void setList() {
        page = 0;
        nextPage = true;
        scheduleCustomerEntityAdapter.clear();
        listView = (ListView) findViewById(R.id.scheduleContainer);
        listView.setAdapter(scheduleCustomerEntityAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {      
                if (visibleItemCount > 0) {
                    View itemZero = view.getChildAt(0);
                    if (firstVisibleItem <= 0 && firstVisibleItem == 0) {
                        if (itemZero.getTop() < dp2px(6)-1 );
                    }
                    // 리스트 끝에 가까워지면 다음 페이지를 불러온다.
                    int lastVisibleItem = firstVisibleItem+visibleItemCount;
                    View itemEnd = view.getChildAt(visibleItemCount-1);
                    if(lastVisibleItem < totalItemCount ||  
                        (lastVisibleItem == totalItemCount && (view.getHeight()-(dp2px(6)-1)) < itemEnd.getBottom())){
                        if (nextPage) {
                            loadSchedules();
                        }
                    } 
                }
            }
        });
    }
	
	@Override
	public void setNavBar() {
		TimeManager timeMgr = new TimeManager();
		String todayStr = timeMgr.currentDateStr();

		// A client sees the booking-list title; any other user type sees today's date from
		// TimeManager.
		if (isClient()) {
			setNavTitle(getResources().getString(R.string.booking_list_upper));
		} else {
			setNavTitle(todayStr);
		}

		displayNavImgBtnLeft(DISPLAY.SHOW);
		displayNavImgBtnRight(DISPLAY.SHOW);
		displayNavTextBtnLeft(DISPLAY.HIDE);
		displayNavTextBtnRight(DISPLAY.HIDE);
		setNavBarImgBtnRight(R.drawable.btn_nav_setting);
		setNavBarImgBtnLeft(R.drawable.nav_btn_back);
	}

	/**
	 * Case where no schedules have been booked.
	 */
	public void showNoScheduleText(boolean show) {
		// The two containers are always toggled together, so only one of the empty-state message
		// and the list is visible at a time.
		LinearLayout ll = (LinearLayout) findViewById(R.id.no_schedule);
		LinearLayout sl = (LinearLayout) findViewById(R.id.scrollContainer);
		if (show) {
			ll.setVisibility(View.VISIBLE);
			sl.setVisibility(View.GONE);
		} else {
			ll.setVisibility(View.GONE);
			sl.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onRefresh() {
		   // After one second, the spinner is stopped, the list is emptied and loading restarts
		   // from page 0. The same path runs when getView is asked for a row past the end of the
		   // data.
		   new Handler().postDelayed(new Runnable() {
		        @Override public void run() {
		            swipeLayout.setRefreshing(false);
		            scheduleCustomerEntityAdapter.clear();
	                page = 0;
	                nextPage = true;  
		            loadSchedules();
		        }
		    }, 1000);   
	}
	
	@Override
	public void onNavBarRightBtnPressed(View v) {
		// 메뉴 화면으로 이동.
		Intent n = new Intent();
		// The menu is opened and this screen finishes, so returning from the menu does not land
		// back on this list.
		goToMenu(mContext, n);
		toRight();
		finish();
	}

	// Default func(back button) is removed
	@Override
	public void onBackPressed() {
		// While progressDialog is showing, back presses are ignored entirely. Otherwise the user
		// goes home with "signin" set to "auth" instead of to the previous screen.
		if (!progressDialog.isShowing()) {
			Intent n = new Intent();
			n.putExtra("signin", "auth");
			// 홈으로 이동
			goToHome(mContext, n);
			fade();
			finish();
		}
	}

	@Override
	public void onNavBarLeftBtnPressed(View v) {
		// The left nav button shares the back-press behaviour, including the check on the progress
		// dialog.
		onBackPressed();
	}
	/*
		 * 새 예약화면으로 이동
		 */
	@Override
	public void onClickBottomBtn(View v) {
		goToReservation();
	}

    public void loadSchedules() {
        // Both callbacks run when the request answers, after loadSchedules has returned, and they
        // read and change the page and nextPage fields shared with the scroll listener and
        // onRefresh.
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Log.i("load schedules", response.toString());
                // An empty reply ends paging. When it is the very first page, the list is cleared
                // so that showItem shows the empty-state message. Example: page 0 returns 10
                // records, so page becomes 1; a later empty reply for page 1 sets nextPage to
                // false and leaves page at 1.
                if (response.length() == 0) {
                    if (page == 0) {
                        scheduleCustomerEntityAdapter.clear();
                        showItem();
                        scheduleCustomerEntityAdapter.notifyDataSetChanged();
                    }
                    nextPage = false;
                    // request last trip
                    requestLastTrip();
                } else {
                    nextPage = true;
                    // page is advanced before insertData, so the next scroll asks for the
                    // following page.
                    page++;
                    insertData(response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Only an alert is shown. page stays as it was, so the next scroll asks for the
                // same page again.
                nextPage = true;
                AlertDialogHandler handler = new AlertDialogHandler(
                        AlertDialogHandler.ALERT_TPYE.NOTITLE_OK, getResources()
                        .getString(R.string.fail_data_load), "OK", true);
                showAlertDialog(mContext, handler);
            }
        };
        // Network API Call
        RequestParams params = new RequestParams();
        // The page index is sent as a string query parameter named "page".
        params.put("page", Integer.toString(page));
        // nextPage is cleared before the request goes out, so scroll events that arrive while it
        // is pending do not send duplicate requests for the same page.
        nextPage = false;

            EasiwayRestUsage.getInstance().get(mContext, "users/my/schedules", params, handler);

    }
    
    private void insertData(JSONArray resRecords) {

        // Timestamps are parsed as UTC in the form year-month-dayThh:mm:ss.millis followed by a
        // literal Z. A value without milliseconds fails to parse, and the whole record is then
        // skipped.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Each field is set only when checkResponse accepts its key, so absent fields keep the
        // entity's defaults. Records are appended in server order after those already held.
        for (int i=0; i<resRecords.length(); i++) {
                ScheduleCustomerEntity schedule = new ScheduleCustomerEntity();
                try {
                    JSONObject row = resRecords.getJSONObject(i);
                    if (checkResponse(row, "start_latitude")){
                    	schedule.setStart_latitude(row.getDouble("start_latitude"));
                    	}
                    if (checkResponse(row, "start_longitude")){
                    	schedule.setStart_longitude(row.getDouble("start_longitude"));
                    	}
                    if (checkResponse(row, "finish_latitude")){
                    	schedule.setFinish_latitude(row.getDouble("finish_latitude"));
                    	}
                    if (checkResponse(row, "finish_longitude")){
                    	schedule.setFinish_longitude(row.getDouble("finish_longitude"));
                    	}
                    if (checkResponse(row, "from_latitude")){
                    	schedule.setFrom_latitude(row.getDouble("from_latitude"));
                    	}
                    if (checkResponse(row, "from_longitude")){
                    	schedule.setFrom_longitude(row.getDouble("from_longitude"));
                    	}
                    if (checkResponse(row, "from_address")){
                    	schedule.setFrom_address(row.getString("from_address"));
                    	}
                    if (checkResponse(row, "to_latitude")){
                    	schedule.setTo_latitude(row.getDouble("to_latitude"));
                    	}
                    if (checkResponse(row, "to_longitude")){
                    	schedule.setTo_longitude(row.getDouble("to_longitude"));
                    	}
                    if (checkResponse(row, "to_address")){
                    	schedule.setTo_address(row.getString("to_address"));
                    	}
                    if (checkResponse(row, "id")){
                    	schedule.setId(row.getLong("id"));
                    	}
                    if (checkResponse(row, "booked_at")){
                    	schedule.setBooked_at(sdf.parse(row.getString("booked_at")));
                    	}
                    if (checkResponse(row, "from_name")){
                    	schedule.setFrom_name(row.getString("from_name"));
                    	}
                    if (checkResponse(row, "to_name")){
                    	schedule.setTo_name(row.getString("to_name"));
                    	}
                    Log.i("check", Boolean.toString(checkResponse(row, "started_at")));
                    if (checkResponse(row, "started_at")) {
                        schedule.setStarted_at(sdf.parse(row.getString("started_at")));
                    }
                    if (checkResponse(row, "finished_at")) {
                        schedule.setFinished_at(sdf.parse(row.getString("finished_at")));
                    }
                    
                    if (checkResponse(row, "payment_method")){
                    	schedule.setPayment_method(row.getString("payment_method"));
                    	}
                    if (checkResponse(row, "pay_amount")){
                    	// pay_amount is read as a string and then parsed, so a non-numeric value
                    	// throws and drops this record.
                    	schedule.setPay_amount(Float.parseFloat(row.getString("pay_amount")));
                    	}
                    if (checkResponse(row, "read")){
                    	schedule.setRead(row.getBoolean("read"));
                    	}
                    if (checkResponse(row, "status")){
                    	schedule.setStatus(row.getInt("status"));
                    	}
                    if (checkResponse(row, "user_id")){
                    	schedule.setUser_id(row.getInt("user_id"));
                    	}
                    if (checkResponse(row, "Driver")){
                        schedule.setDriver(row.getJSONObject("Driver"));
                    	}
                    // addItem runs inside the try, so a record that throws on any field is never
                    // added; the loop goes on with the next record.
                    scheduleCustomerEntityAdapter.addItem(schedule);

                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        // The list is refreshed once, after the whole page has been appended, rather than once per
        // record.
        showItem();
    }
    
	/**
	 * 예약리스트 ListView를 만들기 위해서 사용.
	 * 즉 아래와 같이 사용.
	 * 	1. 리스트에 item을 추가한다. add()
	 * 	2. 리스트의 전체 item을 지워 버린다. clear()
	 *  3. 리스트의 전체 사이즈를 return. size()
	 *  4. 특정 위치에 있는 아이템을 return getItem()
	 * Provides the entry point to the adapter, used by the ListView.
	 */
    public class ScheduleCustomerEntityAdapter extends BaseAdapter {
    	/**
    	 * can use this variable in other function of outer class
		 * tSchedules accumulates across pages; only clear() empties it.
		 */
		List<ScheduleCustomerEntity> tSchedules = new ArrayList<ScheduleCustomerEntity>();
		Context tContext;

		/**
		 * Ownership of the list stays inside the adapter: the second constructor copies the given
		 * schedules into its own list instead of keeping the caller's.
		 */
		public ScheduleCustomerEntityAdapter(Context c) {
			this.tContext = c;
		}

		public ScheduleCustomerEntityAdapter(List<ScheduleCustomerEntity> loadedScheduleList, Context c) {
			this.tSchedules.addAll(loadedScheduleList);
			this.tContext = c;
		}

		public void addItem(ScheduleCustomerEntity item) {
			this.tSchedules.add(item);
		}

		/**
		 * clear notifies the ListView at once, while addItem does not; callers add a batch and
		 * then call showItem to notify.
		 */
		public void clear() {
			this.tSchedules.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return tSchedules.size();
		}

		@Override
		public ScheduleCustomerEntity getItem(int position) {
			return tSchedules.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are list positions. They stay stable only while rows are appended at the
			// end; clearing and reloading reassigns them.
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * 만약 scheduleCustomerEntityAdapter.getCount() > 0 이면, 즉 item이 있으면, ListView 가
		 * 리스트 만들때의 main function
		 * 
		 * @param position
		 * @param convertView
		 * @param viewGroup
		 * @return view
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			View rowView = null;
			// A position past the held data asks for a full refresh and returns a null row view.
			if (position >= tSchedules.size()) {
				// 만약 마지막 빈공간 까지 올라오면, 즉 더이상 읽어들일 데이터가 없으면 갱신한다.
				onRefresh();
			}
			else {
				// A new row view is built only when the ListView has none to recycle. Otherwise
				// the recycled view is cast back to ScheduleCustomerEntityView and given this
				// position's schedule.
				if (convertView == null) {
					try {
						rowView = new ScheduleCustomerEntityView(tContext, tSchedules.get(position));
					} catch (ArrayIndexOutOfBoundsException e) {
						onRefresh();
						throw new RuntimeException(e.toString());
					} catch (IndexOutOfBoundsException e) {
						onRefresh();
						throw new RuntimeException(e.toString());
					} catch (Exception e) {
						throw new RuntimeException(e.toString());
					}
				}
				else {
					rowView = (ScheduleCustomerEntityView) convertView;
					// 재사용하는 view에 현재 position의 데이터를 넣는다.
					try {
						((ScheduleCustomerEntityView) rowView).setData(tSchedules.get(position));
					} catch (ArrayIndexOutOfBoundsException e) {
						onRefresh();
						throw new RuntimeException(e.toString());
					} catch (IndexOutOfBoundsException e) {
						onRefresh();
						throw new RuntimeException(e.toString());
					} catch (Exception e) {
						throw new RuntimeException(e.toString());
					}
				}
				/*
				 * If the item is clicked, the detail page of the item
				 * will be launched.
				 */
				rowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Log.v(TAG, "item clicked");
						Intent n = new Intent();
						try {
							n.putExtra("schedule",tSchedules.get(position));
						} catch (ArrayIndexOutOfBoundsException e) {
							throw new RuntimeException(e.toString());
						} catch (IndexOutOfBoundsException e) {
							throw new RuntimeException(e.toString());
						} catch (Exception e) {
							throw new RuntimeException(e.toString());
						}
						goToScheduleDetail(tContext, n);
					}
				});
			}
			return rowView;
		}
    }
}
