package com.prisania.easiway.android.CommonAPI.UIs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler.ALERT_TPYE;
import com.prisania.easiway.android.CommonAPI.Utils.SharePreferencesUsage;
import com.prisania.easiway.android.R;

/**
 * Base of the newer (Kotlin) customer screens. Their toolbar, dialog, transition and navigation
 * calls map onto CommonActivity's own nav bar, popup, transitions and goTo methods, so every layout
 * of theirs includes nav_bar and has the dim root.
 */
public abstract class BaseActivity extends CommonActivity {

    /** A screen's loading flag; the spinner itself is EasiwayRestUsage's. */
    public boolean isLoading = false;

    private int actionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These screens start a program of their own (Views.HomeActivity), so they take up a
        // stored session as LandingActivityCustomer does.
        SharedPreferences pref = SharePreferencesUsage.getInstance().getSharedPreferences();
        String accessToken = pref.getString(getString(R.string.access_token), null);
        if (accessToken != null && EasiwayRestUsage.getInstance().getBearerRequestHeader() == null) {
            EasiwayRestUsage.getInstance().MakeBearerHeader(accessToken);
        }
    }

    public Context getContext() {
        return this;
    }

    /** The app-wide customer state the screens read. */
    public CustomerApplication getCustomerApplication() {
        return new CustomerApplication();
    }

    public static class CustomerApplication {
        /** The customer's profile as users/me stored it (CommonActivity), or null while none is. */
        public String getUser() {
            return SharePreferencesUsage.getInstance().getSharedPreferences().getString("email", null);
        }
    }

    // toolbar: each screen sets its nav bar up in one of these
    public void configureToolbar() {
    }

    public void setupViews() {
    }

    public void setupActionBar() {
    }

    public void initActionBar() {
    }

    public void setupToolbar() {
        setNavBar();
    }

    public void setupNavBar() {
        setNavBar();
    }

    public void applyActionBarStyle() {
        setNavBar();
    }

    public int getActionBarTitle() {
        return actionBarTitle;
    }

    public void setActionBarTitle(int stringId) {
        actionBarTitle = stringId;
        setNavTitle(stringId);
    }

    public void setToolbarTitle(int stringId) {
        setNavTitle(stringId);
    }

    /** The nav bar's usual buttons: back on the left, none on the right. */
    public void setLeftButton() {
        displayNavImgBtnLeft(DISPLAY.SHOW);
    }

    public void setRightButton() {
        displayNavImgBtnRight(DISPLAY.HIDE);
    }

    public void enableBackButton() {
        displayNavImgBtnLeft(DISPLAY.SHOW);
    }

    public void setLeftButtonState(DISPLAY state) {
        displayNavImgBtnLeft(state);
    }

    public void setRightButtonState(DISPLAY state) {
        displayNavImgBtnRight(state);
    }

    /** The nav bar has no subtitle and no search field, so there is nothing to show or hide. */
    public void setSubtitleState(DISPLAY state) {
    }

    public void setSearchState(DISPLAY state) {
    }

    public void setLeftButtonIcon(int resId) {
        setNavBarImgBtnLeft(resId);
    }

    /** The left button's icon; 0 keeps the icon it has. */
    public void setNavBarIcon(int resId) {
        if (resId != 0) {
            setNavBarImgBtnLeft(resId);
        }
    }

    public void setRightButtonIcon(int resId) {
        setNavBarImgBtnRight(resId);
    }

    public void setNavRightIcon(int resId) {
        setNavBarImgBtnRight(resId);
    }

    public void setActionBarRightIcon(int resId) {
        setNavBarImgBtnRight(resId);
    }

    public void setStatusBarColor(int colorId) {
        getWindow().setStatusBarColor(getResources().getColor(colorId));
    }

    // navigation and transitions
    public void navigateTo(Context context, Intent intent) {
        goToMenu(context, intent);
    }

    public void finishScreen() {
        finish();
    }

    public void finishWithTransition() {
        finish();
        toLeft();
    }

    public void closeTransition() {
        toDown();
    }

    // dialogs: CommonActivity's popup
    public void okDialog(String message) {
        showAlertDialog(this, new AlertDialogHandler(ALERT_TPYE.NOTITLE_OK, message,
                getString(R.string.common_btn_ok), true));
    }

    /** A titled popup; OK hands the listener the positive button, a tap outside dismisses it. */
    public void alertUserTitled(String title, String message, final DialogInterface.OnClickListener listener) {
        showAlertDialog(this, new AlertDialogHandler(ALERT_TPYE.TITLE_OK, title, message,
                getString(R.string.common_btn_ok), true) {
            @Override
            public void confrim() {
                listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    public void showCommonDialog(Context context, AlertDialogHandler handler) {
        showAlertDialog(context, handler);
    }

    // the card the customer stored (ReservationActivityCustomer, AddPaymentActivityCustomer)
    public String getCreditCardNumber() {
        return SharePreferencesUsage.getInstance().getSharedPreferences().getString("credit_card_last_four", null);
    }

    public String getCreditCardType() {
        return SharePreferencesUsage.getInstance().getSharedPreferences().getString("credit_card_type", null);
    }
}
