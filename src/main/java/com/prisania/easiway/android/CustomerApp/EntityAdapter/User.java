package com.prisania.easiway.android.CustomerApp.EntityAdapter;

import java.io.Serializable;

/**
 * The customer of a trip, from the trip's "User" object.
 */
public class User implements Serializable {
    private String name;
    private String phone;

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
