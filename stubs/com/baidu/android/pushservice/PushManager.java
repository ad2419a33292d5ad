// Stand-in for the Baidu Push SDK's PushManager: no push service is reached. startWork binds by
// handing the app a channel id generated once per process (a broadcast to the app's
// PushMessageReceiver); deliverMessage is how the host side (tests, start harness) hands a message on.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushManager {
    /** Bind error code when no API key is given (the app reads its key from the manifest). */
    private static final int ERROR_NO_API_KEY = 10001;

    private static String channelId;
    private static String userId;
    private static final Map<Integer, CustomPushNotificationBuilder> builders =
            new HashMap<Integer, CustomPushNotificationBuilder>();

    /** loginType 0 means apiKey is the app's API key; the stand-in has no app registry, so the app id reported is that key. */
    public static void startWork(Context context, int loginType, String apiKey) {
        Intent bind = new Intent(PushMessageReceiver.ACTION_BIND).setPackage(context.getPackageName());
        bind.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
        if (apiKey == null || apiKey.trim().isEmpty()) {
            bind.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, ERROR_NO_API_KEY);
        } else {
            synchronized (PushManager.class) {
                if (channelId == null) {
                    channelId = UUID.randomUUID().toString().replace("-", "");
                    userId = UUID.randomUUID().toString().replace("-", "");
                }
            }
            bind.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
            bind.putExtra(PushMessageReceiver.EXTRA_APP_ID, apiKey);
            bind.putExtra(PushMessageReceiver.EXTRA_USER_ID, userId);
            bind.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
        }
        context.sendBroadcast(bind);
    }

    public static void setNotificationBuilder(Context context, int notificationBuilderId,
            CustomPushNotificationBuilder builder) {
        synchronized (builders) {
            builders.put(notificationBuilderId, builder);
        }
    }

    /** Host side: the channel id this device is bound to (null before startWork), which messages are addressed to. */
    public static synchronized String channelId() {
        return channelId;
    }

    /** Host side: delivers a pushed message to the app's PushMessageReceiver. */
    public static void deliverMessage(Context context, String message) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
