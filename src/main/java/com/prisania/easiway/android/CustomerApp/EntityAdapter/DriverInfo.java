/*
 * A serializable driver record. Most fields have plain getters and setters, while mobile numbers,
 * van and company are filled from org.json objects. setVan and setCompany each build a fresh
 * object and copy only the keys that checkResponse reports as present and not JSON null. Parse
 * failures are caught inside each setter, so one bad field never aborts the whole record.
 */
package com.prisania.easiway.android.CustomerApp.EntityAdapter;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverInfo implements Serializable{
    private String id;
    private double last_latitude;
    private double last_longitude;
    private float last_heading;
    private float rate_count;
    private float rate_sum;
    private String name;
    private String locale;
    private String photo;
    private boolean activated;
    private String hk_license;
    private String cn_license;
    private String[] mobile;
    private String email;
    private Van van;
    private Company company;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLast_latitude() {
        return last_latitude;
    }

    public void setLast_latitude(double last_latitude) {
        this.last_latitude = last_latitude;
    }

    public double getLast_longitude() {
        return last_longitude;
    }

    public void setLast_longitude(double last_longitude) {
        this.last_longitude = last_longitude;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
    
    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public float getLast_heading() {
        return last_heading;
    }

    public void setLast_heading(float last_heading) {
        this.last_heading = last_heading;
    }

    public float getRate_count() {
        return rate_count;
    }

    public void setRate_count(float rate_count) {
        this.rate_count = rate_count;
    }

    public float getRate_sum() {
        return rate_sum;
    }

    public void setRate_sum(float rate_sum) {
        this.rate_sum = rate_sum;
    }

    public String getHk_license() {
        return hk_license;
    }

    public void setHk_license(String hk_license) {
        this.hk_license = hk_license;
    }

    public String getCn_license() {
        return cn_license;
    }

    public void setCn_license(String cn_license) {
        this.cn_license = cn_license;
    }

    /**
     * Stays null until setMobile receives a non-empty array.
     */
    public String[] getMobile() {
        return mobile;
    }

    /**
     * Expects an array of objects that each hold a "phone" string. An empty array leaves mobile as
     * it was. An element that fails to parse leaves null at its index, so [{"phone":"1"},{}] gives
     * {"1", null}.
     */
    public void setMobile(JSONArray obj) {
        if( obj.length() > 0) {
            mobile = new String[obj.length()];
            for( int i=0; i<obj.length(); i++ ) {
                try {
                    JSONObject row = obj.getJSONObject(i);
                    mobile[i] = row.getString("phone");
                } catch (JSONException e) {

                }
            }
        }
    }

    /**
     * Always replaces van, even when no key matches. A getString failure jumps to the catch and
     * skips the remaining keys, but fields already copied stay set.
     */
    public void setVan(JSONObject vnaObject) {
        van = new Van();
        try {
            if( checkResponse(vnaObject,"id"))
                van.setId(vnaObject.getString("id"));
            if( checkResponse(vnaObject,"number_china"))
                van.setNumber_cn(vnaObject.getString("number_china"));
            if( checkResponse(vnaObject,"number_hongkong"))
                van.setNumber_hk(vnaObject.getString("number_hongkong"));
            if( checkResponse(vnaObject,"gps_id"))
                van.setGps_id(vnaObject.getString("gps_id"));
            if( checkResponse(vnaObject,"year"))
                van.setYear(vnaObject.getString("year"));
            if( checkResponse(vnaObject,"maker"))
                van.setMaker(vnaObject.getString("maker"));
            if( checkResponse(vnaObject,"model"))
                van.setModel(vnaObject.getString("model"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public Company getCompany() {
        return company;
    }

    public void setCompany(JSONObject companyObj) {
        company = new Company();
        try {
            // The id is read with getLong, so a non-numeric id throws, gets printed, and leaves
            // name and phone unset on the new Company.
            if( checkResponse(companyObj,"id"))
                company.setId(companyObj.getLong("id"));
            if( checkResponse(companyObj,"name"))
                company.setName(companyObj.getString("name"));
            if( checkResponse(companyObj,"phone"))
                company.setPhone(companyObj.getString("phone"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Van getVan() {
        return van;
    }

    /**
     * Returns true only when the key exists and its value's string form is not "null". That
     * excludes both JSON null and the literal string "null", while an empty string still counts as
     * present. A missing key makes get throw, which is printed, and the method returns false.
     */
    private boolean checkResponse( JSONObject object, String key) {
        boolean isExist = false;
        try {
            Object msg = object.get(key);
            if (!msg.toString().equals("null")) {
                isExist = true;
            } else {
                isExist = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isExist;
    }

}
