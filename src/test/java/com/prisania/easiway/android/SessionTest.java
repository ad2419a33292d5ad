/*
 * Checks the session rules of both apps against the test server. The tests cover a password reset
 * opened from a mailed link, a stale access token that gets refreshed, a failed refresh in the
 * driver app, and the chain of default uncaught-exception handlers installed by screens. The token
 * tests overwrite stored tokens in the app's preferences before starting the landing screen. The
 * landing screen then has to detect the bad token as it starts.
 */
package com.prisania.easiway.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.prisania.easiway.android.CommonAPI.UIs.ResetPasswordActivity;
import com.prisania.easiway.android.CustomerApp.View.HomeActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.LandingActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.LoginActivityCustomer;
import com.prisania.easiway.android.DriverApp.View.LandingActivityDriver;
import com.prisania.easiway.android.DriverApp.View.LoginActivityDriver;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** R1 and the session rules under every job: a reset link, and tokens that went stale. */
public class SessionTest extends AppTest {

    private SharedPreferences prefs() {
        // This reads the app's own preferences file, named by a string resource, where the tests
        // plant stale tokens.
        return host.app.getSharedPreferences(host.app.getString(R.string.SharedPreferences_file_name), Context.MODE_PRIVATE);
    }

    @Test
    public void resetPasswordFromMailedLink() throws Exception {
        customer("amy@example.com", "secret1", "85291234567");
        // The reset request needs no bearer token, so the client value goes where a token would.
        // The server records the link it would mail, and the test opens it as an ACTION_VIEW
        // intent.
        call("POST", "users/reset_password", CUSTOMER, "email", "amy@example.com");
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(host.server.lastResetLink("amy@example.com"))));
        // The link must route to the reset screen. After the success popup is confirmed, the
        // customer login follows.
        host.top(ResetPasswordActivity.class);
        host.type(R.id.newPassword, "newpass1");
        host.type(R.id.confirmPassword, "newpass1");
        host.click(R.id.bottomBtn);
        assertEquals(host.app.getString(R.string.profile_password_change_success), host.popupText(R.id.message));
        host.clickPopup(R.id.confirm);
        host.top(LoginActivityCustomer.class);
        host.type(R.id.email, "amy@example.com");
        host.type(R.id.password, "newpass1");
        // Signing in with the new password must reach the customer home, proving the reset took
        // effect on the server.
        host.click(R.id.bottomBtn);
        host.top(HomeActivityCustomer.class);
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallRetried() throws Exception {
        customer("amy@example.com", "secret1", "85291234567");
        signedIn(CUSTOMER, "amy@example.com", "secret1");
        // commit writes the stale token synchronously, so the landing screen started next is sure
        // to read it.
        prefs().edit().putString("access_token", "stale").commit();
        host.start(LandingActivityCustomer.class);
        // With only the access token stale, the app must refresh it, retry the call and arrive
        // signed in ("auth"). The stored token must then differ from "stale".
        assertEquals("auth", host.top(HomeActivityCustomer.class).getIntent().getStringExtra("signin"));
        assertNotEquals("stale", prefs().getString("access_token", null));
    }

    @Test
    public void crashHandlerKeepsNoScreenAlive() throws Exception {
        host.start(LandingActivityCustomer.class);
        // Opening the sign-in screen and going back means at least two screens have started and
        // wrapped the handler.
        host.click(R.id.signin_btn);
        host.back();
        // each screen wraps the process's handler in its own, which must not hold the screen
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The chain is walked one link at a time. The non-static fields of each handler are read
        // by reflection, and none may hold an Activity. A field holding another handler becomes
        // the next link; if several do, the last one found is used. The walk ends at a handler
        // that holds none.
        while (handler != null) {
            Thread.UncaughtExceptionHandler next = null;
            for (Field f : handler.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    Object value = f.get(handler);
                    assertFalse(handler.getClass().getName() + " holds " + value, value instanceof Activity);
                    next = value instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) value : next;
                }
            }
            handler = next;
        }
    }

    @Test
    public void failedRefreshSendsTheDriverToTheDriverLogin() throws Exception {
        driver("lee@example.com", "secret1", "85261234567", "SONY");
        signedIn(DRIVER, "lee@example.com", "secret1");
        // With both tokens stale the refresh also fails. The driver app must then send the user to
        // its own login screen rather than the customer's.
        prefs().edit().putString("access_token", "stale").putString("refresh_token", "stale").commit();
        host.start(LandingActivityDriver.class);
        host.top(LoginActivityDriver.class);
    }
}
