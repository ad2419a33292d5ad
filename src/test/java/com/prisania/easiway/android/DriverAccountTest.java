/*
 * Drives the driver app's sign-in screens through a test host. Each test seeds server state with
 * driver() and signedIn(), starts LandingActivityDriver, acts on views by id or shown text, then
 * checks which activity is on top, the popup messages and what the server recorded. The helpers
 * signIn, choosePhoto, pickPhoto and pickDate bundle repeated UI steps, and pickPhoto depends on
 * choosePhoto answering the gallery request before it answers the crop request itself. Each screen
 * in a flow is reached only after the earlier steps finish, so the steps inside a test must stay
 * in order.
 */
package com.prisania.easiway.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prisania.easiway.android.CommonAPI.UIs.AccountActivity;
import com.prisania.easiway.android.CommonAPI.UIs.CarActivity;
import com.prisania.easiway.android.CommonAPI.UIs.SearchActivity;
import com.prisania.easiway.android.DriverApp.View.EditProfileActivityDriver;
import com.prisania.easiway.android.DriverApp.View.ForgotPasswordActivityDriver;
import com.prisania.easiway.android.DriverApp.View.LandingActivityDriver;
import com.prisania.easiway.android.DriverApp.View.LoginActivityDriver;
import com.prisania.easiway.android.DriverApp.View.RegisterActivityDriver;
import com.prisania.easiway.android.DriverApp.View.ScheduleActivityDriver;
import com.prisania.easiway.android.DriverApp.View.VerifyMobileActivityDriver;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** D1-D4: opening the driver app, signing in, registering as a driver and a forgotten password. */
public class DriverAccountTest extends AppTest {
    /**
     * EMAIL and PHONE are shared by the tests. PHONE is the +852 country code joined to the mobile
     * number 61234567 that the register test types, so lastSmsCode(PHONE) finds the code sent to
     * that number.
     */
    static final String EMAIL = "lee@example.com";
    static final String PHONE = "85261234567";

    /**
     * Fills in the login form and submits it. It assumes the login form is the current screen, as
     * it is after LandingActivityDriver starts with no stored session.
     */
    private void signIn(String email, String password) {
        host.type(R.id.email, email);
        host.type(R.id.password, password);
        host.click(R.id.bottomBtn);
    }

    @Test
    public void storedSessionOpensDaySchedule() throws Exception {
        driver(EMAIL, "secret1", PHONE, "SONY");
        // With a session stored before the app starts, the landing screen goes straight to the
        // schedule. A size of 1 shows that no landing or login screen is left beneath it.
        signedIn(DRIVER, EMAIL, "secret1");
        host.start(LandingActivityDriver.class);
        host.top(ScheduleActivityDriver.class);
        assertEquals(1, host.activities().size());
    }

    @Test
    public void signInOpensDaySchedule() throws Exception {
        driver(EMAIL, "secret1", PHONE, "SONY");
        host.start(LandingActivityDriver.class);
        signIn(EMAIL, "secret1");
        host.top(ScheduleActivityDriver.class);
        assertEquals(1, host.activities().size());
    }

    @Test
    public void signInRefusesWrongPassword() throws Exception {
        driver(EMAIL, "secret1", PHONE, "SONY");
        host.start(LandingActivityDriver.class);
        // secret2 differs from the seeded secret1, so the server refuses the sign-in and the login
        // screen stays on top with the error popup.
        signIn(EMAIL, "secret2");
        assertEquals(host.app.getString(R.string.wrong_email_password), host.popupText(R.id.message));
        host.top(LoginActivityDriver.class);
    }

    /** Chooses the gallery for a photo, answering for the gallery app with this picture. */
    private void choosePhoto(int photoId, Uri picture) {
        host.click(photoId);
        // The chooser is the latest alert dialog, and item 0 is the gallery choice. settle lets
        // the gallery request reach host.lastExternal() before it is answered.
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choose).clickOnItem(0);
        host.settle();
        host.answer(host.lastExternal(), Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** Picks a photo from the gallery and crops it, answering for the gallery and crop apps. */
    private void pickPhoto(int photoId) throws Exception {
        // A real PNG file is written so the app can open the picked Uri. The app must then ask a
        // crop app, which the action check confirms, and the crop result carries the bitmap in the
        // "data" extra.
        File picture = File.createTempFile("licence", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(98, 67, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        choosePhoto(photoId, Uri.fromFile(picture));
        assertEquals("com.android.camera.action.CROP", host.lastExternal().intent.getAction());
        host.answer(host.lastExternal(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(98, 67, Bitmap.Config.ARGB_8888)));
    }

    /** Sets a licence's expiry with the picker its date button opens; month counts from 0. */
    private void pickDate(int dateId, int year, int month, int day) {
        host.click(dateId);
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // updateDate takes a month counted from 0, so pickDate(…, 2028, 4, 31) means 31 May 2028,
        // which the server later reports as "5/31/2028".
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    @Test
    public void registerAsDriverThenSignIn() throws Exception {
        host.start(LandingActivityDriver.class);
        host.clickText("Register");
        host.top(RegisterActivityDriver.class);
        // The register form starts with +852 filled in. Typing 61234567 after it gives the PHONE
        // number that the SMS code is sent to.
        assertEquals("+852", host.text(R.id.contryCode));
        host.type(R.id.mobile, "61234567");
        host.type(R.id.email, EMAIL);
        host.type(R.id.password, "secret1");
        host.click(R.id.bottomBtn);

        host.top(VerifyMobileActivityDriver.class);
        // A popup must be confirmed before the code field is used. The code is read back from the
        // server's record of the last SMS sent to PHONE.
        host.clickPopup(R.id.confirm);
        host.type(R.id.code, host.server.lastSmsCode(PHONE));
        host.click(R.id.bottomBtn);
        host.top(RegisterActivityDriver.class);
        host.click(R.id.bottomBtn);

        host.top(EditProfileActivityDriver.class);
        host.type(R.id.name, "Lee Siu Lung");
        pickPhoto(R.id.hongkongPhoto);
        pickDate(R.id.hongkongDate, 2028, 4, 31);
        // navBarRightTxtBtn is pressed between the two licences, yet the editor stays on top, so
        // both photo and date pairs are set on the same screen before bottomBtn moves on.
        host.click(R.id.navBarRightTxtBtn);
        host.top(EditProfileActivityDriver.class);
        pickPhoto(R.id.chinaPhoto);
        pickDate(R.id.chinaDate, 2029, 5, 30);
        host.click(R.id.bottomBtn);

        host.top(CarActivity.class);
        host.type(R.id.maker, "Toyota");
        host.type(R.id.model, "Alphard");
        host.type(R.id.year, "2015");
        host.type(R.id.number_hongkong, "AB1234");
        host.type(R.id.number_china, "YUE Z1234");
        host.type(R.id.capacity, "7");
        // Tapping "Van company" opens a search list. There the company seeded as "SONY" is chosen,
        // which leads back to the car form.
        host.clickText("Van company");
        host.top(SearchActivity.class);
        host.clickText("SONY");
        host.click(R.id.bottomBtn);

        host.top(AccountActivity.class);
        assertEquals("Lee Siu Lung", host.text(R.id.name));
        host.click(R.id.bottomBtn);
        assertEquals(host.app.getString(R.string.success_register), host.popupText(R.id.message));
        host.clickPopup(R.id.confirm);

        host.top(LoginActivityDriver.class);
        signIn(EMAIL, "secret1");
        host.top(ScheduleActivityDriver.class);
        // The profile is also checked on the server, using a fresh token from signedIn. This
        // proves the name and dates were sent, not only shown.
        JsonObject me = call("GET", "drivers/me", "Bearer " + signedIn(DRIVER, EMAIL, "secret1")).getAsJsonObject();
        assertEquals("Lee Siu Lung", me.get("name").getAsString());
        assertEquals("5/31/2028", me.get("hk_license_expiry").getAsString());
        assertEquals("6/30/2029", me.get("cn_license_expiry").getAsString());
    }

    @Test
    public void galleryPictureThatCannotBeOpenedIsNotCropped() throws Exception {
        // gone.png is never written, so the gallery result points at a file that cannot be opened.
        // On both the register and the profile screen, host.external is expected to be empty after
        // the gallery answer, meaning no crop request followed.
        Uri gone = Uri.fromFile(new File(host.app.getCacheDir(), "gone.png"));
        host.start(LandingActivityDriver.class);
        host.clickText("Register");
        choosePhoto(R.id.profilePhoto, gone);
        host.top(RegisterActivityDriver.class);
        assertTrue(host.external.isEmpty());
        // EditProfileActivityDriver is started directly here because only its photo handling is
        // under test.
        host.start(new Intent(host.app, EditProfileActivityDriver.class));
        choosePhoto(R.id.hongkongPhoto, gone);
        host.top(EditProfileActivityDriver.class);
        assertTrue(host.external.isEmpty());
    }

    @Test
    public void simWithoutLineNumber() throws Exception {
        // A null line number is set on the telephony shadow before the driver is seeded and signed
        // in and before the app starts.
        shadowOf(host.app.getSystemService(TelephonyManager.class)).setLine1Number(null);
        driver(EMAIL, "secret1", PHONE, "SONY");
        String auth = "Bearer " + signedIn(DRIVER, EMAIL, "secret1");
        host.start(LandingActivityDriver.class);
        // the splash under the schedule tells of it, and no device is registered without a phone
        View alert = AppHost.popup(host.activities().get(0));
        assertEquals(host.app.getString(R.string.invailid_phone), ((TextView) alert.findViewById(R.id.message)).getText().toString());
        assertTrue(call("GET", "drivers/me", auth).getAsJsonObject().get("device_token").isJsonNull());
        alert.findViewById(R.id.confirm).performClick();
        host.settle();
        host.clickText("Register");
        host.top(RegisterActivityDriver.class);
        // With no line number, the register form leaves the mobile field empty instead of filling
        // it in.
        assertEquals("", host.text(R.id.mobile));
    }

    @Test
    public void forgotPasswordMailsResetLink() throws Exception {
        driver(EMAIL, "secret1", PHONE, "SONY");
        host.start(LandingActivityDriver.class);
        // The reset request must show the we_will notice, leave a reset link recorded by the
        // server for EMAIL, and return to the login screen once the popup is confirmed.
        host.clickText("Forgot password");
        host.top(ForgotPasswordActivityDriver.class);
        host.type(R.id.email, EMAIL);
        host.click(R.id.bottomBtn);
        assertEquals(host.app.getString(R.string.we_will), host.popupText(R.id.message));
        assertNotNull(host.server.lastResetLink(EMAIL));
        host.clickPopup(R.id.confirm);
        host.top(LoginActivityDriver.class);
    }
}
