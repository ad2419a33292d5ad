/*
 * Driver version of the car screen, which sets userType to DRIVER before the inherited onCreate
 * runs, so the shared setup already sees that type.
 */
package com.prisania.easiway.android.DriverApp.View;

import android.os.Bundle;

import com.prisania.easiway.android.CommonAPI.UIs.CarActivity;
import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;

public class CarActivityDriver extends CarActivity {

    private String TAG = "CarActivityDriver";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        userType = CommonActivity.USER_TYPE.DRIVER;
        super.onCreate(savedInstanceState);

    }

}
