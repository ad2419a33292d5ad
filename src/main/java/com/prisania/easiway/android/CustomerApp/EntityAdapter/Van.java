/*
 * Holds a driver's van as a Serializable bean of strings, so it can travel in an Intent or Bundle
 * together with its trip. Only the plate numbers, maker and model have getters; id, gps_id and
 * year can be set but are not read back through this class.
 */
package com.prisania.easiway.android.CustomerApp.EntityAdapter;

import java.io.Serializable;

/**
 * The driver's van, from the "Van" object of a trip's driver.
 */
public class Van implements Serializable {
    private String id;
    /**
     * Two plate numbers are kept side by side, each as a plain string that stays null until its
     * setter runs.
     */
    private String number_cn;
    private String number_hk;
    private String gps_id;
    private String year;
    private String maker;
    private String model;

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber_cn() {
        return number_cn;
    }

    public void setNumber_cn(String number_cn) {
        this.number_cn = number_cn;
    }

    public String getNumber_hk() {
        return number_hk;
    }

    public void setNumber_hk(String number_hk) {
        this.number_hk = number_hk;
    }

    public void setGps_id(String gps_id) {
        this.gps_id = gps_id;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMaker() {
        return maker;
    }

    public void setMaker(String maker) {
        this.maker = maker;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
