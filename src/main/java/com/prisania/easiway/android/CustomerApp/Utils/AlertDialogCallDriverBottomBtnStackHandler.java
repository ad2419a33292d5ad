/*
 * Holds the two button labels for a call-driver alert dialog. It also provides two click hooks.
 * Each default hook only logs a warning, so a caller supplies behaviour by overriding button1Click
 * and button2Click.
 */
package com.prisania.easiway.android.CustomerApp.Utils;

import android.util.Log;

public class AlertDialogCallDriverBottomBtnStackHandler
{
	String Button1Text;
	String Button2Text;

	public 	AlertDialogCallDriverBottomBtnStackHandler(String Button1Text, String Button2Text){
		this.Button1Text= Button1Text;
		this.Button2Text= Button2Text;
	}
	
	public String getButton1Text() {
		return Button1Text;
	}
	public String getButton2Text() {
		return Button2Text;
	}
	
	public void button1Click()
	{
		Log.w("warning" , "yout don't override confirm metohd in AlertDialogDriverReservationPushHandler");
		return ;
	}
	public void button2Click()
	{
		Log.w("warning" , "yout don't override confirm metohd in AlertDialogDriverReservationPushHandler");

		return ;
	}

}
