/*
 * Serializable van description with Lombok accessors; both plate-number getters replace null with
 * "-", so an unset Hong Kong number reads as "-" rather than null.
 */
package com.prisania.easiwaycommon.Model;

import java.io.Serializable;

import lombok.Data;

@Data
public class VanModel implements Serializable {
    private String number_china;
    private String number_hongkong;
    private String year;
    private String maker;
    private String model;
    private int capacity;

    public String getNumber_china() {
        return number_china == null ? "-" : number_china;
    }

    public String getNumber_hongkong() {
        return number_hongkong == null ? "-" : number_hongkong;
    }
}
