/*
 * Shows the support screen, whose left button opens the menu with this class's name passed under
 * "from" and then slides to the left.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisania.easiway.android.R;

public class SupportActivity extends CommonActivity{

	private String TAG = "SupportActivity";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_support_activity);
		setNavBar();
	}
	
	
	/*-----------------------------
	 *             Nav Bar
	 * ----------------------------*/
	public void setNavBar(){
		super.setNavBar();
		setNavTitle(R.string.support_navbar_text);
		displayNavImgBtnLeft(DISPLAY.SHOW);
		displayNavImgBtnRight(DISPLAY.HIDE);
		displayNavTextBtn(DISPLAY.HIDE);
		setNavBarImgBtnLeft(R.drawable.nav_menu_btn);
	}
	
	public void onNavBarLeftBtnPressed(View v){
		Intent intent = new Intent();
		intent.putExtra("from", this.getClass().getName());
		goToMenu(this, intent);
		toLeft();
	}
}
