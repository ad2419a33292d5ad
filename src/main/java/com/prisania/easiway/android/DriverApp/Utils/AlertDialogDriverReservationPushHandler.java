/*
 * Carries the text for a reservation push dialog (title, time, day, dep, des and the bottom button
 * label) and whether the dialog closes after that button. bottomButton is the press hook and only
 * logs a warning unless a subclass overrides it.
 */
package com.prisania.easiway.android.DriverApp.Utils;

import android.util.Log;

public class AlertDialogDriverReservationPushHandler {

    String title, time, day, dep, des, buttonText;
    boolean closeAfterBottomBtn;

    public boolean isCloseAfterBottomBtn() {
        return closeAfterBottomBtn;
    }


    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getDay() {
        return day;
    }

    public String getDep() {
        return dep;
    }

    public String getDes() {
        return des;
    }

    public String getButtonText() {
        return buttonText;
    }


    /**
     * Stores every argument as given, with no checks, so a null label is returned unchanged by its
     * getter.
     */
    public AlertDialogDriverReservationPushHandler(String title,  String time, String day, String dep, String des, String buttonText, boolean closeAfterBottomBtn) {

        this.title = title;
        this.time = time;
        this.day = day;
        this.dep = dep;
        this.des = des;
        this.buttonText = buttonText;
        this.closeAfterBottomBtn = closeAfterBottomBtn;
    }

    public void bottomButton() {

        // Override this method when you use this class

        Log.w("warning", "yout don't override confirm metohd in AlertDialogDriverReservationPushHandler");
    }

}
