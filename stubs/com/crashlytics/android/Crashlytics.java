// Stand-in for the Crashlytics SDK: no crash reports are sent, so start does nothing.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {
    public static void start(Context context) {
    }
}
