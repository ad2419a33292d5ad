/*
 * Serializable notice record holding a message, URL, integer type and enabled flag.
 */
package com.prisania.easiwaycommon.Model;

import java.io.Serializable;

import lombok.Data;

@Data
public class NoticeModel implements Serializable {
    private String url;
    private int type;
    private boolean enabled;
    private String message;
}
