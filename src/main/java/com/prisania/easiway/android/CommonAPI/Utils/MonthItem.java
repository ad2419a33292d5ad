/*
 * Holds one calendar cell: its day of month, where 0 means blank, plus flags for today and for
 * having a scheduled event.
 */
package com.prisania.easiway.android.CommonAPI.Utils;

public class MonthItem {
    private boolean today=false;
    /**
     * Starts false and is set only when a schedules response names this day.
     */
    private boolean hasEvent=false;
    private int dayValue;

    public MonthItem() {
    }

    public MonthItem(int day, boolean isToday) {
        dayValue = day;
        today = isToday;
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public boolean isHasEvent() {
        return hasEvent;
    }

    public void setHasEvent(boolean hasEvent) {
        this.hasEvent = hasEvent;
    }

    public int getDay() {
        return dayValue;
    }

    public void setDay(int day) {
        this.dayValue = day;
    }
}
