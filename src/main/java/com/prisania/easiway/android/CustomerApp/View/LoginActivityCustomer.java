/*
 * Signs a client in with email and password and stores the tokens it gets back. onClickSignin
 * first calls checkValidation, which needs a valid email and a password of at least six
 * characters. It then posts a password-grant request to the "token" endpoint through the
 * EasiwayRestUsage singleton. On success the handler saves the access and refresh tokens in the
 * shared preferences file, sets the bearer header and sends the device push token. A JSON error
 * response shows a wrong-credentials dialog, and a plain-string failure shows a network-error
 * dialog. Back opens home with signin=not_auth.
 */
package com.prisania.easiway.android.CustomerApp.View;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.UIs.LoginActivity;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivityCustomer extends LoginActivity {

	private String TAG = "LoginActivityCustomer";
	private Context tContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Both set before super.onCreate, so the base LoginActivity's onCreate already has the
		// client type and context.
		userType = USER_TYPE.CLIENT;
		tContext = this;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.customer_login_activity);
		setNavBar();//needs to be set after setting up the contentView

	}

	@Override
	public void onBackPressed() {
		// After the base back handling, this also opens home with signin=not_auth, then fades and
		// finishes.
		super.onBackPressed();
		
		Intent i = new Intent();
		i.putExtra("signin", "not_auth");
		goToHome(mContext, i);

		// finish this activity
		fade();
		finish();
	}

	@Override
	public void setNavBar(){
		setNavTitle(R.string.login_navbar_text);

		displayNavImgBtn(DISPLAY.HIDE);
		displayNavTextBtn(DISPLAY.HIDE);
	}
	
	/**
	 * Takes a View, the signature that a layout onClick attribute needs.
	 */
	public void onClickSignin(View v) {

		final EditText emailET = (EditText) findViewById(R.id.email);
		final EditText pass = (EditText) findViewById(R.id.password);

		final String email = emailET.getText().toString();
		final String password = pass.getText().toString();
		
		
		// checkValidation looks up the two fields again and checks their current text, not the
		// strings read above.
		if (checkValidation() == true) {
			// Connect to the server
			
			JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					
					// access_token / refresh_token
					Resources res = getResources();
					String PREF_KEY = res.getString(R.string.SharedPreferences_file_name);
					String ACC_TOKEN = res.getString(R.string.access_token) ;
					String REFRESH_TOKEN = res.getString(R.string.refresh_token) ;
					
					SharedPreferences pref = getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					
					try {
						
						// If a key is missing, getString throws JSONException and the remaining
						// steps in the try block are skipped. commit still runs afterwards, so any
						// value already put is saved. For example, with no refresh_token the
						// access token is stored but the bearer header is not set.
						editor.putString(ACC_TOKEN, response.getString("access_token"));			
						editor.putString(REFRESH_TOKEN, response.getString("refresh_token"));
						EasiwayRestUsage.getInstance().MakeBearerHeader(response.getString("access_token"));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					editor.commit();
					
					// Runs even if token parsing failed. No screen change happens in this handler.
					sendDevicePushTokenToServer();
					

				}

				@Override
				public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
					
					// Any exception in this block, including one from a null errorResponse, is
					// only printed, and no dialog is shown then.
					try {
						Log.i("err msg", errorResponse.toString());
						
						//"Email or password is wrong"
						AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,
								getResources().getString(R.string.wrong_email_password),
								"OK",
								true);
						showAlertDialog(mContext, handler);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}

				@Override
				public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
					
					try {
						Log.v(TAG, responseString);
						
						AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,
								getResources().getString(R.string.network_err),
								"OK",
								true);
						showAlertDialog(mContext, handler);						
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}


			};
			
			RequestParams params = new RequestParams();
			params.put("username", email);
			params.put("password", password);
			params.put("grant_type", "password");
			// Passed through to EasiwayRestUsage.post with the relative path "token".
			boolean basicRequest = true;
			EasiwayRestUsage.getInstance().post(LoginActivityCustomer.this, "token", params, handler, basicRequest);

		} else {
			AlertDialogHandler adHandler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,
					getResources().getString(R.string.incorrect_input_login),
				    "OK",
				    true);
		
			showAlertDialog(mContext, adHandler);
		}

	}

	private boolean checkValidation() {
		
		EditText email = (EditText) findViewById(R.id.email);
		EditText password = (EditText) findViewById(R.id.password);
		
		// The password length is the character count of the field's text. For example, "12345" has
		// 5 characters and fails, while "123456" passes when the email is valid.
		return isEmailValid(email.getText()) && password.length() >= 6;
		
	}

}
