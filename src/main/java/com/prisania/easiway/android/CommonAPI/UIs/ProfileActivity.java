/*
 * Profile screen that picks its layout by whether the user is a client and starts in show mode.
 * Only the non-client path sets up the navbar here, with a menu image on the left and an edit text
 * button on the right, and the left button goes back.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.os.Bundle;
import android.view.View;

import com.prisania.easiway.android.R;

public class ProfileActivity extends CommonActivity
{	
	protected PROFILEMODE profilemode;
	
	private String TAG = "ProfileActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(isClient())
			setContentView(R.layout.customer_profile_activity);
		else
		{
			setContentView(R.layout.common_profile_activity);
			setNavbar();
		}
		// Set after the layout, so profilemode reads SHOW once onCreate returns; nothing in this
		// class sets EDIT.
		profilemode = PROFILEMODE.SHOW;
	}
	
	public void setNavbar()
	{
		super.setNavBar();
		
		// onCreate calls this only for non-clients, so from there the driver title is the one set.
		if (isClient())
			setNavTitle(R.string.profile_navbar_text_client);
		else
			setNavTitle(R.string.profile_navbar_text_driver);
		displayNavImgBtnLeft(DISPLAY.SHOW);
		displayNavImgBtnRight(DISPLAY.HIDE);
		displayNavTextBtnLeft(DISPLAY.HIDE);
		displayNavTextBtnRight(DISPLAY.SHOW);
		
		setNavBarImgBtnLeft(R.drawable.nav_menu_btn);
		setNavBarTextBtnRight(R.string.profile_navbar_text_edit);
	}
	
	@Override
	public void onNavBarLeftBtnPressed(View v) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	   
	}
	
	
	
	public enum PROFILEMODE {
		SHOW, EDIT
	}
}
