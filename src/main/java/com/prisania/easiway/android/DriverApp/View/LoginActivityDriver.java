/*
 * Driver login screen. onClickSignin checks the email and the password length, then posts an
 * OAuth2 password-grant request to the "token" endpoint. On success it stores both tokens, sets
 * the bearer header, sends the push token and opens the schedule. A JSON error body shows a wrong
 * email or password alert, a text error body shows a network error alert, and input that fails the
 * check shows an incorrect-input alert without any request being made.
 */
package com.prisania.easiway.android.DriverApp.View;

import android.content.Context;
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

public class LoginActivityDriver extends LoginActivity {

    private String TAG = "LoginActivityDriver" ;
    private String devicePhoneNumber = null;
    private Context tContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler callbacks call goToSchedule with tContext, because inside the anonymous
        // JsonHttpResponseHandler "this" is the handler and not the activity.
        tContext = this;
        userType = CommonActivity.USER_TYPE.DRIVER;
        super.onCreate(savedInstanceState);
    }

    public void onClickSignin(View v) {
        // The inherited bottom-button handling runs before the fields are read, on every tap,
        // whether or not the input passes the check.
        super.onClickBottomBtn(v);

        EditText emailET = (EditText) findViewById(R.id.email);
        EditText pass = (EditText) findViewById(R.id.password);
        // These values go into the request; checkValidation reads the same two fields again on its
        // own.
        String email = emailET.getText().toString();
        String password = pass.getText().toString();


        if (checkValidation()) {

            // The callbacks run later, when the response arrives, so nothing after the post call
            // can rely on the login result.
            JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {

                    // make token in preference, go to schedule
                    Resources res = getResources();
                    String PREF_KEY = res.getString(R.string.SharedPreferences_file_name);
                    String ACC_TOKEN = res.getString(R.string.access_token);
                    String REFRESH_TOKEN = res.getString(R.string.refresh_token);


                    Log.i("login success result", "tokens received");

                    SharedPreferences pref = getSharedPreferences(PREF_KEY, 0);
                    SharedPreferences.Editor editor = pref.edit();

                    // If "refresh_token" is missing, the access token is already put, the bearer
                    // header step is skipped, and the exception is only printed. The commit and
                    // navigation below still run, so the stored access token would make the
                    // landing screen treat the user as signed in next time.
                    try {
                        editor.putString(ACC_TOKEN, response.getString("access_token"));
                        editor.putString(REFRESH_TOKEN, response.getString("refresh_token"));
                        EasiwayRestUsage.getInstance().MakeBearerHeader(response.getString("access_token"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // commit writes to disk at once, before navigation, under the same file and
                    // key names that the landing screen reads to decide whether the user is signed
                    // in.
                    editor.commit();

                    // send device push token
                    sendDevicePushTokenToServer();
                    goToSchedule(tContext);
                }

                // Failure with a non-JSON body: the status code is not looked at, and it is always
                // shown as a network error.
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {


                    try {
                        Log.v(TAG, String.valueOf(responseString));

                        AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,
                                getResources().getString(R.string.network_err),
                                "OK",true);
                        showAlertDialog(mContext, handler);

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }



                // Failure with a JSON body: any status code is shown as wrong email or password,
                // and the body is only logged.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {

                    try {
                        Log.v(TAG, String.valueOf(errorResponse));

                        AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,
                                getResources().getString(R.string.wrong_email_password),
                                "OK",true);
                        showAlertDialog(mContext, handler);

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            };

            // Form fields for the OAuth2 resource-owner password grant; the response is expected
            // to carry access_token and refresh_token.
            RequestParams params = new RequestParams();
            params.put("username", email);
            params.put("password", password);
            params.put("grant_type", "password");

            boolean basicRequest = true;
            EasiwayRestUsage.getInstance().post(this,"token", params, handler, basicRequest);

        }
        else {
            AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,
                    getResources().getString(R.string.incorrect_input_login),
                    "OK",true);
            showAlertDialog(mContext, handler);
        }

    }


    /**
     * Returns true only if isEmailValid accepts the email text and the password has at least 6
     * characters; for example, a five-character password such as "abc12" fails even with a valid
     * email.
     */
    private boolean checkValidation() {

        EditText email = (EditText) findViewById(R.id.email);
        EditText password = (EditText) findViewById(R.id.password);

        if (isEmailValid(email.getText()) && password.length() >=6) {
            return true;
        }
        else {
            return false;
        }

    }

}
