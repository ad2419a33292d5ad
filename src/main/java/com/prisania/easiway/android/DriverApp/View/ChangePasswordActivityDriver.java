/*
 * Driver version of the change-password screen: it sets userType to DRIVER before calling the
 * inherited onCreate, so the shared setup already sees that type.
 */
package com.prisania.easiway.android.DriverApp.View;

import android.os.Bundle;

import com.prisania.easiway.android.CommonAPI.UIs.ChangePasswordActivity;
import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;

public class ChangePasswordActivityDriver extends ChangePasswordActivity {

    private String TAG = "ChangePasswordActivityDriver";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        userType = CommonActivity.USER_TYPE.DRIVER;
        super.onCreate(savedInstanceState);

    }


}
