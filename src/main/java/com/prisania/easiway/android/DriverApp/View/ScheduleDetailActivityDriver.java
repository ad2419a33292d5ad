/*
 * Opens the shared schedule detail screen as a driver by setting userType to DRIVER before the
 * base class's onCreate runs.
 */
package com.prisania.easiway.android.DriverApp.View;

import android.os.Bundle;

import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.UIs.ScheduleDetailActivity;

public class ScheduleDetailActivityDriver extends ScheduleDetailActivity {
    private String TAG = "ScheduleDetailActivityDriver";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        userType = CommonActivity.USER_TYPE.DRIVER;

        super.onCreate(savedInstanceState);
    }
}
