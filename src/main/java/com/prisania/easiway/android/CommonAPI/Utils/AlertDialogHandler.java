/*
 * Describes one alert dialog as plain data: its layout type, an optional title, the message, the
 * button labels and whether each button closes the dialog. The overloaded constructors fill
 * different subsets of fields, leaving the rest null or false, and the setters allow changes after
 * construction. confrim and cancel are hooks for callers to override in an anonymous subclass; the
 * base versions only log a warning.
 */
package com.prisania.easiway.android.CommonAPI.Utils;

import android.util.Log;

public class AlertDialogHandler {
	/**
	 * Layout variants; only TITLE_OK is recognised by isTitle, the rest are passed through for the
	 * code that builds the dialog.
	 */
	public enum ALERT_TPYE
	{
		NOTITLE_OK,
		NOTITLE_OK_CANCEL,
		TITLE_OK,
		NOTITLE_LOGO_OK
	}

	private ALERT_TPYE type;
	private String title;
	private String message;
	private String confirmBtnText;
	private String cancelBtnText;
	/**
	 * Whether pressing confirm dismisses the dialog; every constructor sets it explicitly.
	 */
	private boolean closeAfterConfirm;
	/**
	 * Only the two constructors with a trailing boolean set this; all others leave it false.
	 */
	private boolean closeAfterCancel;
	
		
	public AlertDialogHandler(ALERT_TPYE type, String title, String message,
							  String confirmBtnText, boolean closeAfterConfirm) {
		super();
		this.type = type;
		this.title = title;
		this.message = message;
		this.confirmBtnText = confirmBtnText;
		this.closeAfterConfirm = closeAfterConfirm;
	}
	
	/**
	 * Title and cancel label stay null, so this form suits single-button dialogs with no title.
	 */
	public AlertDialogHandler(ALERT_TPYE type, String message,
							  String confirmBtnText, boolean closeAfterConfirm) {
		super();
		this.type = type;
		this.message = message;
		this.confirmBtnText = confirmBtnText;
		this.closeAfterConfirm = closeAfterConfirm;
	}

	public AlertDialogHandler(ALERT_TPYE type, String title, String message,
							  String confirmBtnText, String cancelBtnText,
							  boolean closeAfterConfirm) {
		super();
		this.type = type;
		this.title = title;
		this.message = message;
		this.confirmBtnText = confirmBtnText;
		this.cancelBtnText = cancelBtnText;
		this.closeAfterConfirm = closeAfterConfirm;
	}

	public AlertDialogHandler(ALERT_TPYE type, String title, String message,
			String confirmBtnText, String cancelBtnText,
			boolean closeAfterConfirm, boolean closeAfterCancel) {
		super();
		this.type = type;
		this.title = title;
		this.message = message;
		this.confirmBtnText = confirmBtnText;
		this.cancelBtnText = cancelBtnText;
		this.closeAfterConfirm = closeAfterConfirm;
		this.closeAfterCancel = closeAfterCancel;
	}

	public AlertDialogHandler(ALERT_TPYE type, String message,
							  String confirmBtnText, String cancelBtnText,
							  boolean closeAfterConfirm, boolean closeAfterCancel) {
		super();
		this.type = type;
		this.message = message;
		this.confirmBtnText = confirmBtnText;
		this.cancelBtnText = cancelBtnText;
		this.closeAfterConfirm = closeAfterConfirm;
		this.closeAfterCancel = closeAfterCancel;
	}

	public ALERT_TPYE getType() {
		return type;
	}
	
	public void setType(ALERT_TPYE type) {
		this.type = type;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getConfirmBtnText() {
		return confirmBtnText;
	}
	public void setConfirmBtnText(String confirmBtnText) {
		this.confirmBtnText = confirmBtnText;
	}
	public String getCancelBtnText() {
		return cancelBtnText;
	}
	public void setCancelBtnText(String cancelBtnText) {
		this.cancelBtnText = cancelBtnText;
	}
	public boolean isCloseAfterConfirm() {
		return closeAfterConfirm;
	}
	public void setCloseAfterConfirm(boolean closeAfterConfirm) {
		this.closeAfterConfirm = closeAfterConfirm;
	}

	/**
	 * Depends only on the type, not on whether a title string was given; a handler built with a
	 * title but type NOTITLE_OK returns false.
	 */
	public boolean isTitle(){
		return type==ALERT_TPYE.TITLE_OK;
	}

	public boolean isCloseAfterCancel() {
		return closeAfterCancel;
	}
	public void setCloseAfterCancel(boolean closeAfterCancel) {
		this.closeAfterCancel = closeAfterCancel;
	}
	
	/**
	 * Default confirm action, only a logged warning; override it to act on the confirm press.
	 */
	public void confrim(){
		Log.w("warning", "yout don't override confirm metohd in alertDialogHandler");
	}
	
	/**
	 * Default cancel action, also only a warning; it matters only for handlers built with a cancel
	 * label.
	 */
	public void cancel(){
		Log.w("warning", "yout don't override cancel metohd in alertDialogHandler");
	}
	
	
}
