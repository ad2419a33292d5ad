/*
 * Holds the labels for a stack of four dialog buttons and, per button, whether the dialog should
 * close after that button is pressed. Each click method is a hook that a subclass, often an
 * anonymous one, overrides to act on the press. Without an override, a click only logs a warning.
 */
package com.prisania.easiway.android.DriverApp.Utils;

import android.util.Log;

public class AlertDialogDriverBottomBtnStackHandler {

    String Button1Text, Button2Text, Button3Text, Button4Text;
    boolean closeAfterBtn1, closeAfterBtn2, closeAfterBtn3, closeAfterBtn4;

    /**
     * Four-label form that sets every closeAfter flag to true, so by default each of the four
     * buttons closes the dialog.
     */
    public AlertDialogDriverBottomBtnStackHandler(String Button1Text, String Button2Text, String Button3Text,
                                                            String Button4Text) {

        this.Button1Text = Button1Text;
        this.Button2Text = Button2Text;
        this.Button3Text = Button3Text;
        this.Button4Text = Button4Text;
        this.closeAfterBtn1 = true;
        this.closeAfterBtn2 = true;
        this.closeAfterBtn3 = true;
        this.closeAfterBtn4 = true;

    }

    /**
     * Full form for keeping the dialog open after chosen buttons, for example passing false only
     * for closeAfterBtn2 so the second button leaves it showing.
     */
    public AlertDialogDriverBottomBtnStackHandler(String Button1Text, String Button2Text, String Button3Text, String Button4Text,
                                                            boolean closeAfterBtn1, boolean closeAfterBtn2, boolean closeAfterBtn3,
                                                            boolean closeAfterBtn4) {

        this.Button1Text = Button1Text;
        this.Button2Text = Button2Text;
        this.Button3Text = Button3Text;
        this.Button4Text = Button4Text;
        this.closeAfterBtn1 = closeAfterBtn1;
        this.closeAfterBtn2 = closeAfterBtn2;
        this.closeAfterBtn3 = closeAfterBtn3;
        this.closeAfterBtn4 = closeAfterBtn4;

    }

    public String getButton1Text() {
        return Button1Text;
    }

    public String getButton2Text() {
        return Button2Text;
    }

    public String getButton3Text() {
        return Button3Text;
    }

    public String getButton4Text() {
        return Button4Text;
    }

    public boolean isCloseAfterBtn1() {
        return closeAfterBtn1;
    }

    public boolean isCloseAfterBtn2() {
        return closeAfterBtn2;
    }

    public boolean isCloseAfterBtn3() {
        return closeAfterBtn3;
    }

    public boolean isCloseAfterBtn4() {
        return closeAfterBtn4;
    }

    /**
     * Default press handler that logs a warning and does nothing else; the same holds for the
     * other three click methods below.
     */
    public void button1Click() {

        Log.w("warning", "yout don't override confirm metohd in AlertDialogDriverReservationPushHandler");
    }

    public void button2Click() {

        Log.w("warning", "yout don't override confirm metohd in AlertDialogDriverReservationPushHandler");
    }

    public void button3Click() {

        Log.w("warning", "yout don't override confirm metohd in AlertDialogDriverReservationPushHandler");
    }

    public void button4Click() {

        Log.w("warning", "yout don't override confirm metohd in AlertDialogDriverReservationPushHandler");
    }

}
