/*
 * Holds one trip entry as a Serializable value, so it can be put into an Intent extra, as
 * ScheduleActivity does when a row is tapped. Only the departure date, pick-up location and status
 * are set, through the package-private constructor. Every other field keeps its initializer, so
 * its getter always returns that fixed string. The status flags read the single int: 0 is active,
 * 2 canceled and 3 new, and any other value, such as 1, makes all three return false.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import java.io.Serializable;
import java.util.Date;

public class Schedule implements Serializable {

    private Date departureDate = new Date();
    private String pickUpLocation = "";
    private int status = 0;
    private String customerName = "FIXME NAME";
    private String customerNumber = "";
    private String destination = "FIXME KKKKOREA";
    private String fare = "FIXME 999RB";
    private String fareMember = "FIXME Dana";
    private String timeDuration = "FIXME 99HOUR";
    private String distance = "FIXME 10KM";

    Schedule(Date departureDate, String pickUpLocation, int status) {
        this.departureDate = departureDate;
        this.pickUpLocation = pickUpLocation;
        this.status = status;
    }

    public Date getDepartureDate() {
        return this.departureDate;
    }

    public int getStatus() {
        return this.status;
    }

    public String getPickUpLocation() {
        return this.pickUpLocation;
    }

    public String getCustomerName() {
        return this.customerName;
    }

    public String getDestination() {
        return this.destination;
    }

    public String getCustomerNumber() {
        return this.customerNumber;
    }

    public String getFare() {
        return this.fare;
    }

    public String getDistance() {
        return this.distance;
    }

    public String getTimeDuration() {
        return this.timeDuration;
    }

    public boolean isActive() {
        return this.status == 0 ? true : false;
    }

    public boolean isCanceled() {
        return this.status == 2 ? true : false;
    }

    public boolean isNew() {
        return this.status == 3 ? true : false;
    }

    public String getFareMember() {
        return this.fareMember;
    }


}
