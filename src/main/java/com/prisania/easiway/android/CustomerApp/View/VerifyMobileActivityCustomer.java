/*
 * Customer subclass that adds no behavior: onCreate only calls the VerifyMobileActivity
 * implementation, so the screen behaves exactly as its base class.
 */
package com.prisania.easiway.android.CustomerApp.View;

import android.os.Bundle;

import com.prisania.easiway.android.CommonAPI.UIs.VerifyMobileActivity;

public class VerifyMobileActivityCustomer extends VerifyMobileActivity{

    private String TAG = "VerifyMobileActivityCustomer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
