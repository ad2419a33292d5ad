package com.prisania.easiwaycommon.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.UIs.TimeManager;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CommonAPI.Utils.Utils;
import com.prisania.easiway.android.DriverApp.Utils.AlertDialogDriverReservationPushHandler;
import com.prisania.easiway.android.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app does with a push message, whether the push receiver has it or a screen was opened
 * with it (HomeActivity's messageData).
 */
public class PushMessageHandler {
    private static final String TAG = "PushMessageHandler";

    /**
     * On a customer screen a message's text shows in the push alert. On a driver screen a
     * reservation message carries the trip id, its booking time in seconds and the names of the
     * pickup and destination. It shows the driver reservation popup over the current screen;
     * accepting it takes the trip. Other messages are left alone.
     */
    public static void handle(Context context, String message) {
        if (!(Utils.activityContext instanceof CommonActivity)) {
            return;
        }
        final CommonActivity screen = (CommonActivity) Utils.activityContext;
        try {
            JSONObject push = new JSONObject(message);
            if (screen.isClient()) {
                screen.showAlertPush(screen, new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK_CANCEL,
                        push.getString("message"), "OK", screen.getString(R.string.cancel), true, true));
                return;
            }
            if (!"reservation".equals(push.optString("type"))) {
                return;
            }
            final long trip = push.getLong("trip");
            TimeManager timeManager = new TimeManager();
            Date bookedAt = timeManager.getDate(push.getLong("time"));
            Resources res = screen.getResources();
            AlertDialogDriverReservationPushHandler handler = new AlertDialogDriverReservationPushHandler(
                    res.getString(R.string.push_new_reservation), timeManager.timeStr(bookedAt), timeManager.dateStr(bookedAt),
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
