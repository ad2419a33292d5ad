/*
 * Driver version of the edit-profile screen, which sets userType to DRIVER before the inherited
 * onCreate runs, so the shared setup already sees that type.
 */
package com.prisania.easiway.android.DriverApp.View;

import android.os.Bundle;

import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.UIs.EditProfileActivity;

public class EditProfileActivityDriver extends EditProfileActivity {

    private String TAG = "EditProfileActivityDriver";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        userType = CommonActivity.USER_TYPE.DRIVER;
        super.onCreate(savedInstanceState);

    }

}
