/*
 * Shows and edits the signed-in customer's profile. On creation it fetches the user record from
 * users/me asynchronously, and it reads saved home and work places at once from shared preferences
 * into the isHome/isWork flags and tables. Two field states, view and edit, decide which rows
 * respond to taps and which pencil icons show. The nav bar's right button toggles between them,
 * and modeFieldSetting reapplies whichever is current after data changes. Tapping a row starts a
 * change or location screen for a result, and onActivityResult reloads the matching data when that
 * screen reports success.
 */
package com.prisania.easiway.android.CustomerApp.View;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.UIs.ChangeMobileActivity;
import com.prisania.easiway.android.CommonAPI.UIs.ChangeNameActivity;
import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.UIs.ProfileActivity;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CommonAPI.Utils.SharePreferencesUsage;
import com.prisania.easiway.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Hashtable;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivityCustomer extends ProfileActivity{
    private String TAG = "ProfileActivityCustomer";
    /**
     * Last values parsed from the users/me response; they are set only inside its success
     * callback.
     */
    String email;
    String name;
    String mobile;

    /**
     * True only when all four home_* (or work_*) keys were found on the latest load. These flags
     * drive which add rows stay tappable and which edit icons show.
     */
    private boolean isHome = false;
    private boolean isWork = false;

    /**
     * Hold the saved place strings under the same key names as the preferences. They are left
     * unchanged, not cleared, when a later load finds a key missing.
     */
    private Hashtable home;
    private Hashtable work;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the base setup already sees the client user type.
        userType = CommonActivity.USER_TYPE.CLIENT;
        super.onCreate(savedInstanceState);
        // Returns at once. The email, name and mobile views are filled later by the response
        // callback, so the steps below run before those views hold server data.
        requestUserData();
        setNavBar();
        loadHome();
        loadWork();

        // setWork and setHome read from the tables, so each runs only when its load found all four
        // keys.
        if (isWork) {
            setWork();
        }
        if (isHome) {
            setHome();
        }
        // Starts in the view state: rows locked and pencil icons hidden.
        showModeFieldSetting();
    }

    public void onClickBottomBtn(View v){

        // Sign-out confirmation. OK clears every key in the shared preferences, including saved
        // home and work places but not the push device token, then returns home with
        // signin=not_auth.
        AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK_CANCEL,
                getResources().getString(R.string.profile_sign_out_message),
                "OK", "CANCEL", true, true){
            @Override
            public void confrim() {
                SharedPreferences.Editor editor = SharePreferencesUsage.getInstance().getEditor();
                // Read before the clear so it can be written back afterwards.
                String deviceToken = getDeviceToken();

                editor.clear();
                editor.putString(getResources().getString(R.string.device_token), deviceToken);
                editor.commit();
                Intent i = new Intent();
                i.putExtra("signin", "not_auth");
                goToHome(mContext, i);
                fade();
                finish();
            }
            @Override
            public void cancel(){
                super.cancel();
            }
        };
        showAlertDialog(mContext, handler);
    }

    public void setNavBar(){
        setNavTitle(R.string.profile_navbar_text_client);

        displayNavImgBtnLeft(DISPLAY.SHOW);
        displayNavImgBtnRight(DISPLAY.HIDE);
        displayNavTextBtnLeft(DISPLAY.HIDE);
        displayNavTextBtnRight(DISPLAY.SHOW);

        setNavBarImgBtnLeft(R.drawable.nav_btn_back);
        setNavBarTextBtnRight(R.string.profile_navbar_text_edit);

    }

    /**
     * Toggles the mode. From SHOW it switches to EDIT, unlocks the rows and relabels the button as
     * cancel; a second tap reverses all three.
     */
    public void onNavBarRightBtnPressed(View v){
        if(profilemode == PROFILEMODE.SHOW){
            profilemode = PROFILEMODE.EDIT;
            editModelFieldSetting();
            setNavBarTextBtnRight(R.string.profile_cancel);
        }else{
            profilemode = PROFILEMODE.SHOW;
            showModeFieldSetting();
            setNavBarTextBtnRight(R.string.profile_navbar_text_edit);
        }

    }

    private void showModeFieldSetting(){

        LinearLayout nameF = (LinearLayout)findViewById(R.id.name_field);
        LinearLayout passwdF = (LinearLayout)findViewById(R.id.password_field);
        LinearLayout mobileF = (LinearLayout)findViewById(R.id.mobile_field);
        LinearLayout addHomeF = (LinearLayout) findViewById(R.id.addhome_field);
        LinearLayout addWorkF = (LinearLayout)findViewById(R.id.addwork_field);

        nameF.setClickable(false);
        passwdF.setClickable(false);
        mobileF.setClickable(false);

        ImageView name_edit = (ImageView) findViewById(R.id.name_edit);
        ImageView password_edit = (ImageView) findViewById(R.id.password_edit);
        ImageView mobile_edit = (ImageView) findViewById(R.id.mobile_edit);
        ImageView addhome_edit = (ImageView) findViewById(R.id.addhome_edit);
        ImageView addwork_edit = (ImageView) findViewById(R.id.addwork_edit);

        name_edit.setVisibility(View.GONE);
        password_edit.setVisibility(View.GONE);
        mobile_edit.setVisibility(View.GONE);

        addhome_edit.setVisibility(View.GONE);
        addwork_edit.setVisibility(View.GONE);

        // With no saved home the add row stays tappable even in view mode, so a place can still be
        // added. Once a home is saved, the row is locked until edit mode.
        if(isHome){
            addHomeF.setClickable(false);
        }else{
            addHomeF.setClickable(true);
        }

        if(isWork){
            addWorkF.setClickable(false);
        }else{
            addWorkF.setClickable(true);
        }

    }

    /** Applies the field state of the current mode. */
    private void modeFieldSetting(){
        if (profilemode == PROFILEMODE.EDIT) editModelFieldSetting(); else showModeFieldSetting();
    }

    /**
     * Edit state: every row is tappable, including the add rows, but the home and work pencil
     * icons appear only for places already saved.
     */
    private void editModelFieldSetting(){

        LinearLayout nameF = (LinearLayout)findViewById(R.id.name_field);
        LinearLayout passwdF = (LinearLayout)findViewById(R.id.password_field);
        LinearLayout mobileF = (LinearLayout)findViewById(R.id.mobile_field);
        LinearLayout addHomeF = (LinearLayout)findViewById(R.id.addhome_field);
        LinearLayout addWorkF = (LinearLayout)findViewById(R.id.addwork_field);

        ImageView name_edit = (ImageView) findViewById(R.id.name_edit);
        ImageView password_edit = (ImageView) findViewById(R.id.password_edit);
        ImageView mobile_edit = (ImageView) findViewById(R.id.mobile_edit);
        ImageView addhome_edit = (ImageView) findViewById(R.id.addhome_edit);
        ImageView addwork_edit = (ImageView) findViewById(R.id.addwork_edit);

        name_edit.setVisibility(View.VISIBLE);
        password_edit.setVisibility(View.VISIBLE);
        mobile_edit.setVisibility(View.VISIBLE);
        if(isHome){
            addhome_edit.setVisibility(View.VISIBLE);
        }
        if(isWork){
            addwork_edit.setVisibility(View.VISIBLE);
        }

        nameF.setClickable(true);
        passwdF.setClickable(true);
        mobileF.setClickable(true);
        addHomeF.setClickable(true);
        addWorkF.setClickable(true);

    }
    /**
     * Routes a row tap by view id. Each case starts its screen for a result with its own request
     * code, which onActivityResult checks; any other id does nothing here.
     */
    public void onClickField(View v){
        switch (v.getId()) {
            case R.id.name_field:{
                Intent intent = new Intent(mContext, ChangeNameActivity.class);
                intent.putExtra("from", "client");
                startActivityForResult(intent, CHANGE_NAME);
                overridePendingTransition(R.anim.activity_pull_in_up, R.anim.activity_there);
                break;
            }
            case R.id.password_field:{
                Intent intent = new Intent(mContext, ChangePasswordActivityCustomer.class);
                TextView emailTx = (TextView)findViewById(R.id.email);
                intent.putExtra("from", "client");
                // Passes the email text currently shown on screen.
                intent.putExtra("email", emailTx.getText().toString());
                startActivityForResult(intent, CHANGE_PASSWORD);
                overridePendingTransition(R.anim.activity_pull_in_up, R.anim.activity_there);
                break;
            }
            case R.id.mobile_field:{
                Intent intent = new Intent(mContext, ChangeMobileActivity.class);
                TextView  mobileTx = (TextView)findViewById(R.id.mobile);
                intent.putExtra("mobile", mobileTx.getText().toString());
                startActivityForResult(intent, CHANGE_MOBILE);
                overridePendingTransition(R.anim.activity_pull_in_up, R.anim.activity_there);
                break;
            }
            default:
                break;
        }
    }


    /**
     * Fetches the current user with a GET to users/me and empty parameters; the handler runs when
     * the response arrives.
     */
    private void requestUserData(){
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("user data", response.toString());
                // All keys are read before any view is set. A missing email, name, Mobile or phone
                // throws into the catch and leaves all three views and the mode state unchanged.
                try {
                    // user Field Data
                    email = response.getString("email");
                    name = response.getString("name");

                    // Mobile Phone data
                    JSONObject mb = response.getJSONObject("Mobile");
                    Log.i("easi mb", mb.toString());
                    mobile = mb.getString("phone");

                    TextView emailTx = (TextView)findViewById(R.id.email);
                    emailTx.setText(email);
                    TextView nameEt  = (TextView)findViewById(R.id.name);
                    nameEt.setText(name);
                    TextView  mobileTx = (TextView)findViewById(R.id.mobile);
                    mobileTx.setText(mobile);

                    // Reapplies the field state of the current mode once the data has been
                    // written to the views.
                    modeFieldSetting();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A failed request only shows a one-button alert; the fields keep what they held.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,
                        getResources().getString(R.string.fail_data_load),
                        "OK",
                        true);

                showAlertDialog(mContext, handler);
            }
        };

        RequestParams params = new RequestParams();

        EasiwayRestUsage.getInstance().get(mContext, "users/me", params, handler);
    }

    /**
     * Opens the location picker in add_home mode; a successful return is handled under ADD_HOME.
     */
    public void onClickAddHome(View v){
        Intent intent = new Intent(mContext, ReservationLocationActivityCustomer.class);
        intent.putExtra("mode", "add_home");
        startActivityForResult(intent, ADD_HOME);
        overridePendingTransition(R.anim.activity_pull_in_up, R.anim.activity_there);
    }

    /**
     * Same as onClickAddHome, but in add_work mode with the ADD_WORK request code.
     */
    public void onClickAddWork(View v){
        Intent intent = new Intent(mContext, ReservationLocationActivityCustomer.class);
        intent.putExtra("mode", "add_work");
        startActivityForResult(intent, ADD_WORK);
        overridePendingTransition(R.anim.activity_pull_in_up, R.anim.activity_there);
    }

    private void loadHome(){
        SharedPreferences pref = SharePreferencesUsage.getInstance().getSharedPreferences();

        String home_name = pref.getString("home_name", null);
        String home_address = pref.getString("home_address", null);
        String home_lat = pref.getString("home_lat", null);
        String home_lon = pref.getString("home_lon", null);

        // A place counts only when all four keys are present. For example, a name, address and
        // latitude with no home_lon leave isHome false, so setHome is not called from onCreate.
        if( home_name != null && home_address != null && home_lat != null && home_lon != null ){
            isHome = true;
            home = new Hashtable();
            home.put("home_name", home_name);
            home.put("home_address", home_address);
            home.put("home_lat", home_lat);
            home.put("home_lon", home_lon);
            Log.i("home_name", home_name);
            Log.i("home_address", home_address);
            Log.i("home_lat", home_lat);
            Log.i("home_lon", home_lon);
        }else{
            isHome = false;
        }

    }

    /**
     * Same rule as loadHome, applied to the work_* keys.
     */
    private void loadWork(){
        SharedPreferences pref = SharePreferencesUsage.getInstance().getSharedPreferences();

        String work_name = pref.getString("work_name", null);
        String work_address = pref.getString("work_address", null);
        String work_lat = pref.getString("work_lat", null);
        String work_lon = pref.getString("work_lon", null);

        if( work_name != null && work_address != null && work_lat != null && work_lon != null ){
            isWork = true;
            work = new Hashtable();

            work.put("work_name", work_name);
            work.put("work_address", work_address);
            work.put("work_lat", work_lat);
            work.put("work_lon", work_lon);
            Log.i("work_name", work_name);
            Log.i("work_address", work_address);
            Log.i("work_lat", work_lat);
            Log.i("work_lon", work_lon);
        }else{
            isWork = false;
        }
    }

    /**
     * Requires home to be non-null, which means loadHome has found all four keys at least once.
     */
    public void setHome(){
        ImageButton arrow = (ImageButton)findViewById(R.id.addHomeArrow);
        TextView tv = (TextView)findViewById(R.id.addHome);

        // Hides the add arrow and shows the saved name in place of the add label.
        arrow.setVisibility(View.GONE);
        tv.setText(home.get("home_name").toString());
    }

    /**
     * Requires work to be non-null, which means loadWork has found all four keys at least once.
     */
    public void setWork(){
        ImageButton arrow = (ImageButton)findViewById(R.id.addWorkArrow);
        TextView tv = (TextView)findViewById(R.id.addWork);

        arrow.setVisibility(View.GONE);
        tv.setText(work.get("work_name").toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        // Called first so the base class also sees every result; CHANGE_PASSWORD has no branch
        // below.
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch counts a result as success only when data is non-null and its result extra
        // equals the exact string SUCESS. Anything else, including a closed screen that returns no
        // data, is logged as no change.
        if(requestCode == ADD_HOME){
            Log.i(TAG, "ADD_HOME");
            if(data != null && data.getStringExtra("result").equals("SUCESS") ){
                loadHome();
                setHome();
                // Reapplied because the add row's tappability and edit icon depend on isHome. For
                // example, in view mode a newly saved home locks its row.
                modeFieldSetting();
            }else{
                Log.i("Select country code", "no change");
            }

        }else if(requestCode == ADD_WORK){
            Log.i(TAG, "ADD_WORK");
            if(data != null && data.getStringExtra("result").equals("SUCESS") ){
                loadWork();
                setWork();
                modeFieldSetting();
            }else{
                Log.i("Select country code", "no change");
            }

        }else if(requestCode == CHANGE_NAME){
            if(data != null && data.getStringExtra("result").equals("SUCESS") ){
                // A name change drops back to view mode and resets the button label before
                // refetching the user.
                profilemode = PROFILEMODE.SHOW;
                showModeFieldSetting();
                setNavBarTextBtnRight(R.string.profile_navbar_text_edit);
                requestUserData();
            }else{
                Log.i("Select country code", "no change");
            }
        }else if(requestCode == CHANGE_MOBILE){
            if(data != null && data.getStringExtra("result").equals("SUCESS") ){
                    // A mobile change refetches the user without touching the current mode.
                    requestUserData();
            }else{
                Log.i("Select country code", "no change");
            }
        }

    }

    /**
     * Returns to the menu with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
     */
    public void onNavBarLeftBtnPressed(View v) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        goToMenu(this, intent);
        toLeft();
        finish();
    }
    /**
     * Takes the same path as the nav-bar back button and does not call super, so the system's
     * default back handling does not run.
     */
    public void onBackPressed(){
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        goToMenu(this, intent);
        toLeft();
        finish();
    }
}
