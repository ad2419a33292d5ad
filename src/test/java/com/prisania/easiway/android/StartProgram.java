package com.prisania.easiway.android;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): runs one program from its launcher activity against the stub
 * server and prints the screen it ends on, with a PNG of it under target/.
 * mvn -q test -Dtest=StartProgram -Dprogram=customer|driver|shuttle
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        String program = System.getProperty("program", "customer");
        String launcher = program.equals("driver") ? "DriverApp.View.LandingActivityDriver"
                : program.equals("shuttle") ? "Views.HomeActivity" : "CustomerApp.View.LandingActivityCustomer";
        AppHost host = new AppHost();
        try {
            host.start(Class.forName("com.prisania.easiway.android." + launcher).asSubclass(Activity.class));
            host.deliverPushes();
            System.out.println("Screen: " + host.top().getClass().getName());
            for (String text : host.texts()) {
                System.out.println("  " + text);
            }
            File png = new File("target/" + program + ".png");
            host.screenshot(png);
            System.out.println("Picture: " + png.getPath());
        } finally {
            host.close();
        }
    }
}
