/*
 * Serializable wrapper around a single phone number, with Lombok-generated accessors.
 */
package com.prisania.easiwaycommon.Model;

import java.io.Serializable;

import lombok.Data;

@Data
public class MobileModel implements Serializable {
    public String phone;
}
