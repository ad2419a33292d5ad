/*
 * Builds a row for one ScheduleDriverEntity, picking the pocket_day_view layout when isPocket is
 * true and pocket_day_trip_view otherwise. Both layouts show the booking time formatted by
 * TimeManager, the customer name, the from and to addresses and the fare. The pocket layout also
 * shows a date and the pocket total. Everything is bound once in the constructor with no rebinding
 * method, so each entity needs a new view.
 */
package com.prisania.easiway.android.CustomerApp.EntityAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisania.easiway.android.CommonAPI.UIs.TimeManager;
import com.prisania.easiway.android.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class PocketWeekEntityView extends LinearLayout {
    private static final String TAG = "PocketWeekEntityView";
    private Context iContext;
    private ScheduleDriverEntity scheduleDriverEntity;

    public PocketWeekEntityView(Context context, ScheduleDriverEntity entity) {
        super(context);
        this.iContext = context;

        this.scheduleDriverEntity = entity;

        LayoutInflater li = (LayoutInflater) iContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both branches look up views by the same ids, so each inflated layout must contain time,
        // name, from, to and fare. Only the pocket layout needs date and fareTotal.
        if(entity.isPocket()){
            li.inflate(R.layout.pocket_day_view, this, true);

            TextView time = (TextView)findViewById(R.id.time);
            TextView name = (TextView)findViewById(R.id.name);
            TextView from = (TextView)findViewById(R.id.from);
            TextView to = (TextView)findViewById(R.id.to);
            TextView fare = (TextView)findViewById(R.id.fare);
            TextView date = (TextView)findViewById(R.id.date);
            TextView fareTotal = (TextView) findViewById(R.id.fareTotal);

            TimeManager t = new TimeManager();
            time.setText(t.dateStr(entity.getBooked_at()));
            name.setText(entity.getCustomer_name());
            from.setText(entity.getFrom_address());
            to.setText(entity.getTo_address());
            // The fare text is the amount's string form followed by " RMB", so an amount of 120
            // shows as "120 RMB".
            fare.setText(entity.getPay_amount()+ " RMB");

            // The date is printed as year, month and day separated by spaces, and always in the
            // GMT+8 zone whatever the device zone is, so the same booking shows the same date
            // everywhere.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM dd");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

            date.setText(sdf.format(entity.getBooked_at()));
            fareTotal.setText(entity.getPocketTotal() + " RMB");

        }else{
            li.inflate(R.layout.pocket_day_trip_view, this, true);

            TextView time = (TextView)findViewById(R.id.time);
            TextView name = (TextView)findViewById(R.id.name);
            TextView from = (TextView)findViewById(R.id.from);
            TextView to = (TextView)findViewById(R.id.to);
            TextView fare = (TextView)findViewById(R.id.fare);

            TimeManager t = new TimeManager();
            time.setText(t.dateStr(entity.getBooked_at()));
            name.setText(entity.getCustomer_name());
            from.setText(entity.getFrom_address());
            to.setText(entity.getTo_address());
            fare.setText(entity.getPay_amount()+ " RMB");

        }

    }

}
