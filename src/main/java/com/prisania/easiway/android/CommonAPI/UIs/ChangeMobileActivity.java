/*
 * Lets the user replace a mobile number by validating it, verifying it on a separate screen, then
 * sending it to the server. The current number arrives in the "mobile" extra and is only
 * displayed. Each edit of the number, and each change of country code, is checked with
 * libphonenumber, and a valid number enables the right text button and the bottom button. While
 * the state is NOTCONFIRMED, the bottom button opens verification. A success result there sets
 * CONFIRMED and locks the field, so the next press posts the number to "users/update". Choosing a
 * different country code resets the state to NOTCONFIRMED.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChangeMobileActivity extends CommonActivity {
	private String TAG = "ChangeNameActivity";
	private String mobileNumber = null;
	public String verti_code = null;
	/**
	 * Verification state of the typed number; onClickBottomBtn and goToNextStep branch on it.
	 */
	public static enum MOBILECONFIRM{CONFIRMED,NOTCONFIRMED} 
	/**
	 * Starts NOTCONFIRMED and becomes CONFIRMED only when verification reports success, until
	 * another country code is chosen; it decides what the bottom button does.
	 */
	MOBILECONFIRM isMobileConfirmed = null;
	/**
	 * The bottom button starts disabled, because the field starts empty and only the text watcher
	 * or a country-code result can enable it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_change_mobile_activity);
		this.mobileNumber = getIntent().getStringExtra("mobile");
		Log.i("easi mobile",this.mobileNumber);
		TextView tv = (TextView) findViewById(R.id.current_mobile);
		this.isMobileConfirmed = MOBILECONFIRM.NOTCONFIRMED;
		tv.setText(this.mobileNumber);
		setNavbar();
		bottomButtnDeactivate();
		addListenerForField();
	}
	private void setNavbar(){
		super.setNavBar();
		setNavTitle(R.string.profile_change_mobile);
		displayNavImgBtnLeft(DISPLAY.SHOW);
		displayNavImgBtnRight(DISPLAY.HIDE);
		displayNavTextBtn(DISPLAY.HIDE);
		// The label is set here but the button stays hidden until activate() shows it for a valid
		// number.
		setNavBarTextBtnRight(R.string.next);
		setNavBarImgBtnLeft(R.drawable.nav_btn_close);	
	}
	@Override
	public void onNavBarRightBtnPressed(View v){
		// Goes through the same path as the bottom button while unconfirmed; once confirmed,
		// goToNextStep only shows an error toast.
		goToNextStep();		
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
		// The bottom button has two roles: it opens verification before confirmation and sends the
		// update after it.
		if(isMobileConfirmed == MOBILECONFIRM.NOTCONFIRMED){
			goToNextStep();
		}else{
			requestUpdateUserMobile();
		}
	}
	public void onClickContryCode(View v){
		// The chosen code comes back through onActivityResult under SELECT_COUNTRY_CODE.
		goToSearch(this.mContext,SELECT_COUNTRY_CODE);
	}
	public void onClickField(View v){
		switch(v.getId()){
		case R.id.mobile_field:
			EditText mobile = (EditText) findViewById(R.id.mobile);
			mobile.requestFocus();
			showSoftKeyboard(mobile);
			break;
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Both branches judge success by the "result" extra being exactly "SUCESS", not by
    	// resultCode.
    	if(requestCode == VERTIFY_MOBILE){
			if(data != null && data.getStringExtra("result").equals("SUCESS")){
				this.isMobileConfirmed = MOBILECONFIRM.CONFIRMED;
				// The verification code is kept in a public field.
				this.verti_code = data.getStringExtra("vertify_code");
				bottomButtonActivate();
				Button bottomBtn = (Button)findViewById(R.id.bottomBtn);
				// Relabelling the button tells the user that the next press sends the update
				// rather than verifying again.
				bottomBtn.setText(R.string.profile_change_mobile);
				EditText mobile = (EditText) findViewById(R.id.mobile);
				// Locking the field stops a verified number from being edited; a change of country
				// code unlocks it again.
				mobile.setFocusable(false);
				mobile.setClickable(false);
			}else{
				Log.i("Select country code","no change");
			}
		} else if(requestCode == SELECT_COUNTRY_CODE){
			TextView t = (TextView) findViewById(R.id.contryCode);
			if(data != null && data.getStringExtra("result").equals("SUCESS")){
				// The state resets only when the returned code differs from the one shown, so
				// picking the same code again keeps a confirmed number confirmed.
				if(!t.getText().toString().equals(data.getStringExtra("code"))){
					// A new code makes a new number, which must be verified again.
					this.isMobileConfirmed = MOBILECONFIRM.NOTCONFIRMED;
					((Button)findViewById(R.id.bottomBtn)).setText(R.string.next);
					EditText mobile = (EditText) findViewById(R.id.mobile);
					mobile.setFocusableInTouchMode(true);
					mobile.setClickable(true);
				}
				t.setText(data.getStringExtra("code"));
				// The country part of the number changed, so the buttons must follow the new
				// validity.
				if(checkValidation())
					activate();
				else
					deactivate();
			}else{
				Log.i("Select country code","no change");
			}
    	}
    }
	private void addListenerForField() {
		EditText mobile = (EditText)findViewById(R.id.mobile);
		mobile.addTextChangedListener(new TextWatcher() {	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}	
			// The check runs on every keystroke, so the buttons track validity as the user types.
			public void onTextChanged(CharSequence s, int start, int before, int count) { 
				boolean isValid = checkValidation();
				if(isValid)
					activate();
				else
					deactivate();
			}	
			public void afterTextChanged(Editable s) {				
			}
		});
	}
	private boolean checkValidation(){
		TextView code = (TextView) findViewById(R.id.contryCode);
		EditText mobile = (EditText) findViewById(R.id.mobile);
		return isPhoneNumberValid(code.getText().toString(),mobile.getText().toString());
	}
	@SuppressWarnings("deprecation")
	boolean isPhoneNumberValid(String code,String phone) {
		// For example, code "+44" and phone "7911123456" give zipCode "44" and phoneNumber
		// "447911123456".
		String zipCode = code.replace("+", "");
		String phoneNumber = zipCode+phone;
		// each entry of the Countries array is "<dialing code>,<region code>"
		String[] asset = this.getResources().getStringArray(R.array.Countries);
		// The map is rebuilt on each call, and a dialing code that appears twice keeps its last
		// region.
		HashMap<String,String> converter = new HashMap<String,String>();
		for(int i=0;i<asset.length;i++){
			String [] parts = asset[i].split(",");
			converter.put(parts[0], parts[1]);
		}
		// If the dialing code is not in the array, nationCode is null. The joined digits then have
		// no leading plus, so parse throws and the method returns false.
		String nationCode = converter.get(zipCode);
	     PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

	     Phonenumber.PhoneNumber phNumberProto = null;
		try {
			phNumberProto = phoneUtil.parse(phoneNumber, nationCode);
		} catch (NumberParseException e) {
			Log.i("NumberParseException:",e.toString());
		}
	     // The value is null only when parse threw.
	     if (phNumberProto == null) {
	    	 return false;
	     }
	     return phoneUtil.isValidNumber(phNumberProto);
	}
	/**
	 * The right text button and the bottom button are always shown or hidden together.
	 */
	public void activate(){
		displayNavTextBtnRight(DISPLAY.SHOW);
		bottomButtonActivate();
	}
	public void deactivate(){
		displayNavTextBtnRight(DISPLAY.HIDE);
		bottomButtnDeactivate();
	}
    public void goToNextStep(){
    	if(isMobileConfirmed == MOBILECONFIRM.NOTCONFIRMED){
    		EditText mobile = (EditText) findViewById(R.id.mobile);
    		TextView code = (TextView) findViewById(R.id.contryCode);
    		Intent intent = new Intent();
    		// The verification screen receives the code and the digits separately under "code" and
    		// "mobile".
    		intent.putExtra("code", code.getText().toString());
    		intent.putExtra("mobile", mobile.getText().toString());
    		goToVertifyMobile(this,intent,VERTIFY_MOBILE);
    	}else{
    		Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
    	}
    }
    public void requestUpdateUserMobile(){
		final EditText mobile = (EditText) findViewById(R.id.mobile);
		TextView t = (TextView) findViewById(R.id.contryCode);
		RequestParams params = new RequestParams();
		// The number sent is the code label's text followed directly by the digits, for example
		// "+44" + "7911123456" gives "+447911123456".
		params.put("phone", t.getText().toString() + mobile.getText().toString());
		
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){
			@Override
	        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_LOGO_OK,
						getResources().getString(R.string.profile_mobile_change_success),"OK",true) {
					
					@Override
					public void confrim() {
						Bundle b = new Bundle();
						b.putString("result","SUCESS");
						// Reusing the launching intent returns its extras to the caller along with
						// the added "result".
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
				// On failure only a dialog is shown, and the activity stays open in its confirmed
				// state so the update can be sent again.
				AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,
						getResources().getString(R.string.profile_mobile_change_fail),"OK",true);
				showAlertDialog(mContext, handler);
			}
		
		};
		
		boolean basicRequest = false;
		EasiwayRestUsage.getInstance().post(this, "users/update", params, handler, basicRequest);
	}
}
