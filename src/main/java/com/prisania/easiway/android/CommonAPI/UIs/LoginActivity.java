/*
 * Driver login screen. onCreate inflates the layout and sets up the nav bar only when isDriver()
 * is true; otherwise it sets no layout. Tapping a field's row focuses that field and opens the
 * keyboard. Two buttons lead to forgot-password and registration. A layout listener on the content
 * root hides the bottom button while the soft keyboard is open.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;

import com.prisania.easiway.android.R;

public class LoginActivity extends CommonActivity {
    private String TAG = "LoginActivity";
    /**
     * The keyboard state seen at the last layout pass: true means open.
     */
    private boolean isOpenedLogIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isDriver()) {
            setContentView(R.layout.common_login_activity);
            setNavbar();
            setListenerToRootViewLogin();
        }
    }

    public void setNavbar() {
        super.setNavBar();
        setNavTitle(R.string.login_navbar_text);
        displayNavImgBtn(DISPLAY.HIDE);
        displayNavTextBtn(DISPLAY.HIDE);
    }

    /**
     * Taps on the surrounding rows are forwarded to their EditText, so a tap anywhere in the row
     * opens the keyboard.
     */
    public void onClickField(View v) {
        switch (v.getId()) {
            case R.id.email_field:
                EditText emailET = (EditText)findViewById(R.id.email);
                emailET.requestFocus();
                showSoftKeyboard(emailET);
                break;
            case R.id.passwrd_field:
                EditText pass = (EditText)findViewById(R.id.password);
                pass.requestFocus();
                showSoftKeyboard(pass);
                break;
            default:
                break;
        }
    }

    public void onClickForgotBtn(View v) {
        goToForgotPassword(this);
    }

    public void onClickRegister(View v) {
        goToRegister(this);
    }

    public void setListenerToRootViewLogin() {
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                // a large height difference means the soft keyboard is showing
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                Button btn = (Button)findViewById(R.id.bottomBtn);
                // heightDiff is in raw pixels and holds the status and navigation bars too, so the
                // threshold is 100 dp. isOpenedLogIn makes visibility change only on open/close
                // transitions, because global layout fires repeatedly.
                if(heightDiff > 100 * getResources().getDisplayMetrics().density) {
                    // Example: at density 3 the threshold is 300 px. A root height of 1920 and a
                    // content height of 1200 give a difference of 720, which counts as open, and
                    // the button is hidden only if the keyboard was closed before.
                    if(isOpenedLogIn == false) {
                        btn.setVisibility(View.GONE);
                    }
                    isOpenedLogIn = true;
                } else if(isOpenedLogIn == true){
                    isOpenedLogIn = false;
                    btn.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
