package com.prisania.easiway.android.CommonAPI.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.prisania.easiway.android.R;
import com.prisania.easiwaycommon.util.PushMessageHandler;

/**
 * The app's receiver of push messages. On bind the channel id is kept as the device token that
 * register_device sends. A message is handled by PushMessageHandler.
 */
public class EasiwayPushMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "EasiwayPushMessageReceiver";

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        if (errorCode != 0) {
            Log.i(TAG, "push bind failed: " + errorCode);
            return;
        }
        Resources res = context.getResources();
        context.getSharedPreferences(res.getString(R.string.SharedPreferences_file_name), Context.MODE_PRIVATE).edit()
                .putString(res.getString(R.string.device_token), channelId)
                .commit();
    }

    /** Handled as PushMessageHandler says. */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        PushMessageHandler.handle(context, message);
    }
}
