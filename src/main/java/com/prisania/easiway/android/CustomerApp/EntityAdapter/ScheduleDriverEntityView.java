/*
 * Card view for a trip on the driver's schedule, whose layout depends on status. For status 2 the
 * constructor inflates the history card and fills it with setHistoryData. For any other status it
 * inflates the schedule card and runs setData, which also styles the card by status and read flag.
 * Date and time text comes from TimeManager, and departure and destination prefer a place name
 * over the address.
 */
package com.prisania.easiway.android.CustomerApp.EntityAdapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisania.easiway.android.CommonAPI.UIs.TimeManager;
import com.prisania.easiway.android.R;

import java.util.Date;

public class ScheduleDriverEntityView extends LinearLayout {

    private static final String TAG = "ScheduleDriverEntityVie";
    private TextView time;
    private TextView day;
    private TextView departure;
    private TextView destination;
    private TextView confirm;

    private ImageButton enterArrow;
    private RelativeLayout confirmBackground;
    private RelativeLayout timeContainer;
    private RelativeLayout locationContainer;

    private TextView statusName;
    private Context iContext;
    private ScheduleDriverEntity scheduleDriverEntity;

    public ScheduleDriverEntityView(Context context, ScheduleDriverEntity scheduleDriverEntity) {
        super(context);
        this.iContext = context;
        this.scheduleDriverEntity = scheduleDriverEntity;

        LayoutInflater inflater = (LayoutInflater) iContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout;
        // status 2 uses the history card, every other status the schedule card
        if(scheduleDriverEntity.getStatus() == ScheduleCustomerEntity.TRIPSTATUS_PENDING){
            // Only day, time, departure and destination are bound here. confirm, timeContainer,
            // statusName and enterArrow stay null, so setData's status styling needs the other
            // card.
            layout= inflater.inflate(R.layout.schedule_history_driver_entity_view, this, true);
            this.day = (TextView) layout.findViewById(R.id.departureDate);
            this.time = (TextView) layout.findViewById(R.id.departureTime);
            this.departure = (TextView) layout.findViewById(R.id.pickUpLocation);
            this.destination = (TextView) layout.findViewById(R.id.destination);
            setHistoryData(scheduleDriverEntity);
        }
        else{
            // This card binds no time or destination view, so setHistoryData must not be called on
            // it: time.setText would throw NullPointerException.
            layout= inflater.inflate(R.layout.schedule_driver_entity_view, this, true);
            this.day = (TextView) layout.findViewById(R.id.departureDate);
            this.departure = (TextView) layout.findViewById(R.id.pickUpLocation);
            this.confirm = (TextView) layout.findViewById(R.id.confirmText);

            this.timeContainer = (RelativeLayout) layout.findViewById(R.id.timeContainer);
            this.statusName = (TextView) layout.findViewById(R.id.statusName);
            this.enterArrow = (ImageButton) layout.findViewById(R.id.enterArrow);

            setData(scheduleDriverEntity);
        }
    }

    /**
     * Expects from_name to be non-null: an empty name falls back to from_address and a null one
     * throws. The day label gets TimeManager.timeStr, not dateStr.
     */
    public void setData(ScheduleDriverEntity entity) {
        Date dateTime = entity.getBooked_at();
        TimeManager manager = new TimeManager();
        // date label
        day.setText(manager.timeStr(dateTime));
        // location label
        if(entity.getFrom_name().isEmpty())
            departure.setText(entity.getFrom_address());
        else
            departure.setText(entity.getFrom_name());
        // status label and container
        int status = entity.getStatus();
        // Status codes come from ScheduleCustomerEntity. Statuses 0, 1 and 6 give the time block
        // the schedule_stack_deactive color. 3 and 4 mark the card as new only while it is unread,
        // so a read assigned trip keeps the layout defaults. 100 and 101 show the cancelled label
        // and hide the arrow. Other values, such as 5 or 999, match no case and leave the card as
        // inflated.
        switch (status){
            case ScheduleCustomerEntity.TRIPSTATUS_PAYING:
            case ScheduleCustomerEntity.TRIPSTATUS_PAID:
            case ScheduleCustomerEntity.TRIPSTATUS_ARRIVED:
                timeContainer.setBackgroundColor(getResources().getColor(R.color.schedule_stack_deactive));
                break;
            case ScheduleCustomerEntity.TRIPSTATUS_ASSIGNED:
            case ScheduleCustomerEntity.TRIPSTATUS_PICKUP:
                Log.v(TAG, "trip_id: "+entity.getId()+", driver_read: "+entity.isRead());
                if (!entity.isRead()){
                    timeContainer.setBackgroundColor(getResources().getColor(R.color.schedule_stack_new));
                    statusName.setText(R.string.schedule_status_new);
                    statusName.setVisibility(VISIBLE);
                    enterArrow.setVisibility(GONE);
                }
                break;
            case ScheduleCustomerEntity.TRIPSTATUS_USERCANCEL:
            case ScheduleCustomerEntity.TRIPSTATUS_DRIVERCANCEL:
                timeContainer.setBackgroundColor(getResources().getColor(R.color.schedule_stack_canceled));
                statusName.setText(R.string.schedule_status_canceld);
                statusName.setVisibility(VISIBLE);
                enterArrow.setVisibility(GONE);
                break;
        }
    }

    /**
     * Fills the history card: the date from dateStr, the time from timeStr, and for both ends the
     * name, or the address when the name is empty. A null name throws, as in setData.
     */
    public void setHistoryData(ScheduleDriverEntity entity) {
        Date dateTime = entity.getBooked_at();
        TimeManager manager = new TimeManager();
        // date label
        day.setText(manager.dateStr(dateTime));
        // time label
        time.setText(manager.timeStr(dateTime));
        // location label
        if(entity.getFrom_name().isEmpty())
            departure.setText(entity.getFrom_address());
        else
            departure.setText(entity.getFrom_name());
        if(entity.getTo_name().isEmpty())
            destination.setText(entity.getTo_address());
        else
            destination.setText(entity.getTo_name());
    }

}
