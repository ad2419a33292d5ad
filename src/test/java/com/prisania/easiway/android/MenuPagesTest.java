/*
 * Checks the menus of the customer and driver apps and the pages reachable from them. Two helpers
 * sign in a freshly created account and open the matching menu. Every test starts with one of
 * them, then opens a page and checks that going back returns to the menu. contactUs is shared by
 * both apps and takes the menu class it is expected to return to. highlighted reads a menu item's
 * text colour to tell which entry is marked current.
 */
package com.prisania.easiway.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.prisania.easiway.android.CommonAPI.UIs.ContactUsActivity;
import com.prisania.easiway.android.CustomerApp.View.LandingActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.MenuActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.PromotionCodeActivityCustomer;
import com.prisania.easiway.android.CustomerApp.View.SupportActivityCustomer;
import com.prisania.easiway.android.DriverApp.View.LandingActivityDriver;
import com.prisania.easiway.android.DriverApp.View.MenuActivityDriver;
import com.prisania.easiway.android.DriverApp.View.ScheduleActivityDriver;
import com.prisania.easiway.android.DriverApp.View.SupportActivityDriver;

import org.junit.Test;

/** C12-C14 and D10, D13, D14: the menus of both apps and the pages they open. */
public class MenuPagesTest extends AppTest {

    /**
     * The customer menu is reached from the landing screen through the booking list: the right
     * navigation button there opens it. The account has to exist and be signed in first, or the
     * booking list would not be reachable.
     */
    private void customerMenu() throws Exception {
        customer("amy@example.com", "secret1", "85291234567");
        signedIn(CUSTOMER, "amy@example.com", "secret1");
        host.start(LandingActivityCustomer.class);
        host.click(R.id.bookingList_btn);
        host.click(R.id.navBarRightImgBtn);
        host.top(MenuActivityCustomer.class);
    }

    /**
     * On the driver side the menu sits behind the left navigation button of the screen that
     * follows the landing screen.
     */
    private void driverMenu() throws Exception {
        driver("lee@example.com", "secret1", "85261234567", "SONY");
        signedIn(DRIVER, "lee@example.com", "secret1");
        host.start(LandingActivityDriver.class);
        host.click(R.id.navBarLeftImgBtn);
        host.top(MenuActivityDriver.class);
    }

    /**
     * An item counts as highlighted only when its text colour equals the app's white colour
     * resource. Any other colour counts as not highlighted.
     */
    private boolean highlighted(int item) {
        return ((Button) host.view(item)).getCurrentTextColor() == host.app.getColor(R.color.white);
    }

    /** Contact us offers the company's e-mail and phone, and goes back to the menu it came from. */
    private void contactUs(Class<? extends android.app.Activity> menu) {
        host.top(ContactUsActivity.class);
        host.clickText("Call us");
        // "Call us" must fire ACTION_DIAL with a tel: URI built from the company phone string. The
        // app only fills in the number; it does not place the call itself.
        assertEquals(Intent.ACTION_DIAL, host.lastExternal().intent.getAction());
        assertEquals("tel:" + host.app.getString(R.string.phone_company), host.lastExternal().intent.getDataString());
        host.clickText("E-mail us");
        // The outgoing intent carries the actual mail intent in EXTRA_INTENT, as a chooser does.
        // Its first EXTRA_EMAIL entry must be the company address.
        Intent mail = host.lastExternal().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(host.app.getString(R.string.email_company), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Back must land on whichever menu opened the page, so the same helper serves both apps.
        host.back();
        host.top(menu);
    }

    @Test
    public void customerPromotionPage() throws Exception {
        customerMenu();
        host.click(R.id.menuPromotion);
        host.top(PromotionCodeActivityCustomer.class);
        // The navigation bar title must read the same string resource as the menu entry.
        assertEquals(host.app.getString(R.string.menu_promotion), host.text(R.id.navBarTextView));
        host.click(R.id.navBarLeftImgBtn);
        host.top(MenuActivityCustomer.class);
    }

    @Test
    public void customerTermsPageComesFromTheServer() throws Exception {
        customerMenu();
        host.click(R.id.menuTermPolicy);
        WebView page = (WebView) host.top(SupportActivityCustomer.class).findViewById(R.id.eulaWebView);
        // The terms page is a WebView that must load en.html from the test server's base URL. The
        // shadow only records the last URL asked for, so no page content is checked.
        assertEquals(host.server.baseUrl() + "en.html", shadowOf(page).getLastLoadedUrl());
        host.back();
        host.top(MenuActivityCustomer.class);
    }

    @Test
    public void customerContactUs() throws Exception {
        customerMenu();
        host.click(R.id.menuContact);
        contactUs(MenuActivityCustomer.class);
    }

    @Test
    public void driverMenuHighlightsItsScreenAndGoesHome() throws Exception {
        driverMenu();
        // Straight after opening, the menu must mark home as current and support as not.
        assertEquals(true, highlighted(R.id.menuHome));
        assertEquals(false, highlighted(R.id.menuSupport));
        // The home entry must take the driver back to the schedule screen.
        host.click(R.id.menuHome);
        host.top(ScheduleActivityDriver.class);
    }

    @Test
    public void driverSupportPage() throws Exception {
        driverMenu();
        host.click(R.id.menuSupport);
        host.top(SupportActivityDriver.class);
        // The support page must show the company phone number among its visible texts.
        assertEquals(true, host.texts().contains(host.app.getString(R.string.phone_company)));
        host.click(R.id.navBarLeftImgBtn);
        host.top(MenuActivityDriver.class);
        // Returning from support must leave support highlighted, so the menu marks the entry last
        // opened rather than a fixed one.
        assertEquals(true, highlighted(R.id.menuSupport));
    }

    @Test
    public void driverContactUs() throws Exception {
        driverMenu();
        host.click(R.id.menuContactUs);
        contactUs(MenuActivityDriver.class);
    }
}
