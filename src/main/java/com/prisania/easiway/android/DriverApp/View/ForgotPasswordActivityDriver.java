/*
 * Driver version of the forgot-password screen: it sets userType to DRIVER before calling the
 * inherited onCreate, so the shared setup already sees that type.
 */
package com.prisania.easiway.android.DriverApp.View;

import android.os.Bundle;

import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.UIs.ForgotPasswordActivity;

public class ForgotPasswordActivityDriver extends ForgotPasswordActivity {

    private String TAG = "ForgotPasswordActivityDriver";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        userType = CommonActivity.USER_TYPE.DRIVER;
        super.onCreate(savedInstanceState);
    }


}
