/*
 * Displays the promotion screen for a client user, with a nav bar whose only button is the left
 * back image. Both that button and the system back key go to the menu and finish this activity;
 * the bottom button does nothing.
 */
package com.prisania.easiway.android.CustomerApp.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.R;

import java.util.Hashtable;

public class PromotionCodeActivityCustomer extends CommonActivity{

    private String TAG = "PromotionCodeActivityCustomer";

    public boolean isCard = false;

    private Hashtable card = null;

    protected ADDPAYMENTMODE addpaymentmode;
    protected static enum ADDPAYMENTMODE {
        SHOW,
        EDIT
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base setup sees the client type.
        userType = USER_TYPE.CLIENT;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_promotion_activity);
        setNavbar();
    }

    public void setNavbar(){
        super.setNavBar();
        setNavTitle(R.string.menu_promotion);

        displayNavImgBtnLeft(DISPLAY.SHOW);
        displayNavImgBtnRight(DISPLAY.HIDE);
        displayNavTextBtn(DISPLAY.HIDE);

        setNavBarImgBtnLeft(R.drawable.nav_back_btn);
    }

    /**
     * Left empty, so the bottom button has no effect on this screen.
     */
    @Override
    public void onClickBottomBtn(View v){}

    @Override
    public void onNavBarLeftBtnPressed(View v) {
        // Unlike the profile screen, no intent flags are set before going to the menu.
        Intent intent = new Intent();
        goToMenu(this, intent);
        toLeft();
        finish();
    }
    /**
     * Same path as the nav-bar back button; super is not called.
     */
    public void onBackPressed(){
        Intent intent = new Intent();
        goToMenu(this, intent);
        toLeft();
        finish();
    }

}
