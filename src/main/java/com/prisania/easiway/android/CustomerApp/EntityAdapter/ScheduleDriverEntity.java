package com.prisania.easiway.android.CustomerApp.EntityAdapter;

import java.io.Serializable;
import java.util.Date;

/**
 * Trip record as the driver sees it, filled field by field through the setters from server JSON.
 * The status codes are those of ScheduleCustomerEntity. In the weekly pocket list, the first
 * trip of each week is marked with pocket and carries the week's total.
 */
public class ScheduleDriverEntity implements Serializable {
    private long id;
    private long user_id;
    private String from_name = "";
    private String to_name = "";
    private String from_address = "";
    private String to_address = "";
    private String customer_name = "";
    private String customer_phone = "";
    private double from_latitude;
    private double from_longitude;
    private double to_latitude;
    private double to_longitude;
    private double start_latitude;
    private double start_longitude;
    private double finish_latitude;
    private double finish_longitude;
    private Date booked_at;
    private Date started_at;
    private Date finished_at;
    private float pay_amount;
    private int status;
    private boolean read;
    private boolean pocket;
    private String pocketTotal;

    /**
     * The trip has reached its destination.
     */
    public boolean arrived() {
        return status == ScheduleCustomerEntity.TRIPSTATUS_ARRIVED;
    }

    /**
     * Cancelled by the customer or by the driver.
     */
    public boolean isCancel() {
        return status == ScheduleCustomerEntity.TRIPSTATUS_USERCANCEL
                || status == ScheduleCustomerEntity.TRIPSTATUS_DRIVERCANCEL;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getFrom_name() {
        return from_name;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }

    public String getTo_name() {
        return to_name;
    }

    public void setTo_name(String to_name) {
        this.to_name = to_name;
    }

    public String getFrom_address() {
        return from_address;
    }

    public void setFrom_address(String from_address) {
        this.from_address = from_address;
    }

    public String getTo_address() {
        return to_address;
    }

    public void setTo_address(String to_address) {
        this.to_address = to_address;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getCustomer_phone() {
        return customer_phone;
    }

    public void setCustomer_phone(String customer_phone) {
        this.customer_phone = customer_phone;
    }

    public double getFrom_latitude() {
        return from_latitude;
    }

    public void setFrom_latitude(double from_latitude) {
        this.from_latitude = from_latitude;
    }

    public double getFrom_longitude() {
        return from_longitude;
    }

    public void setFrom_longitude(double from_longitude) {
        this.from_longitude = from_longitude;
    }

    public double getTo_latitude() {
        return to_latitude;
    }

    public void setTo_latitude(double to_latitude) {
        this.to_latitude = to_latitude;
    }

    public double getTo_longitude() {
        return to_longitude;
    }

    public void setTo_longitude(double to_longitude) {
        this.to_longitude = to_longitude;
    }

    public void setStart_latitude(double start_latitude) {
        this.start_latitude = start_latitude;
    }

    public void setStart_longitude(double start_longitude) {
        this.start_longitude = start_longitude;
    }

    public void setFinish_latitude(double finish_latitude) {
        this.finish_latitude = finish_latitude;
    }

    public void setFinish_longitude(double finish_longitude) {
        this.finish_longitude = finish_longitude;
    }

    public Date getBooked_at() {
        return booked_at;
    }

    public void setBooked_at(Date booked_at) {
        this.booked_at = booked_at;
    }

    public Date getStarted_at() {
        return started_at;
    }

    public void setStarted_at(Date started_at) {
        this.started_at = started_at;
    }

    public Date getFinished_at() {
        return finished_at;
    }

    public void setFinished_at(Date finished_at) {
        this.finished_at = finished_at;
    }

    public float getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(float pay_amount) {
        this.pay_amount = pay_amount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isPocket() {
        return pocket;
    }

    public void setPocket(boolean pocket) {
        this.pocket = pocket;
    }

    public String getPocketTotal() {
        return pocketTotal;
    }

    public void setPocketTotal(String pocketTotal) {
        this.pocketTotal = pocketTotal;
    }
}
