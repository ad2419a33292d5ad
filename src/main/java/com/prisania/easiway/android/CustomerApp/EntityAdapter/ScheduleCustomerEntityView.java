/*
 * Card view for a customer's scheduled trip. The constructor inflates
 * schedule_customer_entity_view into itself, keeps the text views it needs and calls setData,
 * which writes the booking date and time, both addresses and a status label. Dates are shown in
 * the fixed GMT+8 zone rather than the device zone.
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

public class ScheduleCustomerEntityView extends LinearLayout {

    private TextView time;
    private TextView day;
    private TextView departure;
    private TextView destination;
    private TextView confirm;

    private RelativeLayout confirmBackground;
    private RelativeLayout timeContainer;
    private RelativeLayout locationContainer;
    private Context iContext;
    private ScheduleCustomerEntity scheduleCustomerEntity;

    public ScheduleCustomerEntityView(Context context, ScheduleCustomerEntity scheduleCustomerEntity) {
        super(context);
        this.iContext = context;
        this.scheduleCustomerEntity = scheduleCustomerEntity;

        LayoutInflater inflater = (LayoutInflater) iContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become children of this view and the
        // lookups below search them.
        View layout = inflater.inflate(R.layout.schedule_customer_entity_view, this, true);

        this.day = (TextView) layout.findViewById(R.id.departureDate);
        this.time = (TextView) layout.findViewById(R.id.departureTime);
        this.departure = (TextView) layout.findViewById(R.id.pickUpLocation);
        this.destination = (TextView) layout.findViewById(R.id.destination);
        this.confirm = (TextView) layout.findViewById(R.id.confirmText);

        setData(scheduleCustomerEntity);
    }

    /**
     * Public, so a caller can rebind the card to another entity; each call builds new formatters.
     * Month, weekday and AM/PM names follow the default locale.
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

        // In an English locale, a booking at 21:30 GMT+8 on Tuesday, 5 March, gives day text Mar
        // 05. Tue and time text 09:30PM. hh is the 12-hour clock and the AM/PM marker is appended
        // with no space.
        day.setText(dateFormat.format(dateTime) + " " + dayFormat.format(dateTime));
        time.setText(timeFormat.format(dateTime) + amPmFormat.format(dateTime));
        departure.setText(entity.getFrom_address());
        destination.setText(entity.getTo_address());
        // Each status from 0 to 5 gets its own label and any value above 5 gets end_driving, so
        // arrival 6, cancellations 100 and 101 and error 999 all read as ended. A negative status
        // leaves the layout's text as it was.
        if(entity.getStatus() == ScheduleCustomerEntity.TRIPSTATUS_PAYING)
            confirm.setText(getResources().getString(R.string.paying) );
        else if(entity.getStatus() == ScheduleCustomerEntity.TRIPSTATUS_PAID)
            confirm.setText(getResources().getString(R.string.paid) );
        else if(entity.getStatus() == ScheduleCustomerEntity.TRIPSTATUS_PENDING)
            confirm.setText(getResources().getString(R.string.hold_on));
        else if(entity.getStatus() == ScheduleCustomerEntity.TRIPSTATUS_ASSIGNED)
            confirm.setText(getResources().getString(R.string.driver_confirm));
        else if(entity.getStatus() == ScheduleCustomerEntity.TRIPSTATUS_PICKUP)
            confirm.setText(getResources().getString(R.string.pickuping));
        else if(entity.getStatus() == ScheduleCustomerEntity.TRIPSTATUS_DRIVING)
            confirm.setText(getResources().getString(R.string.driving));
        else if(entity.getStatus() > ScheduleCustomerEntity.TRIPSTATUS_DRIVING)
            confirm.setText(getResources().getString(R.string.end_driving));

    }

}
