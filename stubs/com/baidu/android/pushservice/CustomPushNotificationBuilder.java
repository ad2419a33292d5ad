// Stand-in for the Baidu Push SDK's CustomPushNotificationBuilder: keeps the layout, view ids, flags and
// icons of the app's push notification style.
package com.baidu.android.pushservice;

import android.content.Context;

public class CustomPushNotificationBuilder {
    final int layoutId;
    final int iconId;
    final int titleId;
    final int textId;
    int notificationFlags;
    int notificationDefaults;
    int statusbarIcon;
    int layoutDrawable;

    public CustomPushNotificationBuilder(Context context, int layoutId, int iconId, int titleId, int textId) {
        this.layoutId = layoutId;
        this.iconId = iconId;
        this.titleId = titleId;
        this.textId = textId;
    }

    public void setNotificationFlags(int flags) {
        this.notificationFlags = flags;
    }

    public void setNotificationDefaults(int defaults) {
        this.notificationDefaults = defaults;
    }

    public void setStatusbarIcon(int icon) {
        this.statusbarIcon = icon;
    }

    public void setLayoutDrawable(int drawable) {
        this.layoutDrawable = drawable;
    }
}
