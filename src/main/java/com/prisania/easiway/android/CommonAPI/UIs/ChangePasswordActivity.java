/*
 * Runs the change-password screen, where the user types the current password, a new password and
 * its confirmation. Every keystroke in any of the three fields reruns checkValidation, which shows
 * or hides a check icon per field and enables or disables the bottom button. Pressing the bottom
 * button posts the current password, the new password and the email from the launching intent to a
 * users or drivers endpoint chosen by isClient. On success, the dialog's OK returns RESULT_OK to
 * the caller and closes with a slide-down animation; on failure a dialog reports the error and the
 * screen stays open.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler.ALERT_TPYE;
import com.prisania.easiway.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChangePasswordActivity extends CommonActivity {
	
	private String TAG = "ChangePasswordActivity";
	/**
	 * Read in onCreate from the "email" extra and sent with the request; it stays null if the
	 * launching intent has no such extra.
	 */
	private String email = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_change_password_activity);
		Intent intent = getIntent();
		email = intent.getStringExtra("email");
		setNavbar();
		// The fields start empty, so the button starts disabled; only the text watchers can enable
		// it, once checkValidation passes.
		bottomButtnDeactivate();
		addListenerForField();
	}
	
	
	private void setNavbar() {
		super.setNavBar();
		setNavTitle(R.string.change_password_navbar_text);
		displayNavImgBtnLeft(DISPLAY.SHOW);
		displayNavImgBtnRight(DISPLAY.HIDE);
		displayNavTextBtn(DISPLAY.HIDE);
		setNavBarImgBtnLeft(R.drawable.nav_btn_close);
	}
	
	@Override
	public void onNavBarLeftBtnPressed(View v) {
		super.onBackPressed();
		// Replaces the default exit animation so the screen slides down; the same pair is used by
		// onBackPressed and after a successful change.
		overridePendingTransition(
				R.anim.activity_there,
				R.anim.activity_push_out_down);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(
				R.anim.activity_there,
				R.anim.activity_push_out_down);
		finish();
	}
	
	/**
	 * Maps a tap on a row container to its password field, focusing it and opening the soft
	 * keyboard; other view ids are ignored.
	 */
	public void onClickField(View v) {
		switch (v.getId()) {
		case R.id.currentpass: {
			EditText focus = (EditText) findViewById(R.id.currentPassword);
			focus.requestFocus();
			showSoftKeyboard(focus);
			break;
		}
		case R.id.newpass: {
			EditText focus = (EditText) findViewById(R.id.newPassword);
			focus.requestFocus();
			showSoftKeyboard(focus);
			break;
		}

		case R.id.cofirmpass: {
			EditText focus = (EditText) findViewById(R.id.confirmPassword);
			focus.requestFocus();
			showSoftKeyboard(focus);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Each field must hold at least 6 characters, and the new and confirm fields must also be
	 * equal. Example: current "abcdef", new "123456", confirm "12345" shows the current icon,
	 * hides the new and confirm icons (length 5 and mismatch), and returns false.
	 */
	private boolean checkValidation() {

		EditText cur = (EditText) findViewById(R.id.currentPassword);
		EditText newp = (EditText) findViewById(R.id.newPassword);
		EditText conp = (EditText) findViewById(R.id.confirmPassword);

		ImageView cur_verti = (ImageView) findViewById(R.id.current_passwrod_vertify);
		ImageView new_verti = (ImageView) findViewById(R.id.new_passwrod_vertify);
		ImageView confirm_verti = (ImageView) findViewById(R.id.confirm_passwrod_vertify);
		
		String currentP = cur.getText().toString();
		String newPass = newp.getText().toString();
		String confirmPass = conp.getText().toString();
		
		// The result is accumulated instead of returning early, so every icon is refreshed on each
		// call even after a field fails.
		boolean valid = true;

		if(currentP.length() < 6){
			cur_verti.setVisibility(View.GONE);
			valid = false;
		}else{
			cur_verti.setVisibility(View.VISIBLE);
		}
		
		// A mismatch hides both the new and the confirm icon, because either field may be the
		// wrong one.
		if(newPass.length() < 6 || !newPass.equals(confirmPass)){
			new_verti.setVisibility(View.GONE);
			valid = false;
		}else{
			new_verti.setVisibility(View.VISIBLE);
		}
		
		if(confirmPass.length() < 6 || !newPass.equals(confirmPass)){
			confirm_verti.setVisibility(View.GONE);
			valid = false;
		}else{
			confirm_verti.setVisibility(View.VISIBLE);
		}
		
		return valid;
	}
	
	/**
	 * All three watchers run the full validation, because editing one field can change another
	 * field's icon, e.g. typing in confirm can make the new-password icon appear.
	 */
	private void addListenerForField() {
		
		EditText cur = (EditText) findViewById(R.id.currentPassword);
		EditText newp = (EditText) findViewById(R.id.newPassword);
		EditText conp = (EditText) findViewById(R.id.confirmPassword);
		
		cur.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// onTextChanged fires after the edit is applied to the field, so checkValidation
				// reads the updated text.
				if(checkValidation()){
					bottomButtonActivate();
				}else {
					bottomButtnDeactivate();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		newp.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(checkValidation()){
					bottomButtonActivate();
				}else{
					bottomButtnDeactivate();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		conp.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(checkValidation()){
					bottomButtonActivate();
				}else{
					bottomButtnDeactivate();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}
	
	 
	@Override
	public void onClickBottomBtn(View v) {
		// No validation happens here; the field contents are sent exactly as they stand.
		requestChangePassword();
	}
 
	
	/**
	 * The confirm field is not sent; equality with the new password was already required before
	 * the button could be enabled.
	 */
	public void requestChangePassword(){
		
		EditText cur = (EditText) findViewById(R.id.currentPassword);
		EditText newp = (EditText) findViewById(R.id.newPassword);
	
		String currentP = cur.getText().toString();
		String newPass = newp.getText().toString();
		
		RequestParams params = new RequestParams();
		params.put("current_password", currentP);
		params.put("new_password", newPass);
		params.put("email", email);
		
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The success dialog only closes the screen when the user taps OK, not as soon as
				// the response arrives.
				AlertDialogHandler handler = new AlertDialogHandler(ALERT_TPYE.NOTITLE_LOGO_OK, getResources().getString(R.string.profile_password_change_success), "OK", true) {
					
					@Override
					public void confrim() {
						Bundle b = new Bundle();
                        b.putString("result", "SUCESS");
                        
                        // Reuses the launching intent as the result data, adding a "result" extra
                        // of "SUCESS" for the caller to read.
                        Intent i = getIntent();
                        i.putExtras(b);
                        if(isClient()){
                        	setResult(RESULT_OK, i);
                        }else{
                        	setResult(RESULT_OK, i);
                        }
                        finish();
                        overridePendingTransition(R.anim.activity_there, R.anim.activity_push_out_down);
					}
				};
				showAlertDialog(mContext, handler);				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// errorResponse is null when the body is not JSON; String.valueOf then logs the
				// text "null" instead of throwing.
				Log.i("err", String.valueOf(errorResponse));
				
				AlertDialogHandler handler = new AlertDialogHandler(ALERT_TPYE.NOTITLE_OK, getResources().getString(R.string.profile_password_change_fail), "OK", true);
				showAlertDialog(mContext, handler);
			}
		};
		boolean basicRequest = true;
		// Clients post to users/change_password and all other users to drivers/change_password,
		// with the same parameters.
		if(isClient()){
			EasiwayRestUsage.getInstance().post(this, "users/change_password", params, handler, basicRequest);
		}else{
			EasiwayRestUsage.getInstance().post(this, "drivers/change_password", params, handler, basicRequest);
		}
	}
}
