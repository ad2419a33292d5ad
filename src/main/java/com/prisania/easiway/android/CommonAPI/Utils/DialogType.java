package com.prisania.easiway.android.CommonAPI.Utils;

import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler.ALERT_TPYE;

/**
 * The popup kinds of the newer screens, each one of CommonActivity's popup layouts.
 */
public enum DialogType {
    NEW_NOTITLE_OK_CANCEL(ALERT_TPYE.NOTITLE_OK_CANCEL);

    public final ALERT_TPYE alertType;

    DialogType(ALERT_TPYE alertType) {
        this.alertType = alertType;
    }
}
