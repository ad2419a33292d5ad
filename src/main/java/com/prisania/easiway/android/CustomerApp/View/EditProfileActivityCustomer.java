/*
 * Customer variant of the shared profile editor; it adds no behaviour and does not set userType
 * itself.
 */
package com.prisania.easiway.android.CustomerApp.View;

import android.os.Bundle;

import com.prisania.easiway.android.CommonAPI.UIs.EditProfileActivity;

public class EditProfileActivityCustomer extends EditProfileActivity{
	
	private String TAG = "EditProfileActivityCustomer";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

}
