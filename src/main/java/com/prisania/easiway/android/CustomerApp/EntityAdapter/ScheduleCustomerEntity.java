/*
 * Serializable trip record for the customer app. It holds route names, addresses and coordinates,
 * booking, start and finish times with their positions, payment, status, cancel reason and read
 * flag, plus the user and driver parsed from JSON. setDriver and setUser build fresh objects and
 * copy each key only when checkResponse finds it present and not JSON null, so absent keys leave
 * defaults. Status, cancel and payment codes are int constants that the schedule views compare
 * against. Apart from those two parsers and setPayment_method, which maps a text code, the
 * accessors store and return values unchanged.
 */
package com.prisania.easiway.android.CustomerApp.EntityAdapter;

import android.util.Log;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class ScheduleCustomerEntity implements Serializable {
    /**
     * Trip status codes: 0 to 6 follow the trip from payment through arrival, 100 and 101 are
     * cancellations and 999 is an error. The views rely on the numeric order, so
     * ScheduleCustomerEntityView shows its ended label for any value above 5, including 100, 101
     * and 999.
     */
    public static final int TRIPSTATUS_DRIVERCANCEL = 101;
    public static final int TRIPSTATUS_USERCANCEL = 100;
    public static final int TRIPSTATUS_PAYING = 0;// need pay
    public static final int TRIPSTATUS_PAID = 1;// already paid
    public static final int TRIPSTATUS_PENDING = 2;
    public static final int TRIPSTATUS_ASSIGNED = 3;
    public static final int TRIPSTATUS_PICKUP = 4;
    public static final int TRIPSTATUS_DRIVING = 5;
    public static final int TRIPSTATUS_ARRIVED = 6;
    public static final int TRIPSTATUS_ERROR = 999;
    /**
     * Cancel reason codes for cancel_reason, whose setter takes the int as given with no range
     * check.
     */
    public static final int TRIPCANCEL_USER = 0;
    public static final int TRIPCANCEL_NOSHOW = 1;
    public static final int TRIPCANCEL_DELEGATE = 2;
    /**
     * Payment codes that setPayment_method produces from text values.
     */
    public static final int TRIPPAYMENTL_CASH = 0;
    public static final int TRIPPAYMENTL_CREDITCARD = 1;
    public static final int TRIPPAYMENTL_ALIPAY = 2;
    private long id;
    private long user_id;
    private String from_name;
    private String to_name;
    private String from_address;
    private String to_address;
    private double from_latitude;
    private double from_longitude;
    /**
     * Filled only by setUser and setDriver from JSON, and null until they run.
     */
    private User user;
    private DriverInfo driver;
    private double to_latitude;
    private double to_longitude;
    private int payment_method;
    private float pay_amount;
    /**
     * booked_at is the time the schedule views format for their date and time labels.
     */
    private Date booked_at;
    private Date started_at;
    private double start_latitude;
    private double start_longitude;
    private Date finished_at;
    private double finish_latitude;
    private double finish_longitude;
    private int status;
    private int cancel_reason;
    private boolean read;
    private long driver_id;

    public ScheduleCustomerEntity() {

    }

    public DriverInfo getDriver() {
        return driver;
    }

    /**
     * Replaces driver with a new DriverInfo and copies each key that checkResponse reports as
     * present and non-null, in the order below. Everything runs in one try block, so the first
     * getter that throws, such as one for a non-boolean activated, is logged and every later key
     * is skipped. That leaves a partly filled driver rather than failing the caller. Heading and
     * rating values are read as double and narrowed to float.
     */
    public void setDriver(JSONObject driverObject) {
        this.driver = new DriverInfo();

        try {
            if (checkResponse(driverObject, "email"))
                driver.setEmail(driverObject.getString("email"));
            if (checkResponse(driverObject, "name"))
                driver.setName(driverObject.getString("name"));
            if (checkResponse(driverObject, "locale"))
                driver.setLocale(driverObject.getString("locale"));
            if (checkResponse(driverObject, "photo"))
                driver.setPhoto(driverObject.getString("photo"));
            if (checkResponse(driverObject, "activated"))
                driver.setActivated(driverObject
                        .getBoolean("activated"));
            if (checkResponse(driverObject, "last_latitude"))
                driver.setLast_latitude(driverObject
                        .getDouble("last_latitude"));
            if (checkResponse(driverObject, "last_longitude"))
                driver.setLast_longitude(driverObject
                        .getDouble("last_longitude"));
            if (checkResponse(driverObject, "last_heading"))
                driver.setLast_heading((float) driverObject
                        .getDouble("last_heading"));
            if (checkResponse(driverObject, "rate_count"))
                driver.setRate_count((float) driverObject
                        .getDouble("rate_count"));
            if (checkResponse(driverObject, "rate_sum"))
                driver.setRate_sum((float) driverObject.getDouble("rate_sum"));
            if (checkResponse(driverObject, "hk_license_copy"))
                driver.setHk_license(driverObject
                        .getString("hk_license_copy"));
            if (checkResponse(driverObject, "cn_license_copy"))
                driver.setCn_license(driverObject
                        .getString("cn_license_copy"));
            if (checkResponse(driverObject, "id"))
                driver.setId(driverObject.getString("id"));
            // Mobiles, Van and Company are handed over as a raw JSON array and raw JSON objects.
            if (checkResponse(driverObject, "Mobiles"))
                driver.setMobile(driverObject
                        .getJSONArray("Mobiles"));
            if (checkResponse(driverObject, "Van"))
                driver.setVan(driverObject
                        .getJSONObject("Van"));
            if (checkResponse(driverObject, "Company"))
                driver.setCompany(driverObject
                        .getJSONObject("Company"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(long driver_id) {
        this.driver_id = driver_id;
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

    public int getPayment_method() {
        return payment_method;
    }

    /**
     * Maps a text code to a TRIPPAYMENTL constant: alipay gives 2 and creditcard gives 1. unionpay
     * leaves the current value untouched, which is 0 on a new object. Any other text, including an
     * empty one, gives 0. The comparison is case-sensitive, so Alipay falls to cash, and a null
     * argument throws NullPointerException.
     */
    public void setPayment_method(String payment_method) {
        if (payment_method.equals("alipay"))
            this.payment_method = TRIPPAYMENTL_ALIPAY;
        else if (payment_method.equals("creditcard"))
            this.payment_method = TRIPPAYMENTL_CREDITCARD;
        else if (payment_method.equals("unionpay"))
            ;
        else
            this.payment_method = TRIPPAYMENTL_CASH;
    }

    public float getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(float pay_amount) {
        this.pay_amount = pay_amount;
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

    public double getStart_latitude() {
        return start_latitude;
    }

    public void setStart_latitude(double start_latitude) {
        this.start_latitude = start_latitude;
    }

    public double getStart_longitude() {
        return start_longitude;
    }

    public void setStart_longitude(double start_longitude) {
        this.start_longitude = start_longitude;
    }

    public Date getFinished_at() {
        return finished_at;
    }

    public void setFinished_at(Date finished_at) {
        this.finished_at = finished_at;
    }

    public double getFinish_latitude() {
        return finish_latitude;
    }

    public void setFinish_latitude(double finish_latitude) {
        this.finish_latitude = finish_latitude;
    }

    public double getFinish_longitude() {
        return finish_longitude;
    }

    public void setFinish_longitude(double finish_longitude) {
        this.finish_longitude = finish_longitude;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCancel_reason() {
        return cancel_reason;
    }

    public void setCancel_reason(int cancel_reason) {
        this.cancel_reason = cancel_reason;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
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

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUser_id() {
        return user_id;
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

    /**
     * Returns true only when the key exists and its value does not print as null. A missing key
     * makes get throw, which is caught and logged, so absence and JSON null both give false, and a
     * null object does the same. A string value that is literally null also counts as absent. Each
     * call logs the value at info level.
     */
    private boolean checkResponse(JSONObject object, String key) {
        boolean hasElement = false;
        Object msg;
        try {
            msg = object.get(key);

            if (msg.toString().equals("null"))
                Log.i("driver null", msg.toString());
            else {
                Log.i("driver msg", msg.toString());
                hasElement = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasElement;
    }

    public User getUser() {
        return user;
    }

    /**
     * Replaces user with a new User and copies the name and, when a Mobile object is present, its
     * phone. If Mobile is present but is not a JSON object, getJSONObject throws, so the phone is
     * skipped and the name already set stays.
     */
    public void setUser(JSONObject userObj) {
        this.user = new User();

        try {
            if (checkResponse(userObj, "name"))
                user.setName(userObj.getString("name"));
            if (checkResponse(userObj, "Mobile")) {
                JSONObject MobileObj = userObj.getJSONObject("Mobile");
                // checkResponse is reused on the nested object, so a Mobile without a phone leaves
                // the phone unset.
                if (checkResponse(MobileObj, "phone"))
                    user.setPhone(MobileObj.getString("phone"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
