/*
 * Shows the shared support screen for drivers: userType is set to DRIVER before super.onCreate, so
 * the base onCreate runs with it.
 */
package com.prisania.easiway.android.DriverApp.View;

import android.os.Bundle;

import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.UIs.SupportActivity;

public class SupportActivityDriver extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        userType = CommonActivity.USER_TYPE.DRIVER;
        super.onCreate(savedInstanceState);
    }

}
