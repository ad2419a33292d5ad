/*
 * Carries the texts of a third and fourth dialog button and whether the dialog closes after each
 * is pressed. The two click methods are overridable hooks whose default only logs a warning.
 */
package com.prisania.easiway.android.CustomerApp.Utils;

import android.util.Log;

public class AlertDialogCustomerBottomBtnStackHandler
{
	String Button3Text;
	String Button4Text;
	boolean closeAfterBtn3;
	boolean closeAfterBtn4;

	/**
	 * Both close flags are set to true, so the dialog closes after either button unless the
	 * four-argument constructor passes false.
	 */
	public 	AlertDialogCustomerBottomBtnStackHandler(String Button3Text, String Button4Text){
		this.Button3Text= Button3Text;
		this.Button4Text= Button4Text;
		closeAfterBtn3 = true;
		closeAfterBtn4 = true;
	}
	public 	AlertDialogCustomerBottomBtnStackHandler(String Button3Text, String Button4Text, boolean closeAfterBtn3, boolean closeAfterBtn4){
		this.Button3Text= Button3Text;
		this.Button4Text= Button4Text;
		this.closeAfterBtn3 = closeAfterBtn3;
		this.closeAfterBtn4 = closeAfterBtn4;
	}
	
	public String getButton3Text() {
		return Button3Text;
	}
	public String getButton4Text() {
		return Button4Text;
	}
	public boolean isCloseAfterBtn3() {
		return closeAfterBtn3;
	}
	public boolean isCloseAfterBtn4() {
		return closeAfterBtn4;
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
