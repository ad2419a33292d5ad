/*
 * Exercises the customer's and the driver's profile screens end to end against the test server.
 * Each change is made through the UI and, where it matters, confirmed by a fresh sign-in and a
 * read of the account from the server. The helpers open a profile, put it into editing through the
 * right text button, and fill the name or password forms; changePassword leaves submitting to the
 * caller. Photo tests stand in for the gallery, camera and crop apps by answering the app's
 * outgoing intents. Then photo polls the ImageView until the picture loaded in the background
 * reaches the expected size. Sign-out tests check which stored preferences are cleared and which
 * survive.
 */
package com.prisania.easiway.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.JsonObject;
import com.prisania.easiway.android.CommonAPI.UIs.ChangeMobileActivity;
import com.prisania.easiway.android.CommonAPI.UIs.ChangeNameActivity;
import com.prisania.easiway.android.CustomerApp.View.ChangePasswordActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.HomeActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.LandingActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.MenuActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ProfileActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ReservationLocationActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ScheduleActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.ScheduleDetailActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.VerifyMobileActivityCustomer;
import com.prisania.easiway.android.DriverApp.View.ChangePasswordActivityDriver;
import com.prisania.easiway.android.DriverApp.View.LandingActivityDriver;
import com.prisania.easiway.android.DriverApp.View.LoginActivityDriver;
import com.prisania.easiway.android.DriverApp.View.ProfileActivityDriver;
import com.prisania.easiway.android.DriverApp.View.ScheduleActivityDriver;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Instant;

/** C10 and D12: the customer's and the driver's profile, and the photos they load from the server. */
public class ProfileTest extends AppTest {
    /**
     * The same account details are used to create the accounts and to sign in again in me, so they
     * are kept as constants.
     */
    static final String EMAIL = "amy@example.com";
    static final String PHONE = "85291234567";
    static final String DRIVER_EMAIL = "lee@example.com";

    private String message(int id) {
        // Expected texts are read from the app's own string resources, so the asserts follow any
        // change to the wording.
        return host.app.getString(id);
    }

    private SharedPreferences prefs() {
        // This is the app's preferences file, whose name comes from a string resource. The
        // sign-out tests read tokens and saved places from it.
        return host.app.getSharedPreferences(message(R.string.SharedPreferences_file_name), Context.MODE_PRIVATE);
    }

    /**
     * The customer profile is reached through landing, the booking list and the menu, in that
     * order. The account is created and signed in first so that each of those screens can load.
     */
    private void openCustomerProfile() throws Exception {
        customer(EMAIL, "secret1", PHONE);
        signedIn(CUSTOMER, EMAIL, "secret1");
        host.start(LandingActivityCustomer.class);
        host.click(R.id.bookingList_btn);
        host.top(ScheduleActivityCustomer.class);
        host.click(R.id.navBarRightImgBtn);
        host.top(MenuActivityCustomer.class);
        host.click(R.id.menuProfile);
        host.top(ProfileActivityCustomer.class);
    }

    private void openDriverProfile() throws Exception {
        driver(DRIVER_EMAIL, "secret1", "85261234567", "SONY");
        signedIn(DRIVER, DRIVER_EMAIL, "secret1");
        // After landing, the driver app goes straight to the schedule screen. Its menu, behind the
        // left navigation button, holds the account entry.
        host.start(LandingActivityDriver.class);
        host.top(ScheduleActivityDriver.class);
        host.click(R.id.navBarLeftImgBtn);
        host.click(R.id.menuAccount);
        host.top(ProfileActivityDriver.class);
    }

    private void changeName(String name) {
        // Fields react only after this button puts the profile into editing (the name field is
        // asserted not clickable before it). This helper therefore works from the profile screen
        // in either app.
        host.click(R.id.navBarRightTxtBtn);
        host.click(R.id.name_field);
        host.top(ChangeNameActivity.class);
        host.type(R.id.name, name);
        host.click(R.id.bottomBtn);
        // A successful save shows the name-change success popup. Confirming it returns to the
        // profile.
        assertEquals(message(R.string.profile_name_change_success), host.popupText(R.id.message));
        host.clickPopup(R.id.confirm);
    }

    /**
     * The three fields are only typed into, not submitted, so a caller can check the state of the
     * submit button before pressing it.
     */
    private void changePassword(String current, String next, String confirm) {
        host.click(R.id.navBarRightTxtBtn);
        host.click(R.id.password_field);
        host.type(R.id.currentPassword, current);
        host.type(R.id.newPassword, next);
        host.type(R.id.confirmPassword, confirm);
    }

    /** The server's view of an account, through a fresh sign-in with this password. */
    private JsonObject me(String client, String path, String email, String password) throws Exception {
        // A new sign-in with the given password proves that the password stored on the server is
        // the one expected. The account is then read from the given path with that token.
        return call("GET", path, "Bearer " + signedIn(client, email, password)).getAsJsonObject();
    }

    @Test
    public void customerChangesNamePasswordMobileAndPlacesThenSignsOut() throws Exception {
        openCustomerProfile();
        assertEquals(EMAIL, host.text(R.id.email));
        // Before editing is switched on, the name field must not react to taps.
        assertFalse(host.view(R.id.name_field).isClickable());

        // Home and work places are picked by searching and taking the first result. The result
        // names come from the test server's place search, here "Central Station" for "Central".
        host.click(R.id.addhome_field);
        host.top(ReservationLocationActivityCustomer.class);
        host.type(R.id.search, "Central");
        host.clickItem(R.id.searchList, 0);
        host.top(ProfileActivityCustomer.class);
        assertEquals("Central Station", host.text(R.id.addHome));
        host.click(R.id.addwork_field);
        host.type(R.id.search, "Mong Kok");
        host.clickItem(R.id.searchList, 0);
        assertEquals("Mong Kok Station", host.text(R.id.addWork));

        changeName("Amy Wong");
        host.top(ProfileActivityCustomer.class);
        assertEquals("Amy Wong", host.text(R.id.name));

        // Both new-password fields match, so the submit button becomes usable and the change goes
        // through.
        changePassword("secret1", "secret2", "secret2");
        host.click(R.id.bottomBtn);
        assertEquals(message(R.string.profile_password_change_success), host.popupText(R.id.message));
        host.clickPopup(R.id.confirm);

        host.click(R.id.navBarRightTxtBtn);
        host.click(R.id.mobile_field);
        host.top(ChangeMobileActivity.class);
        // The number is typed without a country code. The verification SMS then goes to the number
        // with 852 in front, so 852 is the code used when none was picked.
        host.type(R.id.mobile, "61234567");
        host.click(R.id.bottomBtn);
        host.top(VerifyMobileActivityCustomer.class);
        // The verify screen opens with a popup that has to be confirmed before the code can be
        // typed. The code is read from the last SMS the server recorded for that number.
        host.clickPopup(R.id.confirm);
        host.type(R.id.code, host.server.lastSmsCode("85261234567"));
        host.click(R.id.bottomBtn);
        host.top(ChangeMobileActivity.class);
        // Verification returns to the change screen, and the number is saved only on this second
        // press. It then shows with a leading +.
        host.click(R.id.bottomBtn);
        assertEquals(message(R.string.profile_mobile_change_success), host.popupText(R.id.message));
        host.clickPopup(R.id.confirm);
        assertEquals("+85261234567", host.text(R.id.mobile));

        // This read signs in with the new password, so a single call confirms the password, name
        // and number changes together.
        JsonObject me = me(CUSTOMER, "users/me", EMAIL, "secret2");
        assertEquals("Amy Wong", me.get("name").getAsString());
        assertEquals("+85261234567", me.get("phone").getAsString());

        host.click(R.id.bottomBtn);
        host.clickPopup(R.id.confirm);
        // Customer sign-out must land on the customer home with signin set to "not_auth", leaving
        // one activity on the stack.
        assertEquals("not_auth", host.top(HomeActivityCustomer.class).getIntent().getStringExtra("signin"));
        assertEquals(1, host.activities().size());
        // The saved home place is cleared. The push device token must survive and still equal the
        // push channel id, so the next sign-in can register it again.
        assertNull(prefs().getString("home_name", null));
        assertEquals(PushManager.channelId(), prefs().getString(message(R.string.device_token), null));
    }

    @Test
    public void numberWithAnotherCountryCodeIsVerifiedBeforeItIsSent() throws Exception {
        openCustomerProfile();
        host.click(R.id.navBarRightTxtBtn);
        host.click(R.id.mobile_field);
        host.type(R.id.mobile, "61234567");
        host.click(R.id.bottomBtn);
        // After a first number with the default code is verified, the code is switched to China
        // (+86) and a new number typed. Saving must then open verification again instead of
        // sending the number straight away.
        host.clickPopup(R.id.confirm);
        host.type(R.id.code, host.server.lastSmsCode("85261234567"));
        host.click(R.id.bottomBtn);
        host.top(ChangeMobileActivity.class);
        host.click(R.id.contryCode);
        host.clickText("China (+86)");
        host.type(R.id.mobile, "13812345678");
        host.click(R.id.bottomBtn);
        host.top(VerifyMobileActivityCustomer.class);
    }

    @Test
    public void passwordChangeRefusesMismatchedPairAndWrongCurrentPassword() throws Exception {
        openCustomerProfile();
        changePassword("secret1", "secret2", "secret3");
        host.top(ChangePasswordActivityCustomer.class);
        // While the new password and its confirmation differ, the submit button must stay disabled
        // and the confirm_passwrod_vertify view must be GONE.
        assertFalse(host.view(R.id.bottomBtn).isEnabled());
        assertEquals(View.GONE, host.view(R.id.confirm_passwrod_vertify).getVisibility());

        // A wrong current password with matching new ones reaches the server. It must show the
        // failure popup and keep the screen open.
        host.type(R.id.currentPassword, "wrong99");
        host.type(R.id.confirmPassword, "secret2");
        host.click(R.id.bottomBtn);
        assertEquals(message(R.string.profile_password_change_fail), host.popupText(R.id.message));
        host.clickPopup(R.id.confirm);
        host.top(ChangePasswordActivityCustomer.class);
        // The original password is used to sign in once more after the refused change.
        me(CUSTOMER, "users/me", EMAIL, "secret1");
    }

    /** Waits a while for the photo of this size that the screen loads in the background; answers what it shows. */
    private String photo(int id, String size) throws Exception {
        // Polling runs up to 300 rounds of 10 ms sleep plus a settle, roughly three seconds. It
        // stops as soon as the shown size matches. The last size seen is returned even when it
        // never matched, so the caller's assert reports what was actually shown.
        String shown = null;
        for (int i = 0; i < 300 && !size.equals(shown); i++) {
            Thread.sleep(10);
            host.settle();
            // The view's drawable must be a BitmapDrawable by the time it is read, or this cast
            // fails.
            Bitmap b = ((BitmapDrawable) ((ImageView) host.view(id)).getDrawable()).getBitmap();
            shown = b.getWidth() + "x" + b.getHeight();
        }
        return shown;
    }

    /** Answers the crop app with a 98x67 picture, as the profile asks for after the gallery or camera. */
    private void crop() {
        // The last outgoing intent must be a crop request. It is answered with RESULT_OK and a
        // 98x67 bitmap in the "data" extra, and the photo-change success popup must follow. The
        // caller confirms that popup.
        assertEquals("com.android.camera.action.CROP", host.lastExternal().intent.getAction());
        host.answer(host.lastExternal(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(98, 67, Bitmap.Config.ARGB_8888)));
        assertEquals(message(R.string.profile_photo_change_success), host.popupText(R.id.message));
    }

    @Test
    public void driverChangesNamePasswordAndGalleryPhotoThenSignsOut() throws Exception {
        openDriverProfile();
        // The profile shows the van company the driver was registered with.
        assertEquals("SONY", host.text(R.id.vanCompany));
        changeName("Lee Tai Wai");
        assertEquals("Lee Tai Wai", host.text(R.id.name));

        changePassword("secret1", "secret2", "secret2");
        host.top(ChangePasswordActivityDriver.class);
        host.click(R.id.bottomBtn);
        assertEquals(message(R.string.profile_password_change_success), host.popupText(R.id.message));
        host.clickPopup(R.id.confirm);

        host.click(R.id.navBarRightTxtBtn);
        host.click(R.id.photo_field);
        // Item 0 of the photo source dialog starts the gallery pick; item 1 starts the camera, as
        // the camera test shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        host.settle();
        // The picked picture is 300x200 while the crop answer is 98x67. A later 98x67 photo
        // therefore shows that the cropped image, not the original, was uploaded and loaded back.
        File picture = File.createTempFile("face", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.answer(host.lastExternal(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop();
        host.clickPopup(R.id.confirm);
        // The photo is loaded in the background, so it is polled for rather than read at once.
        assertEquals("98x67", photo(R.id.profilePhoto, "98x67"));

        JsonObject me = me(DRIVER, "drivers/me", DRIVER_EMAIL, "secret2");
        assertEquals("Lee Tai Wai", me.get("name").getAsString());
        // The server stores the photo under a path built from the driver's id.
        assertEquals("photos/1-photo.jpg", me.get("photo").getAsString());

        host.click(R.id.bottomBtn);
        host.clickPopup(R.id.confirm);
        // Driver sign-out must go to the driver login and clear the access token. The push device
        // token must stay, as on the customer side.
        host.top(LoginActivityDriver.class);
        assertNull(prefs().getString("access_token", null));
        assertEquals(PushManager.channelId(), prefs().getString(message(R.string.device_token), null));
    }

    @Test
    public void driverGalleryPickThatCannotBeReadStartsNoCrop() throws Exception {
        openDriverProfile();
        // as on a device, data that is no picture decodes to none
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File notes = File.createTempFile("notes", ".txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("no picture".getBytes());
        }
        host.click(R.id.navBarRightTxtBtn);
        // Two picks are tried: a path that does not exist (the ".gone" suffix) and a text file
        // that exists but is no picture. For each, no crop intent may be left pending and the
        // profile must stay in front.
        for (File picked : new File[] {new File(notes.getPath() + ".gone"), notes}) {
            host.click(R.id.photo_field);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            host.settle();
            host.answer(host.lastExternal(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            assertNull(host.lastExternal());
            host.top(ProfileActivityDriver.class);
        }
    }

    @Test
    public void driverPhotoFromCamera() throws Exception {
        openDriverProfile();
        host.click(R.id.navBarRightTxtBtn);
        host.click(R.id.photo_field);
        // Item 1 of the photo source dialog selects the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        host.settle();
        AppHost.External camera = host.lastExternal();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture is answered with no data intent at all, and a crop request must still
        // follow.
        host.answer(camera, Activity.RESULT_OK, null);
        crop();
        host.clickPopup(R.id.confirm);
        assertEquals("98x67", photo(R.id.profilePhoto, "98x67"));
    }

    @Test
    public void bookingDetailShowsDriverPhotoFromServer() throws Exception {
        customer(EMAIL, "secret1", PHONE);
        String user = "Bearer " + signedIn(CUSTOMER, EMAIL, "secret1");
        driver(DRIVER_EMAIL, "secret1", "85261234567", "SONY");
        // The raw access token is kept here because it is used both in a hand-built HTTP request
        // and in call. Each use adds "Bearer " in front.
        String lee = tokens(DRIVER, DRIVER_EMAIL, "secret1").get("access_token").getAsString();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The photo is uploaded outside the app with a hand-built multipart request, so the driver
        // already has a photo before the customer screen opens.
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.baseUrl() + "drivers/update").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + lee);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        try (OutputStream out = c.getOutputStream()) {
            // The body is a single part: the boundary line, the part header naming the field
            // "photo", a blank line, the JPEG bytes, then the closing boundary with its trailing
            // "--".
            out.write("--b0\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"p.jpg\"\r\n\r\n".getBytes());
            out.write(jpeg.toByteArray());
            out.write("\r\n--b0--\r\n".getBytes());
        }
        assertEquals(200, c.getResponseCode());
        // booked_at is 86400 seconds, one day, ahead of now, so the trip is still upcoming when
        // the customer's booking list is shown.
        String trip = call("POST", "trips", user, "from_latitude", "22.3080", "from_longitude", "113.9185",
                "from_name", "Airport", "to_latitude", "22.5330", "to_longitude", "114.1170", "to_name", "Luohu",
                "booked_at", Instant.now().plusSeconds(86400).toString(), "fare", "300", "payment", "cash")
                .getAsJsonObject().get("id").getAsString();
        call("POST", "trips/" + trip + "/pay", user, "type", "cash", "currency", "CNY", "amount", "300");
        call("POST", "drivers/catch_trip/" + trip, "Bearer " + lee);

        host.start(LandingActivityCustomer.class);
        host.click(R.id.bookingList_btn);
        // The booking is opened from the list by tapping its destination name.
        host.clickText("Luohu");
        host.top(ScheduleDetailActivityCustomer.class);
        // The 40x30 size of the uploaded JPEG must reach the driver picture on the booking detail.
        assertEquals("40x30", photo(R.id.driver_picture, "40x30"));
    }
}
