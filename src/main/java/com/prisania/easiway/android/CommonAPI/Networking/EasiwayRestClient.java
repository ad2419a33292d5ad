/*
 * Builds each request's URL by appending the method path to ApiConfig.baseUrl, turns the caller's
 * header map into an array, and passes both to one shared async HTTP client along with the
 * response handler.
 */
package com.prisania.easiway.android.CommonAPI.Networking;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prisania.easiway.android.CommonAPI.config.ApiConfig;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Sends the app's requests to the server at ApiConfig.baseUrl, each with the headers it is
 * handed. A null header map sends none.
 */
public class EasiwayRestClient {

    /**
     * A single static client serves every get and post, so all requests share its settings.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String method, HashMap<String, String> headers, RequestParams params, JsonHttpResponseHandler responseHandler) {
        client.get(null, getAbsoluteUrl(method), toHeaders(headers), params, responseHandler);
    }

    public static void post(String method, HashMap<String, String> headers, RequestParams params, JsonHttpResponseHandler responseHandler) {
        // The null before the handler is the content type; leaving it null lets the params decide
        // how the body is encoded.
        client.post(null, getAbsoluteUrl(method), toHeaders(headers), params, null, responseHandler);
    }

    /**
     * For a method that already carries its query string.
     */
    public static void getAbsoluteUrl(String method, HashMap<String, String> headers, RequestParams params, JsonHttpResponseHandler responseHandler) {
        get(method, headers, params, responseHandler);
    }

    private static String getAbsoluteUrl(String method) {
        return ApiConfig.baseUrl + method;
    }

    private static Header[] toHeaders(HashMap<String, String> headers) {
        if (headers == null) {
            return new Header[0];
        }
        // The array is sized to the map, and its order follows HashMap iteration, not the order
        // the headers were put in.
        Header[] result = new Header[headers.size()];
        int i = 0;
        for (Map.Entry<String, String> header : headers.entrySet()) {
            result[i++] = new BasicHeader(header.getKey(), header.getValue());
        }
        return result;
    }
}
