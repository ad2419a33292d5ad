package com.prisania.easiway.android.CommonAPI.Adapter;

import java.util.Date;

/**
 * One week of a driver's monthly earnings: its start and end and the week's total fare.
 */
public class PocketEntity {
    private Date start;
    private Date end;
    private String fare;
    private boolean thisWeek;

    public PocketEntity(Date start, Date end, String fare) {
        this.start = start;
        this.end = end;
        this.fare = fare;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public String getFare() {
        return fare;
    }

    public boolean isThisWeek() {
        return thisWeek;
    }

    public void setThisWeek(boolean thisWeek) {
        this.thisWeek = thisWeek;
    }
}
