package com.prisania.easiway.android.CommonAPI.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.UIs.TimeManager;
import com.prisania.easiway.android.DriverApp.Utils.AlertDialogDriverReservationPushHandler;
import com.prisania.easiway.android.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's receiver of push messages. On bind the channel id is kept as the device token that
 * register_device sends. A new reservation pushed to a driver shows the reservation popup over
 * the current screen; accepting it takes the trip.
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

    /**
     * A reservation message carries the trip id, its booking time in seconds and the names of the
     * pickup and destination. Other messages, and screens of the customer app, are left alone.
     */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        if (!(Utils.activityContext instanceof CommonActivity) || !((CommonActivity) Utils.activityContext).isDriver()) {
            return;
        }
        final CommonActivity screen = (CommonActivity) Utils.activityContext;
        try {
            JSONObject push = new JSONObject(message);
            if (!"reservation".equals(push.optString("type"))) {
                return;
            }
            final long trip = push.getLong("trip");
            TimeManager t = new TimeManager();
            Date bookedAt = t.getDate(push.getLong("time"));
            Resources res = screen.getResources();
            AlertDialogDriverReservationPushHandler handler = new AlertDialogDriverReservationPushHandler(
                    res.getString(R.string.push_new_reservation), t.timeStr(bookedAt), t.dateStr(bookedAt),
                    push.getString("from_name"), push.getString("to_name"), res.getString(R.string.accept), true) {
                @Override
                public void bottomButton() {
                    screen.accept(trip);
                }
            };
            screen.showAlertDriverReservationPush(screen, handler);
        } catch (JSONException e) {
            Log.i(TAG, "not a push the app knows: " + message);
        }
    }
}
