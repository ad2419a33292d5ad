/*
 * Lets a user request a password-reset email. The bottom button is enabled only while the email
 * field passes isEmailValid, which is rechecked on every text change. Pressing it posts the email
 * to users/reset_password when isClient() is true and to drivers/reset_password otherwise. Success
 * shows a confirmation dialog whose OK goes to the login screen, and any failure shows a network
 * error dialog.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ForgotPasswordActivity extends CommonActivity {
    /**
     * Mirrors whether the bottom button was last enabled or disabled by the text watcher.
     */
    private enum MODE {
        ACTIVATE, DEACTIVATE,
    };

    private String TAG = "ForgetPassword";
    /**
     * The address most recently sent in a reset request.
     */
    private String email;
    private MODE mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_forgot_password_activity);
        setNavbar();
        // The button starts disabled and is enabled only once the watcher sees a valid address.
        bottomButtnDeactivate();

        EditText email = (EditText) findViewById(R.id.email);
        mode = MODE.DEACTIVATE;
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole field is revalidated on each change, so deleting one character can
                // disable the button again.
                if (checkValidation())  {
                    mode = MODE.ACTIVATE;
                    bottomButtonActivate();
                } else {
                    bottomButtnDeactivate();
                    mode = MODE.DEACTIVATE;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClickBottomBtn(View v) {
        // The address is read again at press time inside requestPasswordResetMail.
        requestPasswordResetMail();
    }

    private void setNavbar() {
        super.setNavBar();
        setNavTitle(R.string.forgot_password_navbar_text);
        displayNavImgBtnLeft(DISPLAY.SHOW);
        displayNavImgBtnRight(DISPLAY.HIDE);
        displayNavTextBtn(DISPLAY.HIDE);
        setNavBarImgBtnLeft(R.drawable.nav_back_btn);
    }

    private void requestPasswordResetMail() {
        JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_LOGO_OK,
                        getResources().getString(R.string.we_will), "OK", true) {
                    @Override
                    public void confrim() {
                        // OK on the success dialog leaves this screen for the login screen.
                        goToLogin(mContext);
                    }
                };
                showAlertDialog(mContext, handler);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Every failure, whatever its status or cause, gets the same network error
                // message, and the user stays here.
                AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,
                        getResources().getString(R.string.network_err), "OK", true);
                showAlertDialog(mContext, handler);
            }
        };

        RequestParams params = new RequestParams();
        EditText et = (EditText) findViewById(R.id.email);
        // The field's current text is what gets sent.
        email = et.getText().toString();
        params.put("email", email);
        boolean basicRequest = true;

        // The endpoint depends on whether the app runs as client or driver; the parameters and
        // handler are the same for both.
        if (isClient()) {
            EasiwayRestUsage.getInstance().post(mContext, "users/reset_password", params, jsonHandler, basicRequest);
        } else {
            EasiwayRestUsage.getInstance().post(mContext, "drivers/reset_password", params, jsonHandler, basicRequest);
        }
    }

    private boolean checkValidation() {
        EditText email = (EditText) findViewById(R.id.email);
        return isEmailValid(email.getText());
    }
}
