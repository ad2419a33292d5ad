/*
 * Opens the shared schedule history screen as a driver: userType is set to DRIVER before the base
 * onCreate runs, then showItem is called after it finishes.
 */
package com.prisania.easiway.android.DriverApp.View;

import android.os.Bundle;

import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.UIs.ScheduleHistoryActivity;

public class ScheduleHistoryActivityDriver extends ScheduleHistoryActivity {
    private String TAG = "ScheduleHistoryActivityDriver";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        userType = CommonActivity.USER_TYPE.DRIVER;

        super.onCreate(savedInstanceState);

        showItem();
    }
}
