// Stand-in for the Baidu auto-update SDK: no update server is asked, so the silent check does nothing.
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {
    public static void silenceUpdateAction(Context context) {
    }
}
