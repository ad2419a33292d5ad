/*
 * Base activity shared by the customer and driver screens. In every role-dependent helper, the
 * userType switch picks the customer or the driver version of a screen, and onCreate records the
 * matching app_mode in shared preferences. It also keeps at most one popup on screen. Each popup
 * method closes any open one, sets popupState to OPEN, dims and disables the dim layout, and
 * stores its own inflated layout in popupWindow; a dismiss listener or popupClose resets the state
 * and re-enables the background. Network helpers use the shared REST client singleton:
 * requestLastTrip may forward to the schedule result screen, and sendDevicePushTokenToServer
 * stores profile data and then calls sendDeviceTokenToServer to register the push token. Subclass
 * layouts must contain the view ids these helpers look up (dim, bottomBtn, the nav bar views),
 * because the lookups are cast and used directly.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler.ALERT_TPYE;
import com.prisania.easiway.android.CommonAPI.Utils.SharePreferencesUsage;
import com.prisania.easiway.android.CommonAPI.Utils.TouchAreaExpand;
import com.prisania.easiway.android.CommonAPI.Utils.Utils;
import com.prisania.easiway.android.CustomerApp.EntityAdapter.ScheduleCustomerEntity;
import com.prisania.easiway.android.CustomerApp.Utils.AlertDialogCallDriverBottomBtnStackHandler;
import com.prisania.easiway.android.CustomerApp.Utils.AlertDialogCustomerBottomBtnStackHandler;
import com.prisania.easiway.android.CustomerApp.Utils.AlertDialogPaymentBottomBtnStackHandler;
import com.prisania.easiway.android.CustomerApp.View.AddPaymentActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ChangePasswordActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.EditProfileActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ForgotPasswordActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.HomeActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.LoginActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.MenuActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ProfileActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.RegisterActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ReservationActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ScheduleActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ScheduleDetailActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ScheduleHistoryActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ScheduleMapActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ScheduleResultActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.SupportActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.VerifyMobileActivityCustomer;
import com.prisania.easiway.android.DriverApp.Utils.AlertDialogDriverBottomBtnStackHandler;
import com.prisania.easiway.android.DriverApp.Utils.AlertDialogDriverReservationPushHandler;
import com.prisania.easiway.android.DriverApp.View.AccountActivityDriver;
import com.prisania.easiway.android.DriverApp.View.CarActivityDriver;
import com.prisania.easiway.android.DriverApp.View.ChangePasswordActivityDriver;
import com.prisania.easiway.android.DriverApp.View.EditProfileActivityDriver;
import com.prisania.easiway.android.DriverApp.View.ForgotPasswordActivityDriver;
import com.prisania.easiway.android.DriverApp.View.LoginActivityDriver;
import com.prisania.easiway.android.DriverApp.View.MenuActivityDriver;
import com.prisania.easiway.android.DriverApp.View.ProfileActivityDriver;
import com.prisania.easiway.android.DriverApp.View.RegisterActivityDriver;
import com.prisania.easiway.android.DriverApp.View.ScheduleActivityDriver;
import com.prisania.easiway.android.DriverApp.View.ScheduleDetailActivityDriver;
import com.prisania.easiway.android.DriverApp.View.ScheduleHistoryActivityDriver;
import com.prisania.easiway.android.DriverApp.View.ScheduleMapActivityDriver;
import com.prisania.easiway.android.DriverApp.View.ScheduleResultActivityDriver;
import com.prisania.easiway.android.DriverApp.View.SupportActivityDriver;
import com.prisania.easiway.android.DriverApp.View.VerifyMobileActivityDriver;
import com.prisania.easiway.android.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.card.payment.CardIOActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommonActivity extends Activity implements CommonInterface {

    /**
     * Log tag used by onNewIntent and the arrow click handlers.
     */
    final private static String TAG = "CommonActivity";
    /**
     * Chooses customer or driver behaviour in every isClient/isDriver branch and defaults to
     * CLIENT. setAppMode reads it inside onCreate, so it must hold its final value before onCreate
     * runs, for example from a subclass field initializer; a later change does not update the
     * stored app_mode.
     */
    public USER_TYPE userType = USER_TYPE.CLIENT;

    /**
     * Set to this activity in onCreate and onResume; the navigation helpers and the network
     * callbacks pass it as the Context for intents, alerts and REST calls.
     */
    public Context mContext;
    public ProgressDialog progressDialog;

    // states
    private POPUP_STATE popupState = POPUP_STATE.CLOSE;

    /**
     * Always refers to the popup created by the most recent show method. Each new popup replaces
     * the reference, so popupClose and the dim tap act only on the latest one.
     */
    private PopupWindow popupWindow; // popup window which pop over the full screen

    /**
     * Changed only by the global layout listener installed in setListenerToRootView, and only when
     * the layout has a bottomBtn view.
     */
    public boolean isOpened = false; // Does keyboard open?
    /**
     * Read once in onCreate. A subclass that sets it to false in a field initializer never gets
     * the keyboard layout listener, because field initializers run before onCreate.
     */
    protected boolean isBottomBtnExist = true;

    /**
     * Filled in driver mode from the Mobiles array of the drivers/me response. Each successful
     * call appends, so numbers from an earlier call stay in the list.
     */
    public ArrayList<String> driverPhones = new ArrayList<String>();
    /**
     * Built by updateScheduleDataForLast from the last_trip response and handed to the result
     * screen as the schedule extra.
     */
    private ScheduleCustomerEntity lastSchedule;

    /**
     * OPEN while a popup from one of the show methods is visible. It decides whether a new popup
     * or a dim tap first has to close the current one.
     */
    public enum POPUP_STATE {
        OPEN, CLOSE
    }

    /**
     * Role of the running app; see userType.
     */
    public enum USER_TYPE {
        CLIENT, DRIVER
    }

    /**
     * Search targets. The goToSearch helpers below choose their mode with a string extra rather
     * than with this enum.
     */
    public enum SEARCHMODE {
        COUNTRYCODE, VANCOMPANY
    }

    /**
     * Argument of the displayNav helpers. SHOW makes the button visible and widens its touch area,
     * HIDE sets it to GONE so it also gives up its layout space.
     */
    public enum DISPLAY {
        SHOW, HIDE
    }

    public boolean isClient() {
        return userType == USER_TYPE.CLIENT;
    }

    public boolean isDriver() {
        return userType == USER_TYPE.DRIVER;
    }

    // onActivityResult request numbers

    public int VERTIFY_MOBILE = 2;
    /**
     * Profile and sign-up request codes. VERTIFY_MOBILE and this code reuse 2 and 3 from the
     * trip-picking group below, so a screen should only tell results apart within the one group it
     * uses.
     */
    public int SELECT_COUNTRY_CODE = 3;

    /**
     * Trip-picking request codes. goToCardScan always starts the scanner under ADD_CARD.
     */
    public int PICKING_DATE_TIME = 0;
    public int PICKING_PICKUP_LOCATION = 1;
    public int PICKING_DESTINATION = 2;
    public int PICKING_VANCAMPANY = 3;
    public int ADD_CARD = 4;

    /**
     * Request codes for the profile editing screens.
     */
    public int ADD_HOME = 5;
    public int ADD_WORK = 6;
    public int CHANGE_NAME = 7;
    public int CHANGE_PASSWORD = 8;
    public int CHANGE_MOBILE = 9;

    /**
     * System property keys that getSystemPropertyValue reads to build the locale sent with the
     * device token.
     */
    public String SYS_COUNTRY = "persist.sys.country";
    public String SYS_LANG = "persist.sys.language";
    /**
     * Request codes for photo picking. capturePhoto uses CAPTURE_IMAGE_FROM_CAMERA and
     * selectPhotoFromGallery uses SELECT_IMAGE_FROM_GALLERY.
     */
    public int SELECT_IMAGE_FROM_GALLERY = 10;
    public int CAPTURE_IMAGE_FROM_CAMERA = 11;
    public int CROP_IMAGE = 12;

    /**
     * Order matters. mContext and setAppMode run first, so the shared preferences singleton is
     * bound to this activity's file before subclass code reads it. Utils.activityContext is
     * static, so it ends up pointing at the most recently created activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mContext = this;
        // Binds SharePreferencesUsage to this activity's preferences and editor and commits
        // app_mode. getUserPhoneNumber, getRawPhone and the profile saving in
        // sendDevicePushTokenToServer all depend on that binding.
        setAppMode();

        Log.i("com", "com");
        // set util's activitycontext
        Utils.activityContext = this;

        // determines if this activity has bottom button
        if (isBottomBtnExist) {
            // Installs the keyboard detection listener on the content view. The listener itself
            // does nothing on layouts without a bottomBtn view.
            setListenerToRootView();
        }

        // set uncoughtexception handler
        final Thread.UncaughtExceptionHandler oldHandler = Thread
                .getDefaultUncaughtExceptionHandler();

        // Captures whatever default handler is installed when this activity is created and
        // delegates to it. With none, the process exits with status 2. Each onCreate wraps the
        // current default again, so the chain grows by one wrapper per activity created. A lambda,
        // unlike an anonymous class, keeps no reference to this activity.
        Thread.UncaughtExceptionHandler handler = (paramThread, paramThrowable) -> {

                if (oldHandler != null) {
                    oldHandler.uncaughtException(paramThread, paramThrowable); // Delegates
                } else {
                    System.exit(2);
                }
        };

        // This replaces the process-wide default handler. It therefore applies to every thread
        // that has no handler of its own, not only to this activity's thread.
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * Utils.activityContext is static and shared between screens. Resetting it on resume makes it
     * point at whichever activity came to the front most recently, for example after returning
     * with back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mContext = this;
        Utils.activityContext = this;

    }

    /**
     * Logs the delivered intent for diagnostics. The base class does nothing else with it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.v(TAG, "onNewIntent");
        Log.v(TAG, intent.toString());

        intent.getStringExtra("type");

    }

    @Override
    public void setNavBar() {
        // implemented in navigation bar activity
    };

    /**
     * Reads the push device token from the preferences file named by the
     * SharedPreferences_file_name resource, under the key held in the device_token resource. It
     * returns an empty string when no token has been stored; sendDeviceTokenToServer posts this
     * value as device_token.
     */
    public String getDeviceToken() {
        Resources res = getResources();
        String PREF_KEY = res.getString(R.string.SharedPreferences_file_name);
        String DEVICE_TOKEN = res.getString(R.string.device_token);

        SharedPreferences pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        return pref.getString(DEVICE_TOKEN, "");
    }

    /**
     * Returns the raw_phone preference. The literal text "null" becomes Java null, and a missing
     * key gives the empty default.
     */
    public String getRawPhone() {
        String phoneNumber = SharePreferencesUsage.getInstance()
                .getSharedPreferences().getString("raw_phone", "");
        if (phoneNumber.toString().equals("null")) {
            phoneNumber = null;
        }
        return phoneNumber;
    }

    /**
     * Same lookup as getRawPhone, for the phone key. sendDevicePushTokenToServer writes that key
     * for customers and sendDeviceTokenToServer writes it for drivers.
     */
    public String getUserPhoneNumber() {
        String phoneNumber = SharePreferencesUsage.getInstance()
                .getSharedPreferences().getString("phone", "");
        if (phoneNumber.toString().equals("null")) {
            phoneNumber = null;
        }
        return phoneNumber;
    }

    /**
     * Alias kept for callers that use the shorter name.
     */
    public String getPhone() {
        return getUserPhoneNumber();
    }

    /**
     * Calls the hidden android.os.SystemProperties.get(key, def) through reflection, with an empty
     * default. A reflection failure never throws to the caller: the method returns a descriptive
     * message string in place of the property value, so callers get text such as "SystemProperties
     * class is not found" as if it were the property.
     */
    public String getSystemPropertyValue(String prop) {
        String value = "_notset_";

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            try {
                Method get = c.getMethod("get", String.class, String.class);

                if (get == null) {
                    return "Failure!?";
                }

                try {
                    // The receiver argument is ignored for a static method, so passing the Class
                    // object works. A property that is not set yields the empty default.
                    value = (String) get.invoke(c, prop, "");

                } catch (IllegalAccessException e) {
                    value = "IllegalAccessException";
                } catch (IllegalArgumentException e) {
                    value = "IllegalArgumentException";
                } catch (InvocationTargetException e) {
                    value = "InvocationTargetException";
                }
            } catch (NoSuchMethodException e) {
                value = "SystemProperties.get(String key, String def) method is not found";
            }
        } catch (ClassNotFoundException e) {
            value = "SystemProperties class is not found";
        }

        return value;
    }

    // initiate baidu baseapi
    public void initWithApiKey(Context aContext) {
        // Starts the push service with the api_key meta value looked up by Utils.getMetaValue.
        // registerToken makes the same call with the application context.
        PushManager.startWork(aContext, 0,
                Utils.getMetaValue(aContext, "api_key"));

    }

    // set sharedpreferences using mode
    private void setAppMode() {

        // Read from preferences
        String PREF_KEY = getResources().getString(
                R.string.SharedPreferences_file_name);

        // The same preferences and editor objects are published through the SharePreferencesUsage
        // singleton. Every later commit on that editor, anywhere in the app, writes to this file.
        SharedPreferences pref;
        SharedPreferences.Editor editor;

        pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        editor = pref.edit();

        SharePreferencesUsage.getInstance().setSharedPreferences(pref);
        SharePreferencesUsage.getInstance().setEditor(editor);

        // app_mode records the role of the activity created most recently, taken from userType at
        // this point in onCreate.
        if (isClient()) {
            editor.putString("app_mode", "client");
        } else {
            editor.putString("app_mode", "driver");
        }

        // commit() writes synchronously, so app_mode is already stored when the subclass continues
        // its own onCreate.
        editor.commit();
    }

    // nav bar

    @Override
    public void onBackPressed() {
        // Default back handling with the system transition, unlike the nav bar left button below.
        super.onBackPressed();
    }

    @Override
    public void onNavBarLeftBtnPressed(View view) {
        // Runs the default back handling and then plays the slide-right pair, the same animations
        // as toLeft().
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_pull_in_left,
                R.anim.activity_push_out_right);
    }

    @Override
    public void onNavBarRightBtnPressed(View view) {
        // The default right nav action only shows a toast.
        Toast.makeText(this, "right nav clicked", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setNavTitle(String title) {
        // Assumes the current layout includes navBarTextView.
        TextView t = (TextView) findViewById(R.id.navBarTextView);
        t.setText(title);
    }

    public void showArrowBtns() {
        ImageButton leftA = (ImageButton) findViewById(R.id.leftArrow);
        ImageButton rightA = (ImageButton) findViewById(R.id.rightArrow);
        leftA.setVisibility(View.VISIBLE);
        rightA.setVisibility(View.VISIBLE);
    }

    /**
     * Resolves the string resource and converts it with String.valueOf, so any styled spans are
     * dropped, then delegates to the String overload.
     */
    public void setNavTitle(int stringId) {
        String title = String.valueOf(getResources().getText(stringId));
        setNavTitle(title);
    }

    public void onClickLeftArrow(View v) {
        Log.v(TAG, "left arrow clicked");
    }

    public void onClickRightArrow(View v) {
        Log.v(TAG, "right arrow clicked");
    }

    // set both left right image button's state
    public void displayNavImgBtn(DISPLAY state) {
        displayNavImgBtnLeft(state);
        displayNavImgBtnRight(state);
    }

    /**
     * SHOW also passes 50 to TouchAreaExpand.expandTouchArea so the small image button is easier
     * to hit. HIDE uses GONE rather than INVISIBLE.
     */
    public void displayNavImgBtnLeft(DISPLAY state) {
        ImageButton leftImageBtn = (ImageButton) findViewById(R.id.navBarLeftImgBtn);

        if (state == DISPLAY.SHOW) {
            leftImageBtn.setVisibility(View.VISIBLE);
            TouchAreaExpand.expandTouchArea(leftImageBtn, 50);
        } else {
            leftImageBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Right-side counterpart for navBarRightImgBtn, with the same SHOW and HIDE handling.
     */
    public void displayNavImgBtnRight(DISPLAY state) {
        ImageButton rightImageBtn = (ImageButton) findViewById(R.id.navBarRightImgBtn);

        if (state == DISPLAY.SHOW) {
            rightImageBtn.setVisibility(View.VISIBLE);
            TouchAreaExpand.expandTouchArea(rightImageBtn, 50);
        } else {
            rightImageBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the key exists and its value does not print as "null". A missing key
     * makes row.get throw JSONException, which is caught, printed and reported as false.
     * JSONObject.NULL and the string "null" both print as "null", so both count as absent.
     * Example: {"id":null} gives false, {"id":5} gives true, and {} gives false after a printed
     * stack trace.
     */
    public boolean checkResponse(JSONObject row, String key) {
        boolean present = false;
        try {
            Object value = row.get(key);
            if (!value.toString().equals("null")) {
                present = true;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return present;
    }

    /**
     * 
     * @param resId
     *            Drawables Id
     */
    public void setNavBarImgBtnLeft(int resId) {
        ImageButton leftImageBtn = (ImageButton) findViewById(R.id.navBarLeftImgBtn);
        // Clearing the background leaves only the supplied drawable visible, without the button's
        // default frame.
        leftImageBtn.setBackground(null);
        leftImageBtn.setImageDrawable(getResources().getDrawable(resId));
    }

    /**
     * Right-side counterpart of setNavBarImgBtnLeft, with the same background clearing.
     */
    public void setNavBarImgBtnRight(int resId) {
        ImageButton rightImageBtn = (ImageButton) findViewById(R.id.navBarRightImgBtn);
        rightImageBtn.setBackground(null);
        rightImageBtn.setImageDrawable(getResources().getDrawable(resId));
    }

    /**
     * Sets only the label. displayNavTextBtnLeft controls whether the button is visible.
     */
    public void setNavBarTextBtnLeft(int stringId) {
        Button leftTextBtn = (Button) findViewById(R.id.navBarLeftTxtBtn);
        leftTextBtn.setText(getResources().getString(stringId));
    }

    public void setNavBarTextBtnRight(int stringId) {
        Button rightTextBtn = (Button) findViewById(R.id.navBarRightTxtBtn);
        rightTextBtn.setText(getResources().getString(stringId));

    }

    /**
     * Applies the same state to both text buttons.
     */
    public void displayNavTextBtn(DISPLAY state) {
        displayNavTextBtnLeft(state);
        displayNavTextBtnRight(state);
    }

    /**
     * Same SHOW and HIDE handling as the image buttons, for the left text button.
     */
    public void displayNavTextBtnLeft(DISPLAY state) {
        Button leftBtn = (Button) findViewById(R.id.navBarLeftTxtBtn);

        if (state == DISPLAY.SHOW) {
            leftBtn.setVisibility(View.VISIBLE);
            TouchAreaExpand.expandTouchArea(leftBtn, 50);
        } else {
            leftBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Right-side counterpart of displayNavTextBtnLeft.
     */
    public void displayNavTextBtnRight(DISPLAY state) {
        Button rightBtn = (Button) findViewById(R.id.navBarRightTxtBtn);

        if (state == DISPLAY.SHOW) {
            rightBtn.setVisibility(View.VISIBLE);
            TouchAreaExpand.expandTouchArea(rightBtn, 50);
        } else {
            rightBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Empty default for the single bottom button.
     */
    @Override
    public void onClickBottomBtn(View view) {

    }

    /**
     * The default left and right bottom-button handlers only show a toast.
     */
    public void onClickBottomBtnLeft(View v) {
        Toast.makeText(this, "bottom btn clicked", Toast.LENGTH_SHORT).show();
    }

    public void onClickBottomBtnRight(View v) {
        Toast.makeText(this, "bottom btn clicked", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the role's menu screen with every extra of the given intent copied in. Unlike most
     * helpers here, it neither finishes this activity nor overrides the transition.
     */
    protected void goToMenu(Context mContext, Intent extras) {

        if (isClient()) {
            Log.i("client", "client");
            Intent intent = new Intent(mContext, MenuActivityCustomer.class);
            // putExtras(Intent) copies every extra of the given intent into the new one.
            intent.putExtras(extras);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, MenuActivityDriver.class);
            intent.putExtras(extras);
            startActivity(intent);
        }

    }
    /**
     * Opens the customer home screen.
     */
    protected void goToHome(Context mContext, Intent extras) {

        Intent intent = new Intent(mContext, HomeActivityCustomer.class);
        intent.putExtras(extras);
        startActivity(intent);

        // Cross-fade instead of a slide. sendDeviceTokenToServer uses this after a customer signs
        // in.
        fade();
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, a login activity already in the task comes to the front and
     * the activities above it are finished. The driver branch also slides and finishes this
     * activity; the customer branch does neither.
     */
    protected void goToLogin(Context mContext) {

        if (isClient()) {
            Intent intent = new Intent(mContext, LoginActivityCustomer.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, LoginActivityDriver.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_pull_in_right,
                    R.anim.activity_push_out_left);
            finish();
        }
    }

    /**
     * Only the driver branch overrides the transition; the customer registration screen opens with
     * the default animation.
     */
    protected void goToRegister(Context mContext) {
        Log.i("go To Register", "commonActivity");

        if (isClient()) {
            Intent intent = new Intent(mContext, RegisterActivityCustomer.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, RegisterActivityDriver.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_pull_in_right,
                    R.anim.activity_push_out_left);
        }
        
    }

    

    /**
     * Starts push work with the application context, then registers notification style 1 with a
     * custom layout. The layout and view ids are looked up by name at run time, so a renamed
     * resource yields id 0 instead of a compile error.
     */
    protected void registerToken() {
        Log.i("call", "register token");
        Resources resource = getResources();
        String pkgName = getPackageName();
        PushManager.startWork(getApplicationContext(),
                0,
                Utils.getMetaValue(mContext, "api_key"));
        // Push: 設置自定義的通知樣式
        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                getApplicationContext(), resource.getIdentifier(
                        "notification_custom_builder", "layout", pkgName),
                resource.getIdentifier("notification_icon", "id", pkgName),
                resource.getIdentifier("notification_title", "id", pkgName),
                resource.getIdentifier("notification_text", "id", pkgName));
        // Auto-cancel removes the notification when it is tapped; the defaults add the system
        // sound and vibration.
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
                | Notification.DEFAULT_VIBRATE);
        // Uses the application's launcher icon as the status bar icon.
        cBuilder.setStatusbarIcon(getApplicationInfo().icon);
        cBuilder.setLayoutDrawable(resource.getIdentifier(
                "simple_notification_icon", "drawable", pkgName));

        // 推送高級設置，通知欄樣式設置為下面的ID
        PushManager.setNotificationBuilder(this, 1, cBuilder);

    }

    /**
     * Reads the SIM line number and SIM country and formats them as E.164 with libphonenumber. For
     * example, line number 2015550123 with SIM country "us" parses for region "US" and formats as
     * "+12015550123". When parsing fails the method returns the text "null" rather than Java null,
     * and sendDeviceTokenToServer checks for exactly that text.
     */
    protected String makePhoneNumber() {
        String phoneN;
        String code;
        TelephonyManager telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phNumberProto = null;

        Log.i("PN xxxx", String.valueOf(telephonyManager.getLine1Number()));
        Log.i("con xxxx ", telephonyManager.getSimCountryIso());

        phoneN = telephonyManager.getLine1Number();
        code = telephonyManager.getSimCountryIso();

        try {
            // parse expects an upper-case ISO region code, hence toUpperCase on the SIM country.
            phNumberProto = phoneUtil.parse(phoneN, code.toUpperCase());
        } catch (NumberParseException e) {
            Log.i("NumberParseException:", e.toString());
        }

        if (phNumberProto == null) {
            return "null";
        } else {
            return phoneUtil.format(phNumberProto,
                    PhoneNumberUtil.PhoneNumberFormat.E164);
        }

    }

    // activity change helpers

    protected void goToSearch(Context mContext, int requestCode) {

        // Opens SearchActivity in country-code mode, sliding up. The pick comes back to
        // onActivityResult under the caller's requestCode.
        Intent intent = new Intent(mContext, SearchActivity.class);
        intent.putExtra("mode", "select_country_code");
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_pull_in_up,
                R.anim.activity_there);
    }

    protected void goToSearchVanCompany(Context mContext, int requestCode) {

        // Same search screen in van company mode, with the same slide-up and a caller-chosen
        // request code.
        Intent intent = new Intent(mContext, SearchActivity.class);
        intent.putExtra("mode", "select_van_company");
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_pull_in_up,
                R.anim.activity_there);
    }

    protected void goToCardScan(Context mContext) {
        // The card scanner asks for expiry and CVV but not the postal code. The result always
        // arrives under ADD_CARD, not a caller-chosen code.
        Intent scanIntent = new Intent(mContext, CardIOActivity.class);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        startActivityForResult(scanIntent, ADD_CARD);
    }

    /**
     * Opens the role's mobile verification screen for a result under requestCode, copies in all
     * extras, and slides in from the right for both roles.
     */
    protected void goToVertifyMobile(Context mContext, Intent extras,
                                     int requestCode) {

        if (isClient()) {
            Intent intent = new Intent(mContext, VerifyMobileActivityCustomer.class);
            intent.putExtras(extras);
            startActivityForResult(intent, requestCode);
        } else {
            Intent intent = new Intent(mContext, VerifyMobileActivityDriver.class);
            intent.putExtras(extras);
            startActivityForResult(intent, requestCode);
        }

        overridePendingTransition(R.anim.activity_pull_in_right,
                R.anim.activity_push_out_left);

    }

    protected void goToRegisterConfirm(Context c) {

    }

    /**
     * Customer-only screen with no role check; slides in from the right.
     */
    protected void goToAddPayment(Context c) {

        Intent intent = new Intent(c, AddPaymentActivityCustomer.class);
        startActivity(intent);
        toRight();
    }

    /**
     * Role-specific profile editor with the extras copied in; both roles slide in from the right.
     */
    protected void goToEditProfile(Context mContext, Intent extras) {

        if (isClient()) {
            Intent intent = new Intent(mContext, EditProfileActivityCustomer.class);
            intent.putExtras(extras);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, EditProfileActivityDriver.class);
            intent.putExtras(extras);
            startActivity(intent);
        }

        overridePendingTransition(R.anim.activity_pull_in_right,
                R.anim.activity_push_out_left);

    }

    /**
     * Always opens the driver car screen, whatever userType is.
     */
    protected void goToCar(Context mContext, Intent extras) {
        Intent intent = new Intent(mContext, CarActivityDriver.class);
        intent.putExtras(extras);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_pull_in_right,
                R.anim.activity_push_out_left);
    }

    /**
     * Role-specific screen; both roles share the slide-right transition.
     */
    protected void goToForgotPassword(Context mContext) {

        if (isClient()) {
            Intent intent = new Intent(mContext, ForgotPasswordActivityCustomer.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, ForgotPasswordActivityDriver.class);
            startActivity(intent);

        }
        overridePendingTransition(R.anim.activity_pull_in_right,
                R.anim.activity_push_out_left);

    }

    protected void goToChangePassword(Context mContext) {
        if (isClient()) {
            Intent intent = new Intent(mContext,
                    ChangePasswordActivityCustomer.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext,
                    ChangePasswordActivityDriver.class);
            startActivity(intent);
        }
        overridePendingTransition(R.anim.activity_pull_in_right,
                R.anim.activity_push_out_left);

    }

    /**
     * Always opens the driver account screen, whatever userType is.
     */
    protected void goToAccount(Context mContext, Intent extras) {
        Intent intent = new Intent(mContext, AccountActivityDriver.class);
        intent.putExtras(extras);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_pull_in_right,
                R.anim.activity_push_out_left);
    }

    /**
     * Both branches finish this activity, so pressing back on the profile screen does not return
     * here.
     */
    protected void goToProfile(Context mContext) {

        if (isClient()) {
            Intent intent = new Intent(mContext, ProfileActivityCustomer.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(mContext, ProfileActivityDriver.class);
            startActivity(intent);
            finish();

        }
        toRight();

    }

    /**
     * Shared screen for both roles, with no role check.
     */
    protected void goToMyPocket(Context mContext) {
        Intent intent = new Intent(mContext, MyPocketActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_pull_in_right,
                R.anim.activity_push_out_left);

    }

    /**
     * Shared detail screen; the extras identify what to show.
     */
    protected void goToMyPocketDetail(Context mContext, Intent extras) {
        Intent intent = new Intent(mContext, MyPocketDetailActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
        toRight();
    }

    protected void goToSupport(Context mContext) {
        if (isClient()) {
            Intent intent = new Intent(mContext, SupportActivityCustomer.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, SupportActivityDriver.class);
            startActivity(intent);
        }
        overridePendingTransition(R.anim.activity_pull_in_right,
                R.anim.activity_push_out_left);

    }

    /**
     * Only the driver branch slides right; the customer schedule opens with the default
     * transition.
     */
    protected void goToSchedule(Context mContext) {
        if (isClient()) {
            Intent intent = new Intent(mContext, ScheduleActivityCustomer.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, ScheduleActivityDriver.class);
            startActivity(intent);
            toRight();
        }

    }

    /**
     * Only the customer branch finishes this activity; a driver can return here with back.
     */
    protected void goToScheduleHistory(Context mContext) {
        if (isClient()) {
            Intent intent = new Intent(mContext,
                    ScheduleHistoryActivityCustomer.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(mContext, ScheduleHistoryActivityDriver.class);
            startActivity(intent);
        }
    }

    /**
     * The customer detail screen is started with request code 0, the driver one without a result.
     * Both branches then finish this activity and slide right.
     */
    protected void goToScheduleDetail(Context mContext, Intent extras) {
        if (isClient()) {
            Intent intent = new Intent(mContext, ScheduleDetailActivityCustomer.class);
            intent.putExtras(extras);
            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent(mContext, ScheduleDetailActivityDriver.class);
            intent.putExtras(extras);
            startActivity(intent);
        }

        finish();
        toRight();
    }

    /**
     * Both roles open their map screen with the slide-up transition and the extras copied in.
     */
    protected void goToScheduleMap(Context mContext, Intent extras) {
        if (isClient()) {
            Intent intent = new Intent(mContext, ScheduleMapActivityCustomer.class);
            intent.putExtras(extras);
            startActivity(intent);
            toUp();
        } else {
            Intent intent = new Intent(mContext, ScheduleMapActivityDriver.class);
            intent.putExtras(extras);
            startActivity(intent);
            toUp();
        }
    }

    /**
     * True when the active network is connected or still connecting. With no active network, for
     * example in airplane mode, it returns false without calling isConnectedOrConnecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Looks at every network rather than only the active one, matching type names WIFI and MOBILE
     * case-insensitively. Here a network that is still connecting does not count, unlike in
     * isOnline.
     */
    protected boolean isNetworkAvailable() {
        boolean hasMobile = false;
        boolean hasWifi = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    hasWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    hasMobile = true;
        }

        if (hasWifi) {
            Log.i("wifi", "on");
        } else {
            Log.i("wifi", "off");
        }

        if (hasMobile) {
            Log.i("mobile", "on");
        } else {
            Log.i("mobile", "off");
        }

        return hasWifi || hasMobile;
    }

    /**
     * Does nothing when online. Offline, it shows the connection error alert, and OK ends the app.
     */
    protected void netCheck() {
        if (!isOnline()) {
            AlertDialogHandler mHandler = new AlertDialogHandler(
                    ALERT_TPYE.NOTITLE_LOGO_OK, getResources().getString(
                    R.string.internet_connection_err), "OK", true) {

                @Override
                public void confrim() {

                    // Ends the whole process rather than just finishing this activity.
                    android.os.Process.killProcess(android.os.Process.myPid());

                }
            };
            showAlertDialog(this.mContext, mHandler);

        }
    }

    /**
     * Copies in the extras, finishes this activity, then slides. updateScheduleDataForLast calls
     * it with the schedule and from=last.
     */
    protected void goToScheduleResult(Context mContext, Intent extras) {
        if (isClient()) {
            Intent intent = new Intent(mContext, ScheduleResultActivityCustomer.class);
            intent.putExtras(extras);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, ScheduleResultActivityDriver.class);
            intent.putExtras(extras);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.activity_pull_in_right,
                R.anim.activity_push_out_left);
    }

    /**
     * Opens the claim screen with the slide-up transition.
     */
    protected void goToClaim(Context context) {
        Intent intent = new Intent(context, ClaimActivity.class);
        startActivity(intent);
        toUp();

    }

    /**
     * Shows a centered popup whose layout depends on the handler's ALERT_TPYE. Only
     * NOTITLE_OK_CANCEL wires a cancel button. Each layout must contain message and confirm views,
     * plus a title view when the handler reports isTitle.
     */
    public void showAlertDialog(final Context context,
                                final AlertDialogHandler mHandler) {
        Log.i("show edit confirm popup", "visible");
        // Becomes true only for the ok/cancel layout, the only one that has a cancel button.
        boolean isCancel = false;
        // if the previous pop up is open, close previous pop up
        if (popupState == POPUP_STATE.OPEN) {
            // Closing first keeps a single popup on screen. Otherwise the old one would stay
            // visible after popupWindow is reassigned, with nothing left that refers to it.
            popupClose();
        }
        popupState = POPUP_STATE.OPEN;
        // Dims and disables the background before the popup appears; the dismiss listener or
        // popupClose re-enables it.
        disableBg();

        // Uses the inflater of the context passed in; the other popup methods use this activity's.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupWindowLayout = null;

        // 各モードのレイアウトを選択
        switch (mHandler.getType()) {
            case NOTITLE_LOGO_OK:
                popupWindowLayout = inflater.inflate(
                        R.layout.alert_dialog_no_title_logo_ok, null);
                break;
            case NOTITLE_OK:
                popupWindowLayout = inflater.inflate(
                        R.layout.alert_dialog_no_title_ok, null);
                break;
            case NOTITLE_OK_CANCEL:
                popupWindowLayout = inflater.inflate(
                        R.layout.alert_dialog_no_title_ok_cancel, null);
                isCancel = true;
                break;

            case TITLE_OK:
                popupWindowLayout = inflater.inflate(
                        R.layout.alert_dialog_title_ok, null);
                break;

            default:
                break;
        }
        popupWindow = new PopupWindow(popupWindowLayout);

        popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // show the popup at the center of the screen
        popupWindow.showAtLocation(popupWindowLayout, Gravity.CENTER, 0, 0);
        // Resets state on every way the popup can close, including outside taps, so popupState
        // matches what is on screen.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupState = POPUP_STATE.CLOSE;
                enableBg();
            }
        });

        // The title is set only when the handler asks for it; the no-title layouts need no title
        // view.
        if (mHandler.isTitle()) {
            TextView title = (TextView) popupWindowLayout
                    .findViewById(R.id.title);
            title.setText(mHandler.getTitle());

        }

        // set body message
        TextView message = (TextView) popupWindowLayout
                .findViewById(R.id.message);

        message.setText(mHandler.getMessage());

        // set confirm button text
        Button confirm = (Button) popupWindowLayout
                .findViewById(R.id.confirm);
        confirm.setText(mHandler.getConfirmBtnText());
        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Closing before confrim means a popup that the handler opens from its callback is
                // not dismissed right after it appears.
                if (mHandler.isCloseAfterConfirm()) {
                    popupClose();
                }
                mHandler.confrim();
            }
        });

        // set cancel button text
        if (isCancel) {
            Button cancel = (Button) popupWindowLayout
                    .findViewById(R.id.cancel);
            cancel.setText(mHandler.getCancelBtnText());
            cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same order as confirm: close first, then run the handler's cancel.
                    if (mHandler.isCloseAfterCancel()) {
                        popupClose();
                    }
                    mHandler.cancel();
                }
            });
        }
    }

    /**
     * Posts to drivers/catch_trip/{trip_id} with empty params and isLogin false; for example, trip
     * 42 posts to "drivers/catch_trip/42". The outcome is reported only through an alert.
     */
    public void accept(final long trip_id) {
        RequestParams params = new RequestParams();
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The overridden confrim is empty, so OK on the success alert just closes it.
                AlertDialogHandler mHandler = new AlertDialogHandler(
                        ALERT_TPYE.NOTITLE_LOGO_OK,
                        CommonActivity.this.getResources().getString(
                                R.string.success_start_trip), "OK", true) {

                    @Override
                    public void confrim() {

                    }
                };
                showAlertDialog(CommonActivity.this.mContext, mHandler);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Uses the base handler with no confrim override and the failure message.
                AlertDialogHandler mHandler = new AlertDialogHandler(
                        ALERT_TPYE.NOTITLE_OK,
                        CommonActivity.this.getResources().getString(
                                R.string.fail_start_trip), "OK", true);
                showAlertDialog(CommonActivity.this.mContext, mHandler);
            }

        };
        boolean isLogin = false;
        EasiwayRestUsage.getInstance().post(
                this, "drivers/catch_trip/" + trip_id,
                params, handler, isLogin);
    }

    /**
     * Centered reservation popup filled from the handler's title, time, day, departure,
     * destination and button text. The bottom button runs the handler and then closes only when
     * isCloseAfterBottomBtn is true; cancel always closes without calling the handler.
     */
    public void showAlertDriverReservationPush(final Context context,
                                               final AlertDialogDriverReservationPushHandler mHandler) {

        Log.i("show edit confirm popup", "visible");

        if (popupState == POPUP_STATE.OPEN) {
            popupClose();
        }
        popupState = POPUP_STATE.OPEN;
        disableBg();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupWindowLayout = inflater.inflate(
                R.layout.alert_driver_reservation_push, null);

        popupWindow = new PopupWindow(popupWindowLayout);

        popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);

        popupWindow.showAtLocation(popupWindowLayout, Gravity.CENTER, 0, 0);

        TextView title = (TextView) popupWindowLayout.findViewById(R.id.title);
        TextView time = (TextView) popupWindowLayout.findViewById(R.id.time);
        TextView day = (TextView) popupWindowLayout.findViewById(R.id.day);
        TextView dep = (TextView) popupWindowLayout
                .findViewById(R.id.departure);
        TextView des = (TextView) popupWindowLayout
                .findViewById(R.id.destination);
        Button bottomButton = (Button) popupWindowLayout
                .findViewById(R.id.confirm);
        Button cancel = (Button) popupWindowLayout.findViewById(R.id.cancel);

        bottomButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike showAlertDialog, the handler runs before the optional close. A popup
                // opened inside bottomButton() would itself be the one closed, because popupWindow
                // then refers to it.
                mHandler.bottomButton();
                if (mHandler.isCloseAfterBottomBtn()) {
                    popupClose();
                }
            }
        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupClose();
            }
        });

        // set title

        title.setText(mHandler.getTitle());
        time.setText(mHandler.getTime());
        day.setText(mHandler.getDay());
        dep.setText(mHandler.getDep());
        des.setText(mHandler.getDes());

        // set button
        bottomButton.setText(mHandler.getButtonText());

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupState = POPUP_STATE.CLOSE;
                enableBg();
            }
        });
    }

    /**
     * Push-notification variant with a fixed ok/cancel layout. Confirm calls confrim and then
     * closes; cancel only closes and never calls the handler's cancel.
     */
    public void showAlertPush(final Context context,
                              final AlertDialogHandler mHandler) {

        Log.i("show edit confirm popup", "visible");

        // if the previous pop up is open, close previous pop up
        if (popupState == POPUP_STATE.OPEN) {
            popupClose();
        }

        popupState = POPUP_STATE.OPEN;

        // set disable flag for bg

        disableBg();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupWindowLayout = inflater.inflate(
                R.layout.push_alert_dialog_no_title_logo_ok_cancel, null);

        popupWindow = new PopupWindow(popupWindowLayout);

        popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);

        popupWindow.showAtLocation(popupWindowLayout, Gravity.CENTER, 0, 0);

        TextView message = (TextView) popupWindowLayout
                .findViewById(R.id.message);
        message.setText(mHandler.getMessage());

        // set confirm button
        Button confirm = (Button) popupWindowLayout
                .findViewById(R.id.confirm);
        confirm.setText(mHandler.getConfirmBtnText());

        // Handler first, then close, so a popup opened by confrim is the one that gets closed.
        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mHandler.confrim();
                popupClose();
            }
        });

        // cancel button
        Button cancel = (Button) popupWindowLayout.findViewById(R.id.cancel);
        cancel.setText(mHandler.getCancelBtnText());
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupClose();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupState = POPUP_STATE.CLOSE;
                enableBg();
            }
        });

    }

    /**
     * Bottom-anchored stack of up to four buttons. Here each isCloseAfterBtnN flag decides whether
     * that button is shown at all: a false flag hides the button. Every visible button closes the
     * popup before it runs its click.
     */
    protected void showPaymentBtnStackCustomer(final Context context,
                                               final AlertDialogPaymentBottomBtnStackHandler mHandler) {

        Log.i("show edit confirm popup", "visible");

        // if the previous pop up is open, close previous pop up
        if (popupState == POPUP_STATE.OPEN) {
            popupClose();
        }

        popupState = POPUP_STATE.OPEN;

        // set disable flag for bg

        disableBg();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupWindowLayout = inflater.inflate(
                R.layout.alert_customer_payment_stack, null);

        popupWindow = new PopupWindow(popupWindowLayout);

        popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);

        popupWindow.showAtLocation(popupWindowLayout, Gravity.BOTTOM, 0, 0);

        Button button1 = (Button) popupWindowLayout
                .findViewById(R.id.button1);
        Button button2 = (Button) popupWindowLayout
                .findViewById(R.id.button2);
        Button button3 = (Button) popupWindowLayout
                .findViewById(R.id.button3);
        Button button4 = (Button) popupWindowLayout
                .findViewById(R.id.button4);

        // A hidden button keeps its text and listener but cannot be tapped while GONE.
        if (!mHandler.isCloseAfterBtn1()) {
            button1.setVisibility(View.GONE);
        }
        if (!mHandler.isCloseAfterBtn2()) {
            button2.setVisibility(View.GONE);
        }
        if (!mHandler.isCloseAfterBtn3()) {
            button3.setVisibility(View.GONE);
        }
        if (!mHandler.isCloseAfterBtn4()) {
            button4.setVisibility(View.GONE);
        }

        // set button texts
        button1.setText(mHandler.getButton1Text());
        button2.setText(mHandler.getButton2Text());
        button3.setText(mHandler.getButton3Text());
        button4.setText(mHandler.getButton4Text());

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupState = POPUP_STATE.CLOSE;
                enableBg();
            }
        });

        button1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close first, so the click handler can open another popup without it being
                // dismissed.
                popupClose();
                mHandler.button1Click();
            }
        });

        button2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupClose();
                mHandler.button2Click();
            }
        });

        button3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupClose();
                mHandler.button3Click();
            }
        });

        button4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupClose();
                mHandler.button4Click();
            }
        });

    }

    // show stack bottom for Customer/schedule :
    protected void showCallDriverStackCustomer(
            final Context context,
            final AlertDialogCallDriverBottomBtnStackHandler mHandler,
            final boolean reservation) {

        // The reservation flag chooses between two layouts. Without a reservation there is one
        // action button (button2) and a plain Cancel label; with one there are two action buttons
        // and a cancel_reservation label. In both cases the cancel button only closes the popup.
        Log.i("show edit confirm popup", "visible");

        // if the previous pop up is open, close previous pop up
        if (popupState == POPUP_STATE.OPEN) {
            popupClose();
        }

        popupState = POPUP_STATE.OPEN;

        // set disable flag for bg

        disableBg();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupWindowLayout = inflater.inflate(
                R.layout.alert_customer_call_driver_stack, null);

        popupWindow = new PopupWindow(popupWindowLayout);

        popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);

        popupWindow.showAtLocation(popupWindowLayout, Gravity.BOTTOM, 0, 0);

        Button button1 = (Button) popupWindowLayout
                .findViewById(R.id.button1);
        Button button2 = (Button) popupWindowLayout
                .findViewById(R.id.button2);
        Button cancel = (Button) popupWindowLayout
                .findViewById(R.id.cancel);

        // only the second button is shown
        if (!reservation) {
            // button1 is hidden but keeps no listener here, so only button2 and cancel are active.
            button1.setVisibility(View.GONE);
            button2.setText(mHandler.getButton2Text());
            cancel.setText(getResources().getString(R.string.cancel));
            popupWindow
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popupState = POPUP_STATE.CLOSE;
                            enableBg();
                        }
                    });

            button2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupClose();
                    mHandler.button2Click();
                }
            });

        } else {
            // both buttons are shown
            button1.setText(mHandler.getButton1Text());
            button2.setText(mHandler.getButton2Text());
            // The label changes for reservations, but the listener set below for cancel still only
            // closes the popup.
            cancel.setText(getResources()
                    .getString(R.string.cancel_reservation));
            popupWindow
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {

                            popupState = POPUP_STATE.CLOSE;
                            enableBg();
                        }
                    });

            button1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupClose();
                    mHandler.button1Click();
                }
            });

            button2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupClose();
                    mHandler.button2Click();
                }
            });
        }

        // No handler method is called here, not even in the reservation case.
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupClose();
            }
        });

    }

    /**
     * bottom btn stack with four buttons
     * 
     * @param context
     *            context
     * @param mHandler
     *            AlertDialog Handler
     */

    protected void showBottomBtnStack(final Context context,
                                      final AlertDialogDriverBottomBtnStackHandler mHandler) {

        // Driver stack of four buttons. Each button runs its handler first and closes only when
        // its isCloseAfterBtnN flag is true, so a handler can leave the stack open.
        Log.i("show edit confirm popup", "visible");

        // if the previous pop up is open, close previous pop up
        if (popupState == POPUP_STATE.OPEN) {
            popupClose();
        }

        popupState = POPUP_STATE.OPEN;

        // set disable flag for bg

        disableBg();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupWindowLayout = inflater.inflate(
                R.layout.alert_driver_bottom_btn_stack, null);

        popupWindow = new PopupWindow(popupWindowLayout);

        popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);

        // Anchored to the bottom of the screen with wrap-content width, unlike the full-width
        // customer stack.
        popupWindow.showAtLocation(popupWindowLayout, Gravity.BOTTOM, 0, 0);

        Button button1 = (Button) popupWindowLayout
                .findViewById(R.id.button1);
        Button button2 = (Button) popupWindowLayout
                .findViewById(R.id.button2);
        Button button3 = (Button) popupWindowLayout
                .findViewById(R.id.button3);
        Button button4 = (Button) popupWindowLayout
                .findViewById(R.id.button4);

        // set button texts
        button1.setText(mHandler.getButton1Text());
        button2.setText(mHandler.getButton2Text());
        button3.setText(mHandler.getButton3Text());
        button4.setText(mHandler.getButton4Text());

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupState = POPUP_STATE.CLOSE;
                enableBg();
            }
        });

        button1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The handler runs before the close check. A popup opened from button1Click would
                // be the one closed when isCloseAfterBtn1 is true.
                mHandler.button1Click();
                if (mHandler.isCloseAfterBtn1()) {
                    popupClose();
                }
            }
        });

        button2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mHandler.button2Click();
                if (mHandler.isCloseAfterBtn2()) {
                    popupClose();
                }
            }
        });

        button3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mHandler.button3Click();
                if (mHandler.isCloseAfterBtn3()) {
                    popupClose();
                }
            }
        });

        button4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mHandler.button4Click();
                if (mHandler.isCloseAfterBtn4()) {
                    popupClose();
                }
            }
        });

    }

    /**
     * Customer bottom stack that uses only button3 and button4 of its layout and spans the full
     * screen width. Unlike the driver stack, it closes before calling the handler when the flag is
     * set.
     */
    protected void showBottomBtnStackForCustomer(final Context context,
                                                 final AlertDialogCustomerBottomBtnStackHandler mHandler) {

        if (popupState == POPUP_STATE.OPEN) {
            popupClose();
        }

        popupState = POPUP_STATE.OPEN;

        // set disable flag for bg

        disableBg();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupWindowLayout = inflater.inflate(
                R.layout.alert_customer_bottom_btn_stack, null);

        // Pixel width of the default display, so the popup spans the whole screen width in the
        // current orientation.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        popupWindow = new PopupWindow(popupWindowLayout);

        popupWindow.setWidth(width);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);

        popupWindow.showAtLocation(popupWindowLayout, Gravity.BOTTOM, 0, 0);

        Button button3 = (Button) popupWindowLayout
                .findViewById(R.id.button3);
        Button button4 = (Button) popupWindowLayout
                .findViewById(R.id.button4);

        Log.i("b3", mHandler.getButton3Text());
        Log.i("b4", mHandler.getButton4Text());

        button3.setText(mHandler.getButton3Text());
        button4.setText(mHandler.getButton4Text());

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupState = POPUP_STATE.CLOSE;
                enableBg();
            }
        });

        button3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close before calling the handler, so a popup that button3Click opens stays
                // visible.
                if (mHandler.isCloseAfterBtn3()) {
                    popupClose();
                }

                mHandler.button3Click();
            }
        });

        button4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mHandler.isCloseAfterBtn4()) {
                    popupClose();
                }
                mHandler.button4Click();
            }
        });

    }

    /**
     * Precondition: one of the show methods has already run, because popupWindow starts out null.
     * dismiss also fires the dismiss listener, which sets the same state. Setting it here as well
     * keeps popupState and the background right immediately after this call.
     */
    public void popupClose() {
        popupWindow.dismiss();
        popupState = POPUP_STATE.CLOSE;
        enableBg();
    }

    /**
     * Plays popup_fade_in on the dim layout with fill-after, so its end frame stays on screen,
     * then disables the dim layout and every descendant so the background cannot be tapped.
     */
    public void disableBg() {

        Animation an = AnimationUtils.loadAnimation(this,
                R.anim.popup_fade_in);
        an.setFillAfter(true);
        RelativeLayout backComponent = (RelativeLayout) findViewById(R.id.dim);
        backComponent.startAnimation(an);
        enableDisableView(backComponent, false);
    }

    /**
     * Reverse of disableBg: plays the fade-out animation, again with fill-after, and re-enables
     * the dim layout tree.
     */
    public void enableBg() {
        Animation an = AnimationUtils.loadAnimation(this,
                R.anim.popup_fade_out);
        an.setFillAfter(true);
        RelativeLayout backComponent = (RelativeLayout) findViewById(R.id.dim);
        backComponent.startAnimation(an);
        enableDisableView(backComponent, true);
    }

    /**
     * Depth-first recursion. It sets enabled on the view itself, then on each child of a
     * ViewGroup, so buttons nested at any depth are covered. A view that is not a group ends that
     * branch.
     */
    public void enableDisableView(View v, boolean enabled) {
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int idx = 0; idx < vg.getChildCount(); idx++) {
                enableDisableView(vg.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * Detects the soft keyboard by comparing the root view's height with the content view's height
     * on every layout pass.
     */
    public void setListenerToRootView() {
        final View activityRootView = getWindow().getDecorView()
                .findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Example: a root of 1920 px with a content view of 1100 px gives 820,
                        // read as keyboard open; 1920 against 1860 gives 60, read as closed.
                        int heightDiff = activityRootView.getRootView()
                                .getHeight() - activityRootView.getHeight();
                        Button btn = (Button) findViewById(R.id.bottomBtn);

                        if (btn != null) {

                            if (heightDiff > 100) { // if more than 100
                                // pixels, its
                                // probably a
                                // keyboard...
                                if (!isOpened) {
                                }
                                // Opening only records the state; the bottom button is not hidden
                                // here.
                                isOpened = true;
                            } else if (isOpened) {
                                // Only on the change from open to closed is the bottom button
                                // forced visible; repeated closed passes do nothing.
                                isOpened = false;
                                btn.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                });
    }

    /**
     * Offers library or camera. The item indexes 0 and 1 follow the order of the items array, so
     * reordering the array also needs the checks below changed.
     */
    public void onClickPhoto(View v) {
        final CharSequence[] items = {
                getApplicationContext().getString(R.string.choose_from_library),
                getApplicationContext().getString(R.string.take_a_photo) };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    selectPhotoFromGallery();
                } else if (item == 1) {
                    capturePhoto();
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    // Photo

    public void capturePhoto() {
        // call android default camera
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // set the image file name
        intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                        "temp.jpg")));
        // With EXTRA_OUTPUT the camera writes the full image to temp.jpg in the external storage
        // root rather than returning it in the result intent. The result arrives under
        // CAPTURE_IMAGE_FROM_CAMERA.
        startActivityForResult(intent, CAPTURE_IMAGE_FROM_CAMERA);
    }

    public void selectPhotoFromGallery() {
        Intent intent = new Intent();
        // call android default gallery
        intent.setType("image/*");
        intent.setAction(android.content.Intent.ACTION_GET_CONTENT);
        intent.putExtra("return-data", true);
        // start new activity to select image
        startActivityForResult(
                Intent.createChooser(intent, "Select Picture"),
                SELECT_IMAGE_FROM_GALLERY);
    }

    /**
     * Greys out the bottom button: the deactivate background and text colors are applied and
     * clicks are refused. bottomButtonActivate reverses this but restores a drawable background,
     * not a color.
     */
    public void bottomButtnDeactivate() {

        Button btn = (Button) findViewById(R.id.bottomBtn);
        btn.setBackgroundColor(getResources().getColor(
                R.color.bottom_btn_deavtivate_background));
        btn.setTextColor(getResources().getColor(
                R.color.bottom_btn_text_deactivate));
        btn.setEnabled(false);
        btn.setClickable(false);
    }

    /**
     * Fetches users/my/last_trip and handles only success. The response goes to
     * updateScheduleDataForLast, which opens the result screen only for a trip that is explicitly
     * unrated.
     */
    public void requestLastTrip() {
        RequestParams params = new RequestParams();
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("last re", response.toString());
                if (response != null) {
                    // updateScheduleDataForLast replaces this entity again when the trip is
                    // unrated.
                    lastSchedule = new ScheduleCustomerEntity();
                    updateScheduleDataForLast(response);
                }
            }
        };
        EasiwayRestUsage.getInstance().get(mContext, "users/my/last_trip",
                params, handler);
    }

    /**
     * A missing or null rated flag leaves rated true, so nothing happens. Only an explicit false
     * copies the trip fields into lastSchedule and forwards it to the result screen.
     */
    private void updateScheduleDataForLast(JSONObject sch) {
        boolean rated = true;

        if (checkResponse(sch, "rated")) {
            try {
                rated = sch.getBoolean("rated");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (rated == false) {
            Log.i("sch data", sch.toString());
            lastSchedule = new ScheduleCustomerEntity();
            try {
                // Timestamps must match this UTC pattern, with three millisecond digits and a
                // literal Z. A value without the milliseconds makes parse throw ParseException,
                // which stops the copying and the navigation.
                SimpleDateFormat s = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                s.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Each field is copied only when checkResponse finds it present and non-null, so
                // absent fields keep the entity's defaults.
                if (checkResponse(sch, "from_latitude")) {
                    lastSchedule.setFrom_latitude(sch.getDouble("from_latitude"));
                }
                if (checkResponse(sch, "from_longitude")) {
                    lastSchedule.setFrom_longitude(sch.getDouble("from_longitude"));
                }
                if (checkResponse(sch, "from_address")) {
                    lastSchedule.setFrom_address(sch.getString("from_address"));
                }
                if (checkResponse(sch, "to_latitude")) {
                    lastSchedule.setTo_latitude(sch.getDouble("to_latitude"));
                }
                if (checkResponse(sch, "to_longitude")) {
                    lastSchedule.setTo_longitude(sch.getDouble("to_longitude"));
                }
                if (checkResponse(sch, "to_address")) {
                    lastSchedule.setTo_address(sch.getString("to_address"));
                }
                if (checkResponse(sch, "id")) {
                    lastSchedule.setId(sch.getLong("id"));
                }
                if (checkResponse(sch, "booked_at")) {
                    lastSchedule.setBooked_at(s
                            .parse(sch.getString("booked_at")));
                }
                if (checkResponse(sch, "from_name")) {
                    lastSchedule.setFrom_name(sch.getString("from_name"));
                }
                if (checkResponse(sch, "to_name")) {
                    lastSchedule.setTo_name(sch.getString("to_name"));
                }
                if (checkResponse(sch, "started_at")) {
                    lastSchedule.setStarted_at(s.parse(sch
                            .getString("started_at")));
                }
                if (checkResponse(sch, "finished_at")) {
                    lastSchedule.setFinished_at(s.parse(sch
                            .getString("finished_at")));
                }
                if (checkResponse(sch, "status")) {
                    lastSchedule.setStatus(sch.getInt("status"));
                }
                if (checkResponse(sch, "user_id")) {
                    lastSchedule.setUser_id(sch.getInt("user_id"));
                }

                // The driver stays as a raw JSON object inside the entity.
                if (checkResponse(sch, "Driver")) {
                    lastSchedule.setDriver(sch.getJSONObject("Driver"));
                }

                // put extra
                Intent i = new Intent();
                // putExtra with an entity compiles only if ScheduleCustomerEntity is Serializable
                // or Parcelable. Any exception from the extras or the navigation is only printed.
                try {
                    i.putExtra("schedule", lastSchedule);
                    i.putExtra("from", "last");
                    // goToScheduleResult also finishes this activity and slides right.
                    goToScheduleResult(mContext, i);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                // A JSONException or ParseException stops at the failing field and skips the
                // navigation entirely; it is only printed.
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Tapping the dim overlay closes the current popup. The state check avoids calling popupClose
     * when nothing is open.
     */
    public void onClickDim(View v) {
        Log.i("open", "open");
        if (popupState == POPUP_STATE.OPEN) {
            popupClose();
        }
    }

    /**
     * Restores the standard drawable background and text color and accepts clicks again.
     */
    public void bottomButtonActivate() {
        Button btn = (Button) findViewById(R.id.bottomBtn);
        btn.setBackground(getResources().getDrawable(
                R.drawable.bottom_button_background));
        btn.setTextColor(getResources().getColor(R.color.bottom_btn_text));
        btn.setEnabled(true);
        btn.setClickable(true);
    }

    /**
     * Same as bottomButtonActivate, with the alternative background drawable.
     */
    public void bottomButtonActivateBright() {
        Button btn = (Button) findViewById(R.id.bottomBtn);
        btn.setBackground(getResources().getDrawable(
                R.drawable.bottom_button_background_new));
        btn.setTextColor(getResources().getColor(R.color.bottom_btn_text));
        btn.setEnabled(true);
        btn.setClickable(true);
    }

    public void bottomButtonHidden() {
        Button btn = (Button) findViewById(R.id.bottomBtn);
        btn.setVisibility(View.GONE);
    }

    public void bottomButtonShow() {
        Button btn = (Button) findViewById(R.id.bottomBtn);
        btn.setVisibility(View.VISIBLE);

    }

    public void bottomButtonSetText(String text) {
        Button btn = (Button) findViewById(R.id.bottomBtn);
        btn.setText(text);
    }

    /**
     * Save Image from specified source as a specified file name
     * 
     * @param imgView
     * @param filename
     * @throws FileNotFoundException
     */
    static void saveDrawable(ImageView imgView, String filename)
            throws FileNotFoundException {
        // Renders the drawable at its current bounds into an ARGB_8888 bitmap. Bounds of zero
        // width or height make createBitmap throw IllegalArgumentException.
        Drawable drawable = imgView.getDrawable();
        Rect bounds = drawable.getBounds();

        Bitmap bm = Bitmap.createBitmap(bounds.width(), bounds.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        drawable.draw(canvas);

        OutputStream fOut = null;
        try {
            File dir = new File("/sdcard/easiway");
            // mkdir creates only the last path element and its result is not checked; a directory
            // that already exists is fine.
            dir.mkdir();
            fOut = new FileOutputStream("/sdcard/easiway/" + filename);
            // JPEG at quality 95 on the 0 to 100 scale; JPEG drops the alpha channel.
            bm.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
        } finally {
            // Closing in finally releases the stream even when compress throws; a failure to close
            // is only printed.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the File on external storage with the specified name
     * 
     * @param filename
     * @return
     * @throws FileNotFoundException
     */
    static File getDrawble(String filename) throws FileNotFoundException {
        // Only builds the path under the same directory saveDrawable writes to; the file need not
        // exist, and this line itself throws nothing.
        return new File("/sdcard/easiway/" + filename);
    }

    /**
     * Matches the whole text against the platform EMAIL_ADDRESS pattern.
     */
    public boolean isEmailValid(CharSequence email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Scales by display density and truncates toward zero. At density 2.0, 24 dp gives 48 px; at
     * density 1.5, 25 dp gives 37.5, which the cast turns into 37.
     */
    public int dp2px(int dps) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dps, getResources().getDisplayMetrics());
    }

    /**
     * Customer reservation screen with the slide-up transition.
     */
    public void goToReservation() {
        Intent i = new Intent(mContext, ReservationActivityCustomer.class);
        startActivity(i);
        toUp();
    }

    /**
     * Transition helpers. Each must run right after startActivity or finish, because
     * overridePendingTransition applies to the transition that is about to run.
     */
    public void toLeft() {
        overridePendingTransition(R.anim.activity_pull_in_left,
                R.anim.activity_push_out_right);
    }

    public void toRight() {
        overridePendingTransition(R.anim.activity_pull_in_right,
                R.anim.activity_push_out_left);
    }

    public void toUp() {
        overridePendingTransition(R.anim.activity_pull_in_up,
                R.anim.activity_there);
    }

    public void toDown() {
        overridePendingTransition(R.anim.activity_there,
                R.anim.activity_push_out_down);
    }

    public void fade() {
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Needs a focused view for its window token; when nothing has focus, the keyboard is left as
     * it is.
     */
    public void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            inputMethodManager.hideSoftInputFromWindow(focus
                    .getWindowToken(), 0);
        }
    }

    /**
     * toggleSoftInput flips the current state, so calling it while the keyboard is already shown
     * can hide it.
     */
    public void showSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Targets one field directly instead of toggling.
     */
    public void showSoftKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * First step of device registration. It loads the profile from users/me or drivers/me, stores
     * email and name (and the phone, for customers) through the shared editor, then calls
     * sendDeviceTokenToServer. A failed request shows the load-error alert and ends the chain.
     */
    public void sendDevicePushTokenToServer() {
        Log.i("send token", "call sendDevicePushTokenToServer");
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String email;
                    String name;
                    String mobile;
                    SharedPreferences.Editor editor = SharePreferencesUsage
                            .getInstance().getEditor();
                    // Customers have a single Mobile object. Its phone is saved so that
                    // sendDeviceTokenToServer can send it through getUserPhoneNumber.
                    if (isClient()) {
                        email = response.getString("email");
                        name = response.getString("name");
                        JSONObject mb = response.getJSONObject("Mobile");
                        mobile = mb.getString("phone");
                        editor.putString("phone", mobile);
                        editor.putString("email", email);
                        editor.putString("name", name);
                    } else {
                        // Drivers may have several Mobiles. They are only appended to
                        // driverPhones; sendDeviceTokenToServer fills the phone preference from
                        // the SIM.
                        email = response.getString("email");
                        name = response.getString("name");
                        JSONArray mbArray = response.getJSONArray("Mobiles");
                        for (int i = 0; i < mbArray.length(); i++) {
                            JSONObject row = mbArray.getJSONObject(i);
                            driverPhones.add(row.getString("phone"));
                        }

                        editor.putString("email", email);
                        editor.putString("name", name);
                    }
                    // Commit before the next call, because sendDeviceTokenToServer reads the
                    // customer phone back through getUserPhoneNumber.
                    editor.commit();
                    sendDeviceTokenToServer();

                } catch (JSONException e) {
                    // Any missing key stops here, so the device token is not sent.
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                AlertDialogHandler mHandler = new AlertDialogHandler(
                        ALERT_TPYE.NOTITLE_OK, getResources().getString(
                        R.string.fail_data_load), "OK", true);
                showAlertDialog(CommonActivity.this.mContext, mHandler);
            }

        };

        RequestParams params = new RequestParams();
        if (isClient()) {
            EasiwayRestUsage.getInstance().get(mContext, "users/me",
                    params, handler);
        } else {

            EasiwayRestUsage.getInstance().get(mContext, "drivers/me",
                    params, handler);
        }
    }

    /**
     * On success a customer's home screen opens with signin=auth (a driver is already on the
     * schedule) and this activity finishes. A failure is only logged. A driver whose SIM number
     * cannot be read gets an alert leading to login instead, and nothing is sent.
     */
    public void sendDeviceTokenToServer() {
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // callback

                if (isClient()) {
                    Intent i = new Intent();
                    i.putExtra("signin", "auth");
                    goToHome(mContext, i);
                }
                // Runs for both roles; for a driver, finishing is the only visible effect of
                // success.
                finish();

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i("fail send device token", String.valueOf(errorResponse));
            }

        };

        RequestParams params = new RequestParams();
        // The locale is built from the persist.sys language and country properties. If reflection
        // fails, the message strings from getSystemPropertyValue end up in it.
        Locale current = new Locale(
                getSystemPropertyValue(SYS_LANG),
                getSystemPropertyValue(SYS_COUNTRY));

        // 基本情報
        if (isClient()) {
            params.put("phone", getUserPhoneNumber());
        } else {
            // Drivers send the number read from the SIM, not a stored one.
            String devicePhone = makePhoneNumber();
            if (devicePhone.equals("null")) {
                AlertDialogHandler aHandler = new AlertDialogHandler(
                        ALERT_TPYE.NOTITLE_LOGO_OK,
                        getResources().getString(R.string.invailid_phone),
                        "OK", true) {

                    @Override
                    public void confrim() {
                        goToLogin(mContext);

                    }
                };
                showAlertDialog(mContext, aHandler);
                // Returns before any request, so nothing is posted without a parsable phone.
                return;

            } else {
                // 一階登録、デバイストークン送信
                SharedPreferences.Editor editor = SharePreferencesUsage
                        .getInstance().getEditor();
                // Stored so that getUserPhoneNumber, and the log line below, reflect the SIM
                // number.
                editor.putString("phone", devicePhone);
                editor.commit();
                params.put("phone", devicePhone);
            }
        }

        // Only the country part is sent; for example a zh/TW system gives "TW".
        params.put("locale", current.getCountry());

        params.put("platform", "android");
        // An empty string when no token has been stored yet.
        params.put("device_token", getDeviceToken());

        Log.i("before register device", String.valueOf(getUserPhoneNumber()));

        // POST register_device & waiting for response
        boolean isLogin = false;

        // The same params go to the role's register_device endpoint, with false passed as the
        // isLogin argument of post.
        if (isClient()) {

            EasiwayRestUsage.getInstance().post(mContext,
                    "users/register_device", params, handler, isLogin);
        } else {

            EasiwayRestUsage.getInstance().post(mContext,
                    "drivers/register_device", params, handler, isLogin);
        }
    }

}
