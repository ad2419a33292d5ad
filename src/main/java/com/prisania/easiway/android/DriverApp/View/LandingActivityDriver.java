/*
 * Entry screen of the driver app. On create it records app_mode "driver" in shared preferences,
 * gives those preferences and their editor to the SharePreferencesUsage singleton, and registers
 * the push token. One second later it either opens login or, when an access token is stored, sets
 * the bearer header, opens the schedule and sends the push token to the server.
 */
package com.prisania.easiway.android.DriverApp.View;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.Utils.SharePreferencesUsage;
import com.prisania.easiway.android.R;

public class LandingActivityDriver extends CommonActivity {

    private String TAG = "LandingActivityDriver";
    private Context tContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        userType = USER_TYPE.DRIVER;
        setContentView(R.layout.driver_landing_activity);
        super.onCreate(savedInstanceState);

        // save preference about app_mode
        String PREF_KEY = getResources().getString(R.string.SharedPreferences_file_name);
        SharedPreferences pref = getSharedPreferences(PREF_KEY, 0);   /*0 for private */
        SharedPreferences.Editor editor = pref.edit();

        // The singleton gets the same preferences object and editor used here, so later writes
        // through it go to the same preference file.
        SharePreferencesUsage.getInstance().setSharedPreferences(pref);
        SharePreferencesUsage.getInstance().setEditor(editor);
        editor.putString("app_mode","driver");
        editor.commit();

        // register device push token
        registerToken();

        // The delayed runnable and isSignedIn both pass tContext on, because inside the Runnable
        // "this" is the Runnable and not the activity.
        tContext = this;

        // The Handler is created on the main thread during onCreate, so the check runs on that
        // thread after a 1000 ms delay.
        new Handler().postDelayed(new Runnable() {

        /*
         * Showing splash screen with a timer.
	    */

            @Override
            public void run() {

                // isSignedIn has side effects: when it returns true it has already set the bearer
                // header and started the schedule screen, so the push token is sent after that
                // navigation.
                if (!isSignedIn()) {
                    goToLogin(tContext);
                }
                else{
                    sendDevicePushTokenToServer();
                }
            }
        }, 1000);



    }

    private boolean isSignedIn() {
        boolean signedIn = false;

        /* Method to check if user is signed in already. If signed in, go to schedule.
         */

        Resources res = getResources();
        String PREF_KEY = res.getString(R.string.SharedPreferences_file_name);
        String ACC_TOKEN = res.getString(R.string.access_token);
        String REFRESH_TOKEN = res.getString(R.string.refresh_token);

        SharedPreferences pref = getSharedPreferences(PREF_KEY, 0);   /*0 for private */
        String access_token = pref.getString(ACC_TOKEN, null);
        pref.getString(REFRESH_TOKEN, null);

        // Only null counts as signed out, so any stored value, even an empty string, sets the
        // bearer header and goes to the schedule.
        if (access_token != null) {
            Log.v(TAG, "access_token found");
            EasiwayRestUsage.getInstance().MakeBearerHeader(access_token);
            goToSchedule(tContext);
            signedIn = true;
        }

        return signedIn;
    }



}
