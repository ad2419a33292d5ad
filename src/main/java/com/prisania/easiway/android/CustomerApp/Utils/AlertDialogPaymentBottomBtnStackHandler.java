/*
 * Describes a four-button bottom stack for a payment alert dialog: four labels, four
 * close-after-press flags read through the isCloseAfterBtn getters, and four click hooks. Texts
 * and flags are fixed at construction and have no setters. Each default click hook only logs a
 * warning, so actions come from overriding button1Click to button4Click.
 */
package com.prisania.easiway.android.CustomerApp.Utils;

import android.util.Log;

public class AlertDialogPaymentBottomBtnStackHandler
{
	String Button1Text;
	String Button2Text;
	String Button3Text;
	String Button4Text;
	
	boolean closeAfterBtn1;
	boolean closeAfterBtn2;
	boolean closeAfterBtn3;
	boolean closeAfterBtn4;

	/**
	 * With this constructor all four close flags become true, so the dialog closes after any
	 * button press.
	 */
	public 	AlertDialogPaymentBottomBtnStackHandler(String Button1Text, String Button2Text, String Button3Text, String Button4Text){
		this.Button1Text= Button1Text;
		this.Button2Text= Button2Text;
		this.Button3Text= Button3Text;
		this.Button4Text= Button4Text;
		
		closeAfterBtn1 = true;
		closeAfterBtn2 = true;
		closeAfterBtn3 = true;
		closeAfterBtn4 = true;
	}
	/**
	 * Use this form to keep the dialog open after a chosen button; for example, passing false for
	 * closeAfterBtn2 makes isCloseAfterBtn2 return false while the other three keep the values
	 * given.
	 */
	public 	AlertDialogPaymentBottomBtnStackHandler(String Button1Text, String Button2Text, String Button3Text, String Button4Text,
											boolean closeAfterBtn1, boolean closeAfterBtn2, boolean closeAfterBtn3, boolean closeAfterBtn4){
		this.Button1Text= Button1Text;
		this.Button2Text= Button2Text;
		this.Button3Text= Button3Text;
		this.Button4Text= Button4Text;
		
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
	 * Warning-only default; override it in a subclass to act on the first button.
	 */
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
	public void button3Click()
	{
		Log.w("warning" , "yout don't override confirm metohd in AlertDialogDriverReservationPushHandler");
		return ;
	}
	public void button4Click()
	{
		Log.w("warning" , "yout don't override confirm metohd in AlertDialogDriverReservationPushHandler");
		return ;
	}

}
