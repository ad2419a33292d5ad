/*
 * Shows a list of schedules, or a logo when there are none, and sends the nav buttons and Back to
 * other screens. showItem fills the shared schedules list with eight fixed entries and binds a
 * StableArrayAdapter, which copies that list when it is built. getView then colors each row by its
 * status and makes each row except canceled ones open the detail screen with the Schedule as an
 * extra. toggle picks logo or list by the size of schedules, so it matches the list only when
 * called after showItem. onCreate here only defers to CommonActivity and calls none of these
 * methods.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisania.easiway.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleActivity extends CommonActivity {

    private String TAG = "ScheduleActivity";

    /**
     * Shared backing list: toggle reads its size and showItem appends to it. Each showItem call
     * adds eight more entries, so a second call leaves sixteen.
     */
    public ArrayList<Schedule> schedules = new ArrayList<Schedule>();


    /*
        Life Cycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /*
        contol layout
     */
    public void toggle() {
        if(schedules.size() == 0) {
            showLogo();
        } else {
            showList();
        }
    }

    public void showLogo() {
        ImageView imageView = (ImageView) findViewById(R.id.logo);
        // The cast is to ListView, so the layout's scheduleContainer must be a ListView.
        ListView listView = (ListView) findViewById(R.id.scheduleContainer);
        imageView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    public void showList() {
        ImageView imageView = (ImageView) findViewById(R.id.logo);
        ListView listView = (ListView) findViewById(R.id.scheduleContainer);
        imageView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }


    /*
        load data
     */
    public void showItem() {
        // Every entry gets the current time, so all rows show the same departure time. Statuses 0
        // to 3 reach each background branch in getView.
        Schedule[] values = new Schedule[] {
                new Schedule(new Date(),"hongkong", 0),
                new Schedule(new Date(),"seoul", 1),
                new Schedule(new Date(),"japan", 2),
                new Schedule(new Date(),"japan", 3),
                new Schedule(new Date(),"japan", 0),
                new Schedule(new Date(),"japan", 0),
                new Schedule(new Date(),"japan", 0),
                new Schedule(new Date(),"japan", 0)
        };
        ListView listview = (ListView) findViewById(R.id.scheduleContainer);
        ArrayList<Schedule> list = new ArrayList<Schedule>();

        for(int i=0;i<values.length;i++) {
            schedules.add(values[i]);
        }
        // The adapter copies schedules at this point, so entries added to the field later don't
        // reach this adapter unless a new one is set.
        StableArrayAdapter adapter = new StableArrayAdapter(this, R.layout.schedule_driver_entity_view, schedules);
        listview.setAdapter(adapter);


    }


    /*
        click events
     */
    @Override
    public void onClickBottomBtn(View v) {

    }

    @Override
    public void onNavBarLeftBtnPressed(View v) {
        // The left nav button and Back do the same thing: pass this class's name under "from",
        // open the menu, then run the left transition.
        Intent intent = new Intent();
        intent.putExtra("from", this.getClass().getName());
        goToMenu(this, intent);
        toLeft();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("from", this.getClass().getName());
        goToMenu(this, intent);
        toLeft();
    }

    @Override
    public void onNavBarRightBtnPressed(View v) {
        // Opens the history screen with no extras and no transition call.
        goToScheduleHistory(this);
    }


    /*
        Listview
     */
    private class StableArrayAdapter extends ArrayAdapter<Schedule> {

        /**
         * Private copy of the rows, filled in the constructor. getCount and getItem read only this
         * copy, not the list held by ArrayAdapter.
         */
        List<Schedule> tSchedules = new ArrayList<Schedule>();

        /**
         * Context passed on to the detail navigation when a row is tapped.
         */
        Context tContext;

        public StableArrayAdapter(Context context, int textViewResourceId,
                                  List<Schedule> objects) {
            super(context, textViewResourceId, objects);

            tContext = context;
            tSchedules.addAll(objects);
        }

        @Override
        public int getCount() {
            return tSchedules.size();
        }

        @Override
        public Schedule getItem(int position) {
            return tSchedules.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so a row's id changes if rows before it are removed or
            // inserted.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as it is; only a null convertView is inflated from the row
            // layout.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.schedule_driver_entity_view, parent, false);
            }

            // Declared final so the click listener created below keeps the schedule for this
            // position.
            final Schedule schedule = getItem(position);

            // Canceled rows get no tap action; every other status opens the detail screen with
            // this Schedule serialized under "schedule".
            if(!schedule.isCanceled()) {

                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.v(TAG, "item clicked");

                        Intent intent = new Intent();
                        intent.putExtra("schedule", schedule);
                        goToScheduleDetail(tContext, intent);

                    }
                });
            } else {
                // A recycled row may still carry the listener of the schedule it showed before.
                convertView.setOnClickListener(null);
            }

            TextView departureDate = (TextView) convertView.findViewById(R.id.departureDate);
            TextView pickUpLocation = (TextView) convertView.findViewById(R.id.pickUpLocation);

            /*
             Change background color
              */
            if(schedule.isCanceled()) {
                // The order matters: canceled is checked before new, and the inactive shade
                // applies only when neither matched. Active rows get the layout's background.
                RelativeLayout timeContainer = (RelativeLayout) convertView.findViewById(R.id.timeContainer);
                LinearLayout locationContainer = (LinearLayout) convertView.findViewById(R.id.locationContainer);


                timeContainer.setBackgroundColor(getResources().getColor(R.color.schedule_stack_canceled));
                locationContainer.setBackgroundColor(getResources().getColor(R.color.schedule_stack_canceled));

            } else if(schedule.isNew()) {
                RelativeLayout timeContainer = (RelativeLayout) convertView.findViewById(R.id.timeContainer);
                LinearLayout locationContainer = (LinearLayout) convertView.findViewById(R.id.locationContainer);

                timeContainer.setBackgroundColor(getResources().getColor(R.color.schedule_stack_new));
                locationContainer.setBackgroundColor(getResources().getColor(R.color.schedule_stack_new));

            } else if(!schedule.isActive()) {
                RelativeLayout timeContainer = (RelativeLayout) convertView.findViewById(R.id.timeContainer);
                LinearLayout locationContainer = (LinearLayout) convertView.findViewById(R.id.locationContainer);

                timeContainer.setBackgroundColor(getResources().getColor(R.color.schedule_stack_deactive));
                locationContainer.setBackgroundColor(getResources().getColor(R.color.schedule_stack_deactive));

            } else {
                // Active rows get the layout's own backgrounds back, since the row may be recycled.
                RelativeLayout timeContainer = (RelativeLayout) convertView.findViewById(R.id.timeContainer);
                LinearLayout locationContainer = (LinearLayout) convertView.findViewById(R.id.locationContainer);

                timeContainer.setBackgroundColor(getResources().getColor(R.color.after_select));
                locationContainer.setBackground(null);
            }


            // The time and pick-up texts are set for every row whatever its status, after the
            // colors.
            TimeManager timeManager = new TimeManager();
            departureDate.setText(timeManager.timeStr(schedule.getDepartureDate()));
            pickUpLocation.setText(schedule.getPickUpLocation());

            return convertView;

        }
    }
}
