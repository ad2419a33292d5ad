/*
 * Drives the customer app's account screens in a Robolectric host against the stub server. Each
 * test first makes accounts through the base class's server calls, then starts the landing screen
 * and clicks and types through the host. It checks which activity is on top and what the popup
 * says. Sign-in is judged by assertSignedInHome. Registration runs across the form, the SMS code
 * check (which reads the code the server last sent) and the card scan, which is answered as an
 * external activity result.
 */
package com.prisania.easiway.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.prisania.easiway.android.CommonAPI.UIs.ForgotPasswordActivity;
import com.prisania.easiway.android.CommonAPI.Utils.SharePreferencesUsage;
import com.prisania.easiway.android.CustomerApp.View.HomeActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.LandingActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.LoginActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.RegisterActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.VerifyMobileActivityCustomer;

import org.junit.Test;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/** C1-C4: opening the customer app, signing in, registering and a forgotten password. */
public class CustomerAccountTest extends AppTest {
    /**
     * Shared by several tests. customer() registers this email with PHONE.
     */
    static final String EMAIL = "amy@example.com";
    /**
     * The registration test types only the last eight digits, then reads the SMS code sent to this
     * full number, so it relies on the app adding the 852 prefix.
     */
    static final String PHONE = "85291234567";

    /**
     * Resolves a string resource through the app, so assertions compare against the same text the
     * screens show.
     */
    private String message(int id) {
        return host.app.getString(id);
    }

    /**
     * A signed-in home is recognised two ways: the top activity is the customer home with the
     * intent extra signin=auth, and the reservation button can be found on it.
     */
    private void assertSignedInHome() {
        assertEquals("auth", host.top(HomeActivityCustomer.class).getIntent().getStringExtra("signin"));
        host.view(R.id.reservation_btn);
    }

    @Test
    public void storedSessionOpensSignedInHome() throws Exception {
        customer(EMAIL, "secret1", PHONE);
        // The tokens are put in shared preferences before the landing screen starts, so that
        // screen must read them and skip signing in.
        signedIn(CUSTOMER, EMAIL, "secret1");
        host.start(LandingActivityCustomer.class);
        assertSignedInHome();
    }

    @Test
    public void signInFromHome() throws Exception {
        customer(EMAIL, "secret1", PHONE);
        host.start(LandingActivityCustomer.class);
        host.click(R.id.signin_btn);
        host.top(LoginActivityCustomer.class);
        host.type(R.id.email, EMAIL);
        host.type(R.id.password, "secret1");
        host.click(R.id.bottomBtn);
        assertSignedInHome();
    }

    @Test
    public void homeGivenTheSignedInValueAgainShowsTheSignedInLayout() {
        host.start(LandingActivityCustomer.class);
        // The landing starts signed out, with the sign-in button present. A new intent with
        // signin=auth must then turn the home into its signed-in layout.
        host.view(R.id.signin_btn);
        host.newIntent(new Intent(host.app, HomeActivityCustomer.class).putExtra("signin", "auth"));
        assertSignedInHome();
    }

    @Test
    public void signInRefusesWrongPasswordAndEmptyEmail() throws Exception {
        customer(EMAIL, "secret1", PHONE);
        host.start(LandingActivityCustomer.class);
        host.click(R.id.signin_btn);
        host.type(R.id.email, EMAIL);
        host.type(R.id.password, "wrong99");
        host.click(R.id.bottomBtn);
        // A wrong password reaches the server and gets the wrong-credentials message. The popup is
        // dismissed before the next try.
        assertEquals(message(R.string.wrong_email_password), host.popupText(R.id.message));
        host.clickPopup(R.id.confirm);
        host.type(R.id.email, "");
        host.type(R.id.password, "secret1");
        host.click(R.id.bottomBtn);
        // An empty email gets a separate input-check message, and the login screen stays on top.
        assertEquals(message(R.string.incorrect_input_login), host.popupText(R.id.message));
        host.top(LoginActivityCustomer.class);
    }

    @Test
    public void registerWithVerifiedMobileAndScannedCard() throws Exception {
        host.start(LandingActivityCustomer.class);
        host.click(R.id.registration_btn);
        Activity register = host.top(RegisterActivityCustomer.class);
        host.type(R.id.name, "Amy Chan");
        host.type(R.id.email, EMAIL);
        host.type(R.id.password, "secret1");
        host.type(R.id.mobile, "91234567");
        host.click(R.id.bottomBtn);

        host.top(VerifyMobileActivityCustomer.class);
        // Submitting the form moves to mobile verification, which first shows a waiting-for-code
        // popup.
        assertEquals(message(R.string.waiting_code), host.popupText(R.id.message));
        host.clickPopup(R.id.confirm);
        host.type(R.id.code, host.server.lastSmsCode(PHONE));
        host.click(R.id.bottomBtn);

        host.top(RegisterActivityCustomer.class);
        // Back on the form, the payment row launches the card scanner as an external activity,
        // which the host records so the test can answer it.
        host.click(R.id.payment);
        AppHost.External scan = host.lastExternal();
        assertEquals(CardIOActivity.class.getName(), scan.intent.getComponent().getClassName());
        host.answer(scan, Activity.RESULT_OK, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                new CreditCard("4111111111111111", 12, 2030, "123", null, null)));
        // Only the last four digits may be kept. For 4111111111111111 that is 1111, while the full
        // number and the CVV stay out of preferences.
        SharedPreferences prefs = SharePreferencesUsage.getInstance().getSharedPreferences();
        assertEquals("1111", prefs.getString("credit_card_last_four", null));
        assertNull(prefs.getString("credit_card_number", null));
        assertNull(prefs.getString("credit_card_cvv", null));
        host.click(R.id.bottomBtn);
        assertEquals(message(R.string.success_register), host.popupText(R.id.message));
        host.clickPopup(R.id.confirm);

        assertSignedInHome();
        // Registration must end on exactly one home activity, not a stacked second one.
        assertEquals(1, host.activities().stream().filter(a -> a instanceof HomeActivityCustomer).count());
        // The card-added popup was shown on the form activity, so it is looked up there rather
        // than on the current top screen.
        View cardAdded = AppHost.popup(register);
        assertNotNull(cardAdded);
        assertEquals(message(R.string.card_add_suc), ((TextView) cardAdded.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void forgotPasswordMailsResetLink() throws Exception {
        customer(EMAIL, "secret1", PHONE);
        host.start(LandingActivityCustomer.class);
        host.click(R.id.signin_btn);
        // The link is found by its visible text. The server's reset link for the email must exist
        // once the confirmation shows, and dismissing it returns to login.
        host.clickText("Forgot password?");
        host.top(ForgotPasswordActivity.class);
        host.type(R.id.email, EMAIL);
        host.click(R.id.bottomBtn);
        assertEquals(message(R.string.we_will), host.popupText(R.id.message));
        assertNotNull(host.server.lastResetLink(EMAIL));
        host.clickPopup(R.id.confirm);
        host.top(LoginActivityCustomer.class);
    }
}
