/*
 * Starts each app from its launcher with nothing signed in and checks where it lands: the customer
 * app on its home with the signin extra "not_auth" and a sign-in button, the driver app on its
 * login screen with an email field, both views being looked up to require them.
 */
package com.prisania.easiway.android;

import static org.junit.Assert.assertEquals;

import com.prisania.easiway.android.CustomerApp.View.HomeActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.LandingActivityCustomer;
import com.prisania.easiway.android.DriverApp.View.LandingActivityDriver;
import com.prisania.easiway.android.DriverApp.View.LoginActivityDriver;

import org.junit.Test;

/** Both apps start from their launcher; with no stored session they wait for a sign-in. */
public class StartTest extends AppTest {

    @Test
    public void customerAppStartsOnSignedOutHome() {
        host.start(LandingActivityCustomer.class);
        HomeActivityCustomer home = host.top(HomeActivityCustomer.class);
        assertEquals("not_auth", home.getIntent().getStringExtra("signin"));
        host.view(R.id.signin_btn);
    }

    @Test
    public void driverAppStartsOnLogin() {
        host.start(LandingActivityDriver.class);
        host.top(LoginActivityDriver.class);
        host.view(R.id.email);
    }
}
