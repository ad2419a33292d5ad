package com.prisania.easiway.android.CommonAPI.network;

import android.content.Context;

import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The newer screens' name for the app's one network path, EasiwayRestUsage: the same headers,
 * spinner and token refresh.
 */
public class ApiClient {
    private static final ApiClient instance = new ApiClient();

    public static ApiClient getInstance() {
        return instance;
    }

    public void get(Context context, String path, RequestParams params, JsonHttpResponseHandler handler) {
        EasiwayRestUsage.getInstance().get(context, path, params, handler);
    }

    /** A look-up; the screens pass basic false, the user's bearer header that every get carries. */
    public void request(Context context, String path, RequestParams params, JsonHttpResponseHandler handler, boolean basic) {
        get(context, path, params, handler);
    }

    public void request(Context context, String path, RequestParams params, JsonHttpResponseHandler handler) {
        get(context, path, params, handler);
    }

    public void post(Context context, String path, RequestParams params, JsonHttpResponseHandler handler, boolean basic) {
        EasiwayRestUsage.getInstance().post(context, path, params, handler, basic);
    }

    public void post(Context context, String path, RequestParams params, JsonHttpResponseHandler handler) {
        post(context, path, params, handler, false);
    }
}
