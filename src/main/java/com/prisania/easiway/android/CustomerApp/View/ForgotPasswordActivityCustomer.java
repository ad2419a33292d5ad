/*
 * Customer variant of the forgot-password screen: sets userType to CLIENT so the value is in place
 * when the shared setup in super.onCreate runs.
 */
package com.prisania.easiway.android.CustomerApp.View;

import android.os.Bundle;

import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.UIs.ForgotPasswordActivity;

public class ForgotPasswordActivityCustomer extends ForgotPasswordActivity {

	private String TAG = "ForgotPasswordActivityCustomer";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		userType = CommonActivity.USER_TYPE.CLIENT;

		super.onCreate(savedInstanceState);
	}
}
