package com.prisania.easiway.android.CommonAPI.UIs;

import android.view.View;

/**
 * Navigation bar and bottom button actions implemented by UI activities.
 */

interface CommonInterface {
	public void setNavBar();
	/**
	 * Activities in this package call a resource-id form of this method.
	 */
	public void setNavTitle(String title);
	public void onNavBarLeftBtnPressed(View v);
	public void onNavBarRightBtnPressed(View v);
	public void onClickBottomBtn(View v);
}
