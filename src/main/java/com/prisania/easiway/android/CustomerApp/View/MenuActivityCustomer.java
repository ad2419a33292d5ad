/*
 * Shows the client settings menu and routes each row to its screen. The left navbar button and the
 * back key both open the schedule, slide left and finish. onClickMenu chooses the target by the
 * clicked view's id, starts that activity with a rightward transition, and finishes the menu. The
 * contact row adds from=client to its intent.
 */
package com.prisania.easiway.android.CustomerApp.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.UIs.ContactUsActivity;
import com.prisania.easiway.android.CommonAPI.UIs.MenuActivity;
import com.prisania.easiway.android.R;

public class MenuActivityCustomer extends MenuActivity {
	private String TAG = "MenuActivityCustomer";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assigned after super.onCreate here, so the base onCreate runs before the client type is
		// set.
		userType = USER_TYPE.CLIENT;
		setContentView(R.layout.customer_menu_activity);
		setNavBar();
		setVersion();
	}

	@Override
	public void setNavBar(){
		setNavTitle(R.string.setting);

		// Only the left image button shows, using the back icon set below.
		displayNavImgBtnRight(DISPLAY.HIDE);
		displayNavImgBtnLeft(DISPLAY.SHOW);
		displayNavTextBtn(DISPLAY.HIDE);
		setNavBarImgBtnLeft(R.drawable.nav_btn_back);
	}


	@Override
	public void onNavBarLeftBtnPressed(View v) {
		// Shares the same steps as onBackPressed, so the navbar back button and the system back
		// key behave the same.
		goToSchedule(mContext);

		// finish this activity
		toLeft();
		finish();
	}

	@Override
	public void onBackPressed() {

		goToSchedule(mContext);

		// finish this activity
		toLeft();
		finish();

	}



	@Override
	public void onClickMenu(View v) {

		// Compared one branch at a time. An id with no matching branch, including versionName,
		// starts nothing.
		if (v.getId() == R.id.menuProfile) {

			// go to profile
			Intent i = new Intent(mContext,	ProfileActivityCustomer.class);
			startActivity(i);
			finish();
			toRight();

		} else if(v.getId() == R.id.menuTripHistory) {

			// go to trip history
			Intent i = new Intent(mContext,	ScheduleHistoryActivityCustomer.class);
			startActivity(i);
			toRight();
			finish();

		}else if(v.getId() == R.id.menuPromotion) {

			// go to promotion code
			Intent i = new Intent(this,	PromotionCodeActivityCustomer.class);
			startActivity(i);
			toRight();
			finish();

		}else if(v.getId() == R.id.menuTermPolicy) {

			// show terms and privacy
			Intent i = new Intent(mContext,	SupportActivityCustomer.class);
			startActivity(i);
			toRight();
			finish();

		}else if(v.getId() == R.id.menuPayment) {

			// add payment
			Intent i = new Intent(mContext,	AddPaymentActivityCustomer.class);
			startActivity(i);
			toRight();
			finish();

		}else if (v.getId() == R.id.menuContact){

			Intent i = new Intent(this, ContactUsActivity.class);
			// Tags the intent so the shared ContactUsActivity gets from=client.
			i.putExtra("from", "client");
			startActivity(i);
			toRight();
			
		} else if(v.getId() == R.id.versionName) {

		}

		// Runs after every branch, so each click closes the menu, including the contact and
		// versionName rows.
		finish();

	}


}
