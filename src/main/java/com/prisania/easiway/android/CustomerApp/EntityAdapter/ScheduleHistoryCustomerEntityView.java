/*
 * Card view for a past customer trip. The constructor inflates
 * schedule_history_customer_entity_view into itself, and setData writes the booking date, time and
 * both addresses. Dates are formatted in the fixed GMT+8 zone as in ScheduleCustomerEntityView,
 * but no status label is shown.
 */
package com.prisania.easiway.android.CustomerApp.EntityAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisania.easiway.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ScheduleHistoryCustomerEntityView extends LinearLayout {

    private TextView time;
    private TextView day;
    private TextView departure;
    private TextView destination;

    private RelativeLayout confirmBackground;
    private RelativeLayout timeContainer;
    private RelativeLayout locationContainer;
    private Context iContext;
    private ScheduleCustomerEntity scheduleCustomerEntity;

    public ScheduleHistoryCustomerEntityView(Context context, ScheduleCustomerEntity scheduleCustomerEntity) {
        super(context);
        this.iContext = context;
        this.scheduleCustomerEntity = scheduleCustomerEntity;

        LayoutInflater inflater = (LayoutInflater) iContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot true, so the lookups below find the card's own children.
        View layout = inflater.inflate(R.layout.schedule_history_customer_entity_view, this, true);

        this.day = (TextView) layout.findViewById(R.id.departureDate);
        this.time = (TextView) layout.findViewById(R.id.departureTime);
        this.departure = (TextView) layout.findViewById(R.id.pickUpLocation);
        this.destination = (TextView) layout.findViewById(R.id.destination);

        setData(scheduleCustomerEntity);
    }

    /**
     * Can be called again to rebind, and builds fresh formatters on each call. Month, weekday and
     * AM/PM names follow the default locale.
     */
    public void setData(ScheduleCustomerEntity entity) {
        Date dateTime = entity.getBooked_at();

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd.");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");
        dayFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm");
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        SimpleDateFormat amPmFormat = new SimpleDateFormat("a");
        amPmFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

        // In an English locale, 08:05 GMT+8 on Friday, 1 March, shows day text Mar 01. Fri and
        // time text 08:05AM, with no space.
        day.setText(dateFormat.format(dateTime) + " " + dayFormat.format(dateTime));
        time.setText(timeFormat.format(dateTime) + amPmFormat.format(dateTime));
        // Raw addresses are shown here, never the place names.
        departure.setText(entity.getFrom_address());
        destination.setText(entity.getTo_address());
    }

}
