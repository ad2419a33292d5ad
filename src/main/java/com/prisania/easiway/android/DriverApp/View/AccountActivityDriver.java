/*
 * Driver version of the account screen: it sets userType to DRIVER before calling the inherited
 * onCreate, so the shared setup already sees that type.
 */
package com.prisania.easiway.android.DriverApp.View;

import android.os.Bundle;

import com.prisania.easiway.android.CommonAPI.UIs.AccountActivity;
import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;

public class AccountActivityDriver extends AccountActivity {

    private String TAG = "AccountActivityDriver";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        userType = CommonActivity.USER_TYPE.DRIVER;
        super.onCreate(savedInstanceState);

    }


}
