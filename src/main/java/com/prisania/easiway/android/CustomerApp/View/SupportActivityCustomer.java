/*
 * Customer version of the support screen: it inflates the terms layout, sets up the nav bar and
 * loads a page into its web view from ApiConfig.baseUrl, followed by the locale resource string
 * and ".html". Both the system back press and the left nav button go to the menu with a "from"
 * extra holding this class's name, then slide left and finish.
 */
package com.prisania.easiway.android.CustomerApp.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.UIs.SupportActivity;
import com.prisania.easiway.android.CommonAPI.config.ApiConfig;
import com.prisania.easiway.android.R;

public class SupportActivityCustomer extends SupportActivity{
    private String TAG = "SupportActivityCustomer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after the base onCreate has run, so that call runs before this assignment.
        userType = CommonActivity.USER_TYPE.CLIENT;
        setContentView(R.layout.common_terms_and_policy_activity);
        setNavbar();


        WebView eulaWebView = (WebView)findViewById(R.id.eulaWebView);
        eulaWebView.loadUrl(ApiConfig.baseUrl + getResources().getString(R.string.locale) + ".html");
        // Color 0 is transparent, which lets the layout's background show through the web view.
        eulaWebView.setBackgroundColor(0);

    }

    @Override
    public void onBackPressed(){
        Intent intent = new Intent();
        // The menu receives this class's name as the origin of the navigation.
        intent.putExtra("from", this.getClass().getName());
        goToMenu(this, intent);
        toLeft();
        this.finish();
    }

    @Override
    public void onNavBarLeftBtnPressed(View v) {
        Intent intent = new Intent();
        intent.putExtra("from", this.getClass().getName());
        goToMenu(this, intent);
        toLeft();
        this.finish();
    }
    /**
     * Only the left back button and the title are shown; the text buttons and the right image
     * button are hidden.
     */
    void setNavbar() {
        displayNavTextBtn(CommonActivity.DISPLAY.HIDE);
        displayNavImgBtnRight(CommonActivity.DISPLAY.HIDE);
        displayNavImgBtnLeft(CommonActivity.DISPLAY.SHOW);
        setNavBarImgBtnLeft(R.drawable.nav_btn_back);
        setNavTitle(R.string.menu_termpolicy);
    }
}
