/*
 * Lets a client or a driver change a display name and sends it to the matching server endpoint.
 * The "from" extra chooses the user type, and the send paths branch on it through isClient() to
 * post to "users/update" or "drivers/update". A text watcher enables the bottom button once the
 * name has at least two characters. Either the bottom button or the keyboard's Done action sends
 * the name. On success, confirming the dialog returns RESULT_OK with "result" set to "SUCESS" and
 * closes the screen; on failure a dialog is shown and the screen stays open.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChangeNameActivity extends CommonActivity {
	private String TAG = "ChangeNameActivity";
	/**
	 * Records whether the field last held a valid name; the text watcher, activate and deactivate
	 * write it.
	 */
	public static enum REGISTERMODE{INITIAL,ACTIVATE};
	public REGISTERMODE isAcive = REGISTERMODE.INITIAL;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_change_name_activity);
		setNavbar();
		// The button starts disabled, since an empty field fails the two-character rule.
		deactivate();
		// Any "from" value other than "driver" makes the user a client.
		if(getIntent().getStringExtra("from").equals("driver")){
			userType = USER_TYPE.DRIVER;
		}else{
			userType = USER_TYPE.CLIENT;
		}
		this.isAcive = REGISTERMODE.INITIAL;
		final EditText name = (EditText)findViewById(R.id.name);
		name.setOnEditorActionListener(new TextView.OnEditorActionListener() {       
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        // Only the Done action is consumed; other actions return false, so the system
		        // handles them.
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	 if(isClient()){
		         		requestUpdateUserName();
		         		handled = true;
		         	 }else{
		         		requestUpdateDriverName();
		         		handled = true;
		         	 }
		        }
		        return handled;
		    }
		});
		name.addTextChangedListener(new TextWatcher() {	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}	
			// The check runs on every text change, so the bottom button follows the current
			// length.
			public void onTextChanged(CharSequence s, int start, int before, int count) { 
				boolean isValid = checkValidation();
				if(isValid){
					isAcive = REGISTERMODE.ACTIVATE;
					activate();
				}else{
					deactivate();
					isAcive = REGISTERMODE.INITIAL;
				}
			}	
			public void afterTextChanged(Editable s) {				
			}
		});
	}
	public void activate(){
		bottomButtonActivate();
		isAcive = REGISTERMODE.ACTIVATE;
	}
	public void deactivate(){
		bottomButtnDeactivate();
		isAcive = REGISTERMODE.ACTIVATE;
	}
	private boolean checkValidation(){
		EditText name = (EditText) findViewById(R.id.name);
		boolean isValid = true;
		// length() counts every character, spaces included: "A" fails, while "Al" and "A " pass.
		if(name.length() < 2)
			isValid = false;
		return isValid;
	}
	private void setNavbar(){
		super.setNavBar();
		setNavTitle(R.string.change_name);
		displayNavImgBtnLeft(DISPLAY.SHOW);
		displayNavImgBtnRight(DISPLAY.HIDE);
		displayNavTextBtn(DISPLAY.HIDE);
		setNavBarImgBtnLeft(R.drawable.nav_btn_close);	
	}
	public void onClickField(View v){
		// Tapping anywhere on the field's row focuses the input and opens the keyboard.
		EditText name = (EditText)findViewById(R.id.name);
		name.requestFocus();
		showSoftKeyboard(name);
	}
	@Override
	public void onNavBarLeftBtnPressed(View v){
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_there,R.anim.activity_push_out_down);
		finish();
	}
	public void onBackPressed() {
    	super.onBackPressed();
    	overridePendingTransition(R.anim.activity_there,R.anim.activity_push_out_down);
    	finish();
    }
	@Override
	public void onClickBottomBtn(View v){
		// Uses the same user-type dispatch as the Done action.
		if(isClient()){
     		requestUpdateUserName();
     	 }else{
     		requestUpdateDriverName();
     	 }
	}
    public void requestUpdateUserName(){
		final EditText name = (EditText)findViewById(R.id.name);
		RequestParams params = new RequestParams();
		// Only the name is sent; the endpoint decides which record changes.
		params.put("name", name.getText().toString());
		
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){
			@Override
	        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_LOGO_OK,
						getResources().getString(R.string.profile_name_change_success),"OK",true) {
					@Override
					public void confrim() {
						Bundle b = new Bundle();
						b.putString("result","SUCESS");
						// The launching intent is reused, so the caller gets back its own extras
						// plus "result".
						Intent i = getIntent();
						i.putExtras(b);
						setResult(RESULT_OK, i);
						finish();
						overridePendingTransition(R.anim.activity_there,R.anim.activity_push_out_down);
					}
				};
				showAlertDialog(mContext, handler);
		    }
			@Override
			public void onFailure(int statusCode, Header[] headers,
			        Throwable throwable, JSONObject errorResponse) {
				// On failure only a dialog is shown, and the entered name stays so the user can
				// retry.
				AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,
						getResources().getString(R.string.profile_name_change_fail),"OK",true);
				showAlertDialog(mContext, handler);
			}
		
		};
		
		boolean basicRequest = false;
		EasiwayRestUsage.getInstance().post(this, "users/update", params, handler, basicRequest);
	}
    /**
     * Same flow as requestUpdateUserName, but posts to the driver endpoint and logs the error body
     * on failure.
     */
    public void requestUpdateDriverName(){
		final EditText name = (EditText)findViewById(R.id.name);
		RequestParams params = new RequestParams();
		params.put("name", name.getText().toString());
		
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){
			@Override
	        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_LOGO_OK,
						getResources().getString(R.string.profile_name_change_success),"OK",true) {
					@Override
					public void confrim() {
						Bundle b = new Bundle();
						b.putString("result","SUCESS");
						Intent i = getIntent();
						i.putExtras(b);
						setResult(RESULT_OK, i);
						finish();
						overridePendingTransition(R.anim.activity_there,R.anim.activity_push_out_down);
					}
				};
				showAlertDialog(mContext, handler);
		    }
			@Override
			public void onFailure(int statusCode, Header[] headers,
			        Throwable throwable, JSONObject errorResponse) {
				// String.valueOf prints "null" when no JSON error body came back.
				Log.i("err",String.valueOf(errorResponse));
				AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,
						getResources().getString(R.string.profile_name_change_fail),"OK",true);
				showAlertDialog(mContext, handler);
			}
		
		};
		
		boolean basicRequest = false;
		EasiwayRestUsage.getInstance().post(this, "drivers/update", params, handler, basicRequest);
	}
}
