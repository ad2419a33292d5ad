package com.prisania.easiway.android.CustomerApp.EntityAdapter;

import java.io.Serializable;

/**
 * The van company a trip's driver works for, from the driver's "Company" object.
 */
public class Company implements Serializable {
    private long id;
    private String name;
    private String phone;

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
