/*
 * Runs a claim form with a title and a content field. The right text button in the navigation bar
 * posts both texts to users/claim. On success, a dialog's OK goes to the schedule screen; on
 * failure, a generic error dialog is shown. The close button and the system back both go through
 * onBackPressed, so they share the downward exit.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler.ALERT_TPYE;
import com.prisania.easiway.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ClaimActivity extends CommonActivity {
	private String TAG = "ClaimActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_claim_activity);
		setNavbar();
	}

	private boolean isOpenedLogIn = false;

	
	/**
	 * Sets up a close icon on the left and a "send" text button on the right, which is the only
	 * way to submit.
	 */
	public void setNavbar() {
		displayNavImgBtnLeft(DISPLAY.SHOW);
		displayNavImgBtnRight(DISPLAY.HIDE);
		displayNavTextBtnLeft(DISPLAY.HIDE);
		displayNavTextBtnRight(DISPLAY.SHOW);
		
		setNavBarImgBtnLeft(R.drawable.nav_btn_close);
		setNavTitle(R.string.send_claim);
		setNavBarTextBtnRight(R.string.send);
		

	}
	
	/**
	 * Unlike the password screen, tapping a row only moves focus and does not open the soft
	 * keyboard.
	 */
	public void onClickField(View v) {
		switch (v.getId()) {
		case R.id.titlecon: {
			EditText titleField = (EditText) findViewById(R.id.title);
			titleField.requestFocus();
			break;
		}
		case R.id.contentcon: {
			EditText contentField = (EditText) findViewById(R.id.content);
			contentField.requestFocus();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		toDown();
	}

	@Override
	public void onNavBarLeftBtnPressed(View v) {
		onBackPressed();
	}

	@Override
	public void onNavBarRightBtnPressed(View v) {
		requestClaim();
	}

	
	/**
	 * Both fields are read at send time with no length or empty check, so empty strings are posted
	 * as they are.
	 */
	private void requestClaim() {
		
		RequestParams params = new RequestParams();
		params.put("title", ((EditText) findViewById(R.id.title)).getText().toString());
		params.put("content", ((EditText) findViewById(R.id.content)).getText().toString());
		
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				AlertDialogHandler handler = new AlertDialogHandler(ALERT_TPYE.NOTITLE_LOGO_OK, getResources().getString(R.string.success_cancel_trip), "OK", true) {
					
					@Override
					public void confrim() {
						// The screen moves to the schedule only when the user confirms the dialog.
						goToSchedule(mContext);
					}
				};
				showAlertDialog(mContext, handler);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				AlertDialogHandler handler = new AlertDialogHandler(ALERT_TPYE.NOTITLE_OK, getResources().getString(R.string.error), "OK", true);
				showAlertDialog(mContext, handler);
			}
			
			
		};
		
		// Passes false as the last argument, where the password screen passes true for the same
		// parameter.
		EasiwayRestUsage.getInstance().post(this, "users/claim", params, handler, false);
	}
}
