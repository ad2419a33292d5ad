/*
 * Ends the driver sign-up flow. It shows the name, email, phone, van and company carried in the
 * intent extras, and on the bottom button it builds one multipart request from those extras, the
 * device locale and token, and three stored photos. It posts that request to "drivers" through
 * EasiwayRestUsage. Success shows a logo popup whose OK opens the login screen; a missing photo or
 * a failed request shows the failure popup and keeps the user here.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler.ALERT_TPYE;
import com.prisania.easiway.android.R;

import java.io.FileNotFoundException;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Last driver sign-up step: shows the account that was entered and submits the whole
 * registration, the photos of the driver and both licences included. The driver then signs in.
 */
public class AccountActivity extends CommonActivity {
    private String TAG = "AccountActivity";
    /**
     * Each key is read from an intent extra of the same name and sent under that name, so these
     * keys must match the ones the earlier sign-up steps put into the intent.
     */
    private static final String[] KEYS = { "name", "email", "password", "sms_code", "maker",
            "model", "year", "number_hongkong", "number_china", "capacity", "company",
            "hk_license_expiry", "cn_license_expiry" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_account_activity);
        setNavBar();
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.name)).setText(intent.getStringExtra("name"));
        ((TextView) findViewById(R.id.email)).setText(intent.getStringExtra("email"));
        ((TextView) findViewById(R.id.mobile)).setText(intent.getStringExtra("code") + intent.getStringExtra("mobile"));
        ((TextView) findViewById(R.id.van)).setText(intent.getStringExtra("maker") + " " + intent.getStringExtra("model"));
        ((TextView) findViewById(R.id.vanCompany)).setText(intent.getStringExtra("company"));
        bottomButtonSetText(getResources().getString(R.string.register_done));
    }

    @Override
    public void setNavBar() {
        super.setNavBar();
        setNavTitle(R.string.account_navbar_text);
        displayNavImgBtn(DISPLAY.HIDE);
        displayNavTextBtnLeft(DISPLAY.SHOW);
        displayNavTextBtnRight(DISPLAY.HIDE);
        setNavBarTextBtnLeft(R.string.navbar_back);
    }

    @Override
    public void onClickBottomBtn(View v) {
        requestRegisterForDriver();
    }

    private void requestRegisterForDriver() {
        Intent intent = getIntent();
        // Built from the system language and country properties; only the country part is sent.
        Locale locale = new Locale(getSystemPropertyValue(SYS_LANG),
                getSystemPropertyValue(SYS_COUNTRY));
        RequestParams requests = new RequestParams();
        for (String key : KEYS) {
            requests.put(key, intent.getStringExtra(key));
        }
        // Sent with the same concatenation as the mobile field shown on screen.
        requests.put("phone", intent.getStringExtra("code") + intent.getStringExtra("mobile"));
        // Locale upper-cases the country, so a property value of "hk" is sent as "HK".
        requests.put("locale", locale.getCountry());
        requests.put("platform", "android");
        requests.put("device_token", getDeviceToken());
        // All three images must be readable before anything is sent; the first missing file jumps
        // to the catch, and no request goes out.
        try {
            requests.put("photo", getDrawble("photo.jpg"));
            requests.put("hk_license_copy", getDrawble("hklicense.jpg"));
            requests.put("cn_license_copy", getDrawble("cnlicense.jpg"));
        } catch (FileNotFoundException e) {
            AlertDialogHandler alert = new AlertDialogHandler(ALERT_TPYE.NOTITLE_OK, getResources().getString(R.string.fail_register), "OK", true);
            showAlertDialog(mContext, alert);
            // Returning here means a missing photo produces the same failure popup as a server
            // error, and no network call is made.
            return;
        }

        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                AlertDialogHandler alert = new AlertDialogHandler(ALERT_TPYE.NOTITLE_LOGO_OK, getResources().getString(R.string.success_register), "OK", true) {
                    @Override
                    public void confrim() {
                        // The login screen opens only when the user confirms the success popup,
                        // not as soon as the response arrives.
                        goToLogin(mContext);
                    }
                };
                showAlertDialog(mContext, alert);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // errorResponse can be null when the server's failure body is not JSON;
                // String.valueOf then logs "null" instead of throwing.
                Log.i(TAG, String.valueOf(errorResponse));
                AlertDialogHandler alert = new AlertDialogHandler(ALERT_TPYE.NOTITLE_OK, getResources().getString(R.string.fail_register), "OK", true);
                showAlertDialog(mContext, alert);
            }
        };

        // Passed as the last argument to EasiwayRestUsage.post, where the newer screens pass false
        // by default.
        boolean basicRequest = true;
        EasiwayRestUsage.getInstance().post(this, "drivers", requests, handler, basicRequest);
    }
}
