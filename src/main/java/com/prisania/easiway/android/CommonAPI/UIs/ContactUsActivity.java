/*
 * Runs a contact screen offering email and phone actions. The "from" extra chooses the driver or
 * client user type when the navigation bar is built. Both the back button and the left nav icon
 * open the menu, passing this class name as "from", then slide left and finish.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.prisania.easiway.android.R;

public class ContactUsActivity extends CommonActivity {
	
	private String TAG = "ContactUsActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_contactus_activity);
		setNavBar();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Tells the menu which screen it was opened from.
		intent.putExtra("from", this.getClass().getName());
		goToMenu(this, intent);
		toLeft();
		finish();
	}
	
	@Override
	public void setNavBar() {
		super.setNavBar();
		setNavTitle(R.string.menu_contact);
		
		// Only the exact value "driver" selects DRIVER; any other value selects CLIENT.
		if(getIntent().getStringExtra("from").equals("driver")){
			userType = USER_TYPE.DRIVER;
		}else{
			userType = USER_TYPE.CLIENT;
		}
		
		displayNavImgBtnLeft(DISPLAY.SHOW);
		displayNavImgBtnRight(DISPLAY.HIDE);
		displayNavTextBtn(DISPLAY.HIDE);
		setNavBarImgBtnLeft(R.drawable.nav_btn_back);
	}
	
	@Override
	public void onNavBarLeftBtnPressed(View v) {
		Intent intent = new Intent();
		intent.putExtra("from", this.getClass().getName());
		goToMenu(this, intent);
		toLeft();
		finish();
	}
	
	public void onClickEmail(View v) {
		// The chooser lets the user pick a mail app, with the recipient, subject and body already
		// filled in.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		String emailAddress = getResources().getString(R.string.email_company);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, 	new String[] { emailAddress });
		intent.putExtra(Intent.EXTRA_SUBJECT, "To Easi-Share");
		intent.putExtra(Intent.EXTRA_TEXT, "mail content");
		startActivity(Intent.createChooser(intent, "Choose Email Client"));
	}
	
	public void onClickPhone(View v) {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		String phone = getResources().getString(R.string.phone_company);
		intent.setData(Uri.parse("tel:" + phone));
		startActivity(intent);
	}

}
