/*
 * Prepares the client app on launch, then sends the user to sign-in if they are not already signed
 * in. onCreate sets the client user type and hands the shared preferences file and its editor to
 * the SharePreferencesUsage singleton. It writes the app mode and a user-agent string, registers
 * the push token, and after one second asks isSignedIn. A stored access token counts as signed in:
 * isSignedIn sets the bearer header and sends the push token. Without one, the activity opens home
 * with signin=not_auth and finishes.
 */
package com.prisania.easiway.android.CustomerApp.View;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.Utils.SharePreferencesUsage;
import com.prisania.easiway.android.R;

public class LandingActivityCustomer extends CommonActivity {

	private String TAG = "LandingActivityCustomer";
	Context tContext;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate, so the base class's onCreate already sees the client type.
		userType = USER_TYPE.CLIENT;

		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setContentView(R.layout.customer_landing_activity);
		tContext = this;

		// preference
		Resources res = getResources();
		String PREF_KEY = res.getString(R.string.SharedPreferences_file_name);

		SharedPreferences pref = getSharedPreferences(PREF_KEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// The singleton holds this same preferences object and editor, so code that uses it reads
		// and writes this file.
		SharePreferencesUsage.getInstance().setSharedPreferences(pref);
		SharePreferencesUsage.getInstance().setEditor(editor);

		// user-agent
		PackageInfo info = null;
		PackageManager manager = this.getPackageManager();
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		editor.putString("app_mode", "client");
		// Builds "packageName/versionName/" followed by the system http.agent property.
		editor.putString("user_agent", info.packageName + "/" + info.versionName + "/" + System.getProperty("http.agent"));
		// Committed synchronously, so both values are saved before the delayed sign-in check runs.
		editor.commit();

		// register push token
		registerToken();

		// Posted to a Handler on the UI thread and run about 1000 ms later, after the landing
		// layout has been shown.
		new Handler().postDelayed(new Runnable() {
			public void run() {

				// When signed in, nothing navigates from here; isSignedIn has already set the
				// bearer header and sent the push token.
				if (!isSignedIn()) {
					// login page
					Intent i = new Intent();
					i.putExtra("signin", "not_auth");
					goToHome(mContext, i);
					finish();
				}
			}
		}, 1000);

	}

	/**
	 * Empty override, so the system back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
		// back is disabled on the landing screen
	}
	
	private boolean isSignedIn() {
		
		boolean signedIn = false;
		
		// check if it has already had access_token
		Resources res = getResources();
		String PREF_KEY = res.getString(R.string.SharedPreferences_file_name);
		String ACC_TOKEN = res.getString(R.string.access_token);
		String REFRESH_TOKEN = res.getString(R.string.refresh_token);

		// only the access token decides whether the user is signed in
		SharedPreferences pref = getSharedPreferences(PREF_KEY,
				Context.MODE_PRIVATE);
		String access_token = pref.getString(ACC_TOKEN, null);
		pref.getString(REFRESH_TOKEN, null);
			
		// Only a null value counts as signed out; any stored string, whatever its content, counts
		// as signed in.
		if (access_token != null) {
			EasiwayRestUsage.getInstance().MakeBearerHeader(access_token);	
			sendDevicePushTokenToServer();
			
			signedIn = true;
			
		}
		return signedIn;
	}
	
}
