/*
 * Routes the app's authenticated HTTP calls through one shared object. get, post and
 * getAbsoluteUrl take the calling screen, switch the Basic credentials to match that screen's
 * client or driver app, show a spinner on it, and send the request through EasiwayRestClient with
 * a wrapping handler. The wrapper dismisses the spinner and forwards replies to the caller's
 * handler. A 401 that arrives while requestState is REQUEST_STATE instead starts TokenRefresh: a
 * successful refresh stores both new tokens, rebuilds the Bearer header and sends the same request
 * again, and a failed refresh opens the login screen. The header maps, userType and requestState
 * all live on the single instance, so every screen shares them.
 */
package com.prisania.easiway.android.CommonAPI.Networking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CommonAPI.Utils.SharePreferencesUsage;
import com.prisania.easiway.android.CommonAPI.Utils.Utils;
import com.prisania.easiway.android.CustomerApp.View.LoginActivityCustomer;
import com.prisania.easiway.android.DriverApp.View.LoginActivityDriver;
import com.prisania.easiway.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CommonActivity so it can override isClient, isDriver and goToLogin. It is built by
 * getInstance through a private constructor and used as a helper object, not started as a screen.
 */
public class EasiwayRestUsage extends CommonActivity {

    /**
     * The two app kinds; the value held in userType picks the credential string of the Basic
     * header and the login screen that goToLogin opens.
     */
    public enum USER_TYPE {
        CLIENT, DRIVER
    }

    /**
     * Holds the one object that getInstance creates on its first call and hands to every later
     * caller.
     */
    private static EasiwayRestUsage instance = null;
    //access token is encoded with Bearer:"access token"
    private HashMap<String, String> basicRequestHeader;
    /**
     * Maps "Authorization" to "Bearer " plus the access token. It stays null until
     * MakeBearerHeader first runs, and get, getAbsoluteUrl and non-basic post send whatever map it
     * holds at the moment of sending.
     */
    private HashMap<String, String> bearerRequestHeader;
    /**
     * requestState only ever takes IDLE_STATE or REQUEST_STATE here. Each request sets
     * REQUEST_STATE just before sending, and each success or forwarded failure sets it back to
     * IDLE_STATE. Because it is one field on the shared instance, the first reply that resets it
     * decides the branch taken by a later 401 from another request still in flight.
     */
    private static int IDLE_STATE = 0;
    private static int REQUEST_STATE = 1;
    private static int REFRESH_TOKEN = 2;
    private static int REFRESH_DEVICE_TOKEN = 3;
    /**
     * Starts idle, so a failure callback that arrives before any request has been sent takes the
     * branch that forwards the error without trying a refresh.
     */
    private int requestState = IDLE_STATE;//idle

    private String TAG = "EasiwayRestUsage";

    /**
     * Follows the app of the screen that makes each request (followApp); it decides both which
     * credential string the Basic header uses and which login screen goToLogin opens.
     */
    USER_TYPE userType = USER_TYPE.CLIENT;
    private ProgressDialog progressDialog;

    /**
     * Private, so getInstance is the only way to obtain the object. It starts as client, so until
     * a driver screen sends a request the Basic header carries the client credential string.
     */
    private EasiwayRestUsage() {

        userType = USER_TYPE.CLIENT;

        // Must run after userType is set, because MakebasicRequestHeader reads it through
        // isClient.
        MakebasicRequestHeader();
    }

    /**
     * Returns the live map, not a copy. MakebasicRequestHeader replaces the map rather than
     * editing it, so a reference taken before the user type changes keeps the old credentials.
     */
    public HashMap<String, String> getBasicRequestHeader() {
        return basicRequestHeader;
    }

    /**
     * Returns the live map, which is null before the first MakeBearerHeader call. A reference held
     * across a token refresh keeps the old token, because MakeBearerHeader builds a new map each
     * time.
     */
    public HashMap<String, String> getBearerRequestHeader() {
        return bearerRequestHeader;
    }

    /**
     * Answers from userType, which followApp keeps in step with the screen of the latest request,
     * so MakebasicRequestHeader and goToLogin branch on the app that last sent a request.
     */
    @Override
    public boolean isClient() {
        if (userType == USER_TYPE.CLIENT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * userType is only ever assigned one of the two enum values, so exactly one of isClient and
     * isDriver is true at any time.
     */
    @Override
    public boolean isDriver() {

        if (userType == USER_TYPE.DRIVER) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates the object on the first call and returns that same object on every later call. The
     * refresh handlers also reach the object through this method, which resolves to the same
     * instance as EasiwayRestUsage.this.
     */
    public static EasiwayRestUsage getInstance() {
        if (instance == null) {
            instance = new EasiwayRestUsage();
        }
        return instance;
    }

    /**
     * Builds the Basic header from the client or driver credential string, chosen by isClient. It
     * runs from the constructor and again whenever followApp changes userType.
     */
    private void MakebasicRequestHeader() {
        String header;
        // Any type other than CLIENT, which here can only be DRIVER, takes the driver credential
        // string.
        if (this.isClient()) {
            header = "<user_client_id>:<client_secret>";
        } else {
            header = "<driver_client_id>:<client_secret>";
        }
        // NO_WRAP keeps the Base64 text on one line, with no line breaks and no trailing newline
        // inside the header value. For example, the string "a:b" encodes to "YTpi", so the stored
        // value becomes "Basic YTpi".
        String encodeHeader = Base64.encodeToString(header.getBytes(), Base64.NO_WRAP);
        // A fresh map on every call. Maps handed out earlier are never changed, and the field
        // simply points at the new one.
        basicRequestHeader = new HashMap<String, String>();
        basicRequestHeader.put("Authorization", "Basic " + encodeHeader);

    }

    /**
     * Takes the user type of the calling screen, so the driver app uses the driver credentials
     * and its own login screen.
     */
    private void followApp(CommonActivity activity) {
        // A screen counts as a driver only when its isDriver returns true; every other screen
        // counts as a client. For example, the first request from a driver screen finds CLIENT,
        // stores DRIVER and rebuilds the header. A second driver request finds no change and skips
        // the rebuild.
        USER_TYPE type = activity.isDriver() ? USER_TYPE.DRIVER : USER_TYPE.CLIENT;
        if (type != userType) {
            userType = type;
            MakebasicRequestHeader();
        }
    }

    /**
     * Replaces the Bearer map with one built from the given access token. The refresh handlers
     * call it with the new token before retrying, so the retried request goes out with the new
     * token. The log line records only a fixed message, never the token.
     */
    public void MakeBearerHeader(String token) {
        bearerRequestHeader = new HashMap<String, String>();
        bearerRequestHeader.put("Authorization", "Bearer " + token);

        Log.i("MakeBearerHeader", "bearer header updated");

    }

    /**
     * Sends a GET with the current Bearer header. The context must be a CommonActivity, otherwise
     * the cast throws ClassCastException; the spinner is stored on that activity and followApp
     * reads its app type from it. method and params go unchanged to EasiwayRestClient.get, and
     * mHandler receives the outcome through the wrapper below.
     */
    public void get(final Context context, final String method, final RequestParams params, final JsonHttpResponseHandler mHandler) {
        final CommonActivity fromActivity = ((CommonActivity) context);
        followApp(fromActivity);

        // A spinner is created and shown only when the activity has none yet. An existing one is
        // left as it is, and every reply path below calls dismiss on it.
        if (fromActivity.progressDialog == null) {
            fromActivity.progressDialog = new ProgressDialog(context, R.style.DialogTheme);
            fromActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            if (!fromActivity.progressDialog.isShowing()) {
                fromActivity.progressDialog.show();
            }
        }

        // Wraps mHandler. The three success overloads reset the state, dismiss the spinner and
        // forward the reply. The three failure overloads choose between a token refresh and
        // forwarding the error with the same arguments to mHandler's overload of the same
        // signature.
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

            // JsonHttpResponseHandler calls whichever success overload matches the parsed body: a
            // JSON object, a JSON array or plain text. Each overload performs the same three
            // steps.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.i(TAG, "inside on success in get method  JSONObject response");
                // Resetting before forwarding means the caller's code runs with the request no
                // longer counted as pending.
                EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//turn off state machine
                fromActivity.progressDialog.dismiss();
                mHandler.onSuccess(statusCode, headers, response);//call outter on success

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Log.i(TAG, "inside on success in get method JSONArray response");
                EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//turn off state machine
                fromActivity.progressDialog.dismiss();
                mHandler.onSuccess(statusCode, headers, response);//call oute on success
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i(TAG, "inside on success in get method String");
                EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//turn off state machine
                fromActivity.progressDialog.dismiss();
                mHandler.onSuccess(statusCode, headers, responseString);//call outer on success
            }


            // Called when the error body is plain text rather than JSON. It takes the same
            // refresh-or-forward decision as the two JSON failure overloads.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Log.i("err in original request", "status code:" + Integer.toString(statusCode) + ",String:" + responseString.toString());

                // Only a request still marked pending takes the refresh path. Once requestState
                // has been reset, the error goes straight to mHandler through the branch marked as
                // the state sink.
                if (EasiwayRestUsage.this.requestState == EasiwayRestUsage.REQUEST_STATE) {
                    // 401 is the only status that triggers a refresh. Any other status, for
                    // example a 404 or a 500, is forwarded to mHandler unchanged.
                    if (statusCode == 401) {
                        SharedPreferences pref = SharePreferencesUsage.getInstance().getSharedPreferences();
                        // getString returns null when no refresh token has been stored.
                        // TokenRefresh is called with the value either way.
                        String refresh_token = pref.getString("refresh_token", null);

                        // Handles the reply to the token request: a success saves the tokens and
                        // repeats the original call, and every failure overload ends in goToLogin.
                        final JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                SharedPreferences.Editor editor = SharePreferencesUsage.getInstance().getEditor();
                                try {

                                    // Both keys are read from the reply before commit. If either
                                    // key is missing, getString throws JSONException, the catch
                                    // only prints the stack trace, and both the commit and the
                                    // retry are skipped.
                                    editor.putString("access_token", response.getString("access_token"));
                                    editor.putString("refresh_token", response.getString("refresh_token"));
                                    // The header is rebuilt before the retry, because the retry
                                    // reads bearerRequestHeader when it sends. Without this step
                                    // the retry would carry the rejected token and come back with
                                    // another 401.
                                    EasiwayRestUsage.getInstance().MakeBearerHeader(response.getString("access_token"));
                                    // commit writes the new pair to storage synchronously, so
                                    // later reads of access_token and refresh_token from the same
                                    // preferences see the replacements.
                                    editor.commit();

                                    EasiwayRestUsage.this.requestState = EasiwayRestUsage.REQUEST_STATE;//restore request state, shoud be done before get call
                                    // The retry runs through get again: followApp, the spinner
                                    // check and a new wrapper around the same mHandler. The caller
                                    // therefore sees only the outcome of the retried request.
                                    EasiwayRestUsage.this.get(context, method, params, mHandler);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            // A refresh failure with any body type leads to goToLogin with the
                            // original context, which opens the login screen for the current
                            // userType and finishes that screen.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                Log.w("log", "onFailure(int, Header[], Throwable, JSONObject) was not overriden, but callback was received", throwable);
                                EasiwayRestUsage.this.goToLogin(context);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String msg, Throwable throwable) {
                                Log.w("log", msg, throwable);
                                EasiwayRestUsage.this.goToLogin(context);
                            }


                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                // Runs the library's default JSONArray failure handling first,
                                // then goes to the login screen like the other two overloads.
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                EasiwayRestUsage.this.goToLogin(context);
                            }

                        };
                        // TokenRefresh sends the Basic header, so the token request does not
                        // depend on the access token that was just rejected. Nothing dismisses the
                        // spinner on this path; the retry's wrapper dismisses it once the repeated
                        // request gets a reply.
                        EasiwayRestUsage.getInstance().TokenRefresh(refresh_token, handler);

                    } else {
                        Log.i(TAG, "extra err in original request");
                        // For any non-401 error the request is over: the state is reset, the
                        // spinner is dismissed, and the same four arguments go to mHandler.
                        EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//invalid req
                        fromActivity.progressDialog.dismiss();
                        mHandler.onFailure(statusCode, headers, responseString, throwable);//call oute on fail

                    }


                } else {
                    // Reached when requestState is no longer REQUEST_STATE, for instance after
                    // another reply has already reset the shared field. No refresh is attempted.
                    Log.i(TAG, "state sink err in original request");
                    EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//not in request state
                    fromActivity.progressDialog.dismiss();
                    mHandler.onFailure(statusCode, headers, responseString, throwable);//call oute on fail

                }
            }

            // Called when the error body parsed as a JSON object. Apart from having no log line,
            // it follows the same decision as the plain-text overload and forwards to mHandler's
            // JSONObject failure overload.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (EasiwayRestUsage.this.requestState == EasiwayRestUsage.REQUEST_STATE) {
                    if (statusCode == 401) {
                        SharedPreferences pref = SharePreferencesUsage.getInstance().getSharedPreferences();
                        // Reads the stored refresh token at failure time rather than at request
                        // time, so a token saved by an earlier refresh is the one sent.
                        String refresh_token = pref.getString("refresh_token", null);

                        final JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                SharedPreferences.Editor editor = SharePreferencesUsage.getInstance().getEditor();
                                try {

                                    editor.putString("access_token", response.getString("access_token"));
                                    editor.putString("refresh_token", response.getString("refresh_token"));
                                    // The access token is read from the reply a second time here
                                    // to build the header; the value is the same one stored two
                                    // lines earlier.
                                    EasiwayRestUsage.getInstance().MakeBearerHeader(response.getString("access_token"));
                                    editor.commit();

                                    EasiwayRestUsage.this.requestState = EasiwayRestUsage.REQUEST_STATE;//restore request state, shoud be done before get call
                                    EasiwayRestUsage.this.get(context, method, params, mHandler);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                Log.w("log", "onFailure(int, Header[], Throwable, JSONObject) was not overriden, but callback was received", throwable);
                                EasiwayRestUsage.this.goToLogin(context);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String msg, Throwable throwable) {
                                Log.w("log", msg, throwable);
                                EasiwayRestUsage.this.goToLogin(context);
                            }


                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                EasiwayRestUsage.this.goToLogin(context);
                            }

                        };
                        // Starts the refresh without touching requestState, which stays
                        // REQUEST_STATE until the retry or another reply changes it.
                        EasiwayRestUsage.getInstance().TokenRefresh(refresh_token, handler);

                    } else {
                        Log.i(TAG, "extra err in original request");
                        EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//invalid req
                        fromActivity.progressDialog.dismiss();
                        // Forwards the parsed JSON error object unchanged, so mHandler can read
                        // any error fields the server sent.
                        mHandler.onFailure(statusCode, headers, throwable, errorResponse);//call oute on fail

                    }


                } else {
                    Log.i(TAG, "state sink err in original request");
                    // Resets the shared state even though this request was not counted as pending,
                    // leaving the field idle for the next request.
                    EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//not in request state
                    fromActivity.progressDialog.dismiss();
                    mHandler.onFailure(statusCode, headers, throwable, errorResponse);//call oute on fail

                }
            }

            // Called when the error body parsed as a JSON array. It follows the same decision and
            // forwards to mHandler's JSONArray failure overload.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Log.i("err in original request", "status code:" + Integer.toString(statusCode) + ",JSONObject:" + errorResponse.toString());

                if (EasiwayRestUsage.this.requestState == EasiwayRestUsage.REQUEST_STATE) {
                    if (statusCode == 401) {
                        SharedPreferences pref = SharePreferencesUsage.getInstance().getSharedPreferences();
                        // Reads the refresh token the same way the other failure overloads do, so
                        // all three body types lead into the same refresh flow.
                        String refresh_token = pref.getString("refresh_token", null);

                        final JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                SharedPreferences.Editor editor = SharePreferencesUsage.getInstance().getEditor();
                                try {

                                    editor.putString("access_token", response.getString("access_token"));
                                    editor.putString("refresh_token", response.getString("refresh_token"));
                                    // The new Bearer map replaces the old one on the shared
                                    // instance, so every later Bearer request from any screen
                                    // carries the new token.
                                    EasiwayRestUsage.getInstance().MakeBearerHeader(response.getString("access_token"));
                                    editor.commit();

                                    EasiwayRestUsage.this.requestState = EasiwayRestUsage.REQUEST_STATE;//restore request state, shoud be done before get call
                                    EasiwayRestUsage.this.get(context, method, params, mHandler);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                Log.w("log", "onFailure(int, Header[], Throwable, JSONObject) was not overriden, but callback was received", throwable);
                                EasiwayRestUsage.this.goToLogin(context);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String msg, Throwable throwable) {
                                Log.w("log", msg, throwable);
                                EasiwayRestUsage.this.goToLogin(context);
                            }


                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                EasiwayRestUsage.this.goToLogin(context);
                            }

                        };
                        // Each 401 received in REQUEST_STATE starts its own refresh call with the
                        // token stored at that moment.
                        EasiwayRestUsage.getInstance().TokenRefresh(refresh_token, handler);

                    } else {
                        Log.i(TAG, "extra err in original request");
                        EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//invalid req
                        fromActivity.progressDialog.dismiss();
                        // Non-401 JSONArray errors end the request here, with the array passed to
                        // mHandler as received.
                        mHandler.onFailure(statusCode, headers, throwable, errorResponse);//call oute on fail

                    }


                } else {
                    Log.i(TAG, "state sink err in original request");
                    EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//not in request state
                    fromActivity.progressDialog.dismiss();
                    // Forwards without a refresh, as in the state-sink branches of the other two
                    // overloads.
                    mHandler.onFailure(statusCode, headers, throwable, errorResponse);//call oute on fail

                }
            }
        };

        // Set just before sending, so the failure overloads of this wrapper see the request as
        // pending when its reply arrives.
        requestState = EasiwayRestUsage.REQUEST_STATE;
        // Uses the Bearer map as it stands at this moment. If a refresh later replaces it, the
        // retried call picks up the new map.
        EasiwayRestClient.get(method, bearerRequestHeader, params, handler);
        Log.i("in get", "request sent with bearer header");

    }

    /**
     * Sends a POST through the same wrapper logic as get. basic set to true sends
     * basicRequestHeader, holding the client or driver credentials chosen by followApp; basic set
     * to false sends the current Bearer map. The context must be a CommonActivity for the cast,
     * the spinner and followApp.
     */
    public void post(final Context context,
                     final String method,
                     final RequestParams params,
                     final JsonHttpResponseHandler mHandler,
                     final boolean basic) {
        final CommonActivity fromActivity = ((CommonActivity) context);
        followApp(fromActivity);

        // As in get: a spinner is created and shown only when the activity has none, and an
        // existing one is left as it is.
        if (fromActivity.progressDialog == null) {
            fromActivity.progressDialog = new ProgressDialog(context, R.style.DialogTheme);
            fromActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            if (!fromActivity.progressDialog.isShowing()) {
                fromActivity.progressDialog.show();
            }
        }

        // Same three success and three failure overloads as in get. Here each retry goes through
        // post and passes basic along, so the repeated request uses the same kind of header.
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.i(TAG, "inside on success in post method JSONObject response");
                // Reset before the callback so the caller's code runs with the request no longer
                // counted as pending.
                EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//turn off state machine
                fromActivity.progressDialog.dismiss();
                mHandler.onSuccess(statusCode, headers, response);//call oute on success

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Log.i(TAG, "inside on success in post method JSONArray response");
                EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//turn off state machine
                fromActivity.progressDialog.dismiss();
                mHandler.onSuccess(statusCode, headers, response);//call oute on success
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i(TAG, "inside on success in post method responseString");
                EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//turn off state machine
                fromActivity.progressDialog.dismiss();
                mHandler.onSuccess(statusCode, headers, responseString);//call outer on success
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // String concatenation prints a null body as the text null in this log line.
                Log.i("err in original request", "status code:" + Integer.toString(statusCode) + ",String:" + responseString);

                if (EasiwayRestUsage.this.requestState == EasiwayRestUsage.REQUEST_STATE) {
                    // A 401 starts the refresh even when basic is true. In that case the retry is
                    // again sent with the Basic header, because basic is passed through unchanged.
                    if (statusCode == 401) {
                        SharedPreferences pref = SharePreferencesUsage.getInstance().getSharedPreferences();
                        // Null when no refresh token has been stored; TokenRefresh is called with
                        // it anyway.
                        String refresh_token = pref.getString("refresh_token", null);

                        final JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                SharedPreferences.Editor editor = SharePreferencesUsage.getInstance().getEditor();
                                try {

                                    editor.putString("access_token", response.getString("access_token"));
                                    editor.putString("refresh_token", response.getString("refresh_token"));
                                    // Rebuilds the Bearer header so that a non-basic retry carries
                                    // the new access token.
                                    EasiwayRestUsage.getInstance().MakeBearerHeader(response.getString("access_token"));
                                    editor.commit();

                                    EasiwayRestUsage.this.requestState = EasiwayRestUsage.REQUEST_STATE;//restore request state, shoud be done before post call
                                    // Repeats the original POST with the same method, params,
                                    // handler and basic flag. The new wrapper created by this call
                                    // dismisses the spinner when the retried request gets a reply.
                                    EasiwayRestUsage.this.post(context, method, params, mHandler, basic);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                Log.w("log", "onFailure(int, Header[], Throwable, JSONObject) was not overriden, but callback was received", throwable);
                                // A failed refresh, with any body type, ends in goToLogin with the
                                // original screen as context.
                                EasiwayRestUsage.this.goToLogin(context);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String msg, Throwable throwable) {
                                Log.w("log", msg, throwable);
                                EasiwayRestUsage.this.goToLogin(context);
                            }


                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                EasiwayRestUsage.this.goToLogin(context);
                            }

                        };
                        // Sends the refresh with the Basic header of the current userType, which
                        // followApp has just matched to this screen.
                        EasiwayRestUsage.getInstance().TokenRefresh(refresh_token, handler);

                    } else {
                        Log.i(TAG, "extra err in original request");
                        EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//invalid req
                        fromActivity.progressDialog.dismiss();
                        // Non-401 errors from a POST reach mHandler with the same text body and
                        // throwable.
                        mHandler.onFailure(statusCode, headers, responseString, throwable);//call oute on fail

                    }


                } else {
                    Log.i(TAG, "state sink err in original request");
                    // State-sink branch: the shared state was already reset by another reply, so
                    // the error is forwarded without a refresh.
                    EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//not in request state
                    fromActivity.progressDialog.dismiss();
                    mHandler.onFailure(statusCode, headers, responseString, throwable);//call oute on fail

                }
            }

            // JSON-object error body from a POST, handled with the same decision as the plain-text
            // overload.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (EasiwayRestUsage.this.requestState == EasiwayRestUsage.REQUEST_STATE) {
                    if (statusCode == 401) {
                        SharedPreferences pref = SharePreferencesUsage.getInstance().getSharedPreferences();
                        // Read at the moment of failure, so it reflects any refresh that finished
                        // since the request was sent.
                        String refresh_token = pref.getString("refresh_token", null);

                        final JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                SharedPreferences.Editor editor = SharePreferencesUsage.getInstance().getEditor();
                                try {

                                    // A reply missing either token key throws JSONException before
                                    // commit, and the catch only prints the stack trace.
                                    editor.putString("access_token", response.getString("access_token"));
                                    editor.putString("refresh_token", response.getString("refresh_token"));
                                    EasiwayRestUsage.getInstance().MakeBearerHeader(response.getString("access_token"));
                                    editor.commit();

                                    EasiwayRestUsage.this.requestState = EasiwayRestUsage.REQUEST_STATE;//restore request state, shoud be done before post call
                                    // The retry keeps the basic flag, so a Basic POST that got a
                                    // 401 is repeated with the Basic header.
                                    EasiwayRestUsage.this.post(context, method, params, mHandler, basic);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                Log.w("log", "onFailure(int, Header[], Throwable, JSONObject) was not overriden, but callback was received", throwable);
                                EasiwayRestUsage.this.goToLogin(context);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String msg, Throwable throwable) {
                                Log.w("log", msg, throwable);
                                EasiwayRestUsage.this.goToLogin(context);
                            }


                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                EasiwayRestUsage.this.goToLogin(context);
                            }

                        };
                        // The refresh request goes out under this object's Basic header, with no
                        // spinner or state change of its own.
                        EasiwayRestUsage.getInstance().TokenRefresh(refresh_token, handler);

                    } else {
                        Log.i(TAG, "extra err in original request");
                        EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//invalid req
                        fromActivity.progressDialog.dismiss();
                        // Non-401 errors hand the parsed JSON object to mHandler unchanged.
                        mHandler.onFailure(statusCode, headers, throwable, errorResponse);//call oute on fail

                    }


                } else {
                    Log.i(TAG, "state sink err in original request");
                    EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//not in request state
                    fromActivity.progressDialog.dismiss();
                    // Forwards without a refresh, because the pending mark on the shared state was
                    // already cleared.
                    mHandler.onFailure(statusCode, headers, throwable, errorResponse);//call oute on fail

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // Logs the status and the JSON array body before branching.
                Log.i("err in original request", "status code:" + Integer.toString(statusCode) + ",JSONArray:" + errorResponse.toString());

                if (EasiwayRestUsage.this.requestState == EasiwayRestUsage.REQUEST_STATE) {
                    if (statusCode == 401) {
                        SharedPreferences pref = SharePreferencesUsage.getInstance().getSharedPreferences();
                        // The refresh token comes from the same preferences that the success
                        // handler below writes.
                        String refresh_token = pref.getString("refresh_token", null);

                        final JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                SharedPreferences.Editor editor = SharePreferencesUsage.getInstance().getEditor();
                                try {

                                    editor.putString("access_token", response.getString("access_token"));
                                    editor.putString("refresh_token", response.getString("refresh_token"));
                                    EasiwayRestUsage.getInstance().MakeBearerHeader(response.getString("access_token"));
                                    // Committed after both tokens and the header are set, so the
                                    // stored pair and the in-memory header agree once the commit
                                    // is done.
                                    editor.commit();

                                    EasiwayRestUsage.this.requestState = EasiwayRestUsage.REQUEST_STATE;//restore request state, shoud be done before post call
                                    // Repeats the POST with unchanged arguments through a new
                                    // wrapper.
                                    EasiwayRestUsage.this.post(context, method, params, mHandler, basic);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                Log.w("log", "onFailure(int, Header[], Throwable, JSONObject) was not overriden, but callback was received", throwable);
                                EasiwayRestUsage.this.goToLogin(context);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String msg, Throwable throwable) {
                                Log.w("log", msg, throwable);
                                EasiwayRestUsage.this.goToLogin(context);
                            }


                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                EasiwayRestUsage.this.goToLogin(context);
                            }

                        };
                        // Starts the refresh; requestState keeps REQUEST_STATE until the repeated
                        // POST or another reply resets it.
                        EasiwayRestUsage.getInstance().TokenRefresh(refresh_token, handler);

                    } else {
                        Log.i(TAG, "extra err in original request");
                        EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//invalid req
                        fromActivity.progressDialog.dismiss();
                        // Non-401 JSONArray errors end the POST: state reset, spinner dismissed,
                        // error forwarded.
                        mHandler.onFailure(statusCode, headers, throwable, errorResponse);//call oute on fail

                    }


                } else {
                    Log.i(TAG, "state sink err in original request");
                    // The last path of the wrapper: nothing is pending, so the error goes to
                    // mHandler directly.
                    EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//not in request state
                    fromActivity.progressDialog.dismiss();
                    mHandler.onFailure(statusCode, headers, throwable, errorResponse);//call oute on fail

                }
            }
        };

        // Marked pending before sending, so a 401 reply finds REQUEST_STATE and takes the refresh
        // path.
        requestState = EasiwayRestUsage.REQUEST_STATE;
        // Chooses the header map by basic. Both maps are read at send time, so the Basic map
        // reflects the followApp call above.
        if (basic) {
            EasiwayRestClient.post(method, basicRequestHeader, params, handler);
        } else {
            Log.i("in post", "request sent with bearer header");
            EasiwayRestClient.post(method, bearerRequestHeader, params, handler);
        }


    }

    /**
     * Builds form fields with grant_type refresh_token and the given token, then posts them to the
     * token endpoint with the Basic header. It neither shows a spinner nor touches requestState,
     * and the handler receives the reply directly. The Basic header is the one chosen by the most
     * recent followApp, so the refresh uses the credentials of the app that sent the latest
     * request.
     */
    public void TokenRefresh(String refreshToken, final JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("grant_type", "refresh_token");

        params.put("refresh_token", refreshToken);


        // "token" is passed to EasiwayRestClient.post as a method name, in the same way that get
        // and post pass theirs.
        EasiwayRestClient.post("token", basicRequestHeader, params, handler);

    }

    /**
     * Posts to the same token endpoint with grant_type device_token and the given device token,
     * using the Basic header. Saving the returned tokens and calling MakeBearerHeader is left to
     * the handler supplied by the caller.
     */
    public void TokenRefreshWithDeviceToken(String deviceToken, final JsonHttpResponseHandler handler) {

        RequestParams params = new RequestParams();
        params.put("grant_type","device_token");
        params.put("device_token", deviceToken);
        EasiwayRestClient.post("token", basicRequestHeader, params, handler);

    }

    /**
     * Requests the latest version record for the android platform, with the query in the method
     * string and an empty params object. It uses the Basic header, shows no spinner and skips the
     * refresh logic, so responseHandler receives the library callbacks unwrapped.
     */
    public void VersionCheck(final JsonHttpResponseHandler responseHandler){
        RequestParams params = new RequestParams();
        EasiwayRestClient.get("version_latest?platform=android", basicRequestHeader, params, responseHandler);
    }

    /**
     * Shows an OK-only alert with the internet-connection error text on the screen held in
     * Utils.activityContext, which must be a CommonActivity for the cast. context supplies the
     * resources and is passed on to showAlertDialog. Confirming the alert ends the app process.
     */
    public void NetErr(final Context context) {
        Log.i("net err", "net err");

        CommonActivity commonActivity = (CommonActivity) Utils.activityContext;
        AlertDialogHandler alertDialogHandler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_LOGO_OK, context.getResources().getString(R.string.internet_connection_err), "OK", true) {
            @Override
            public void confrim() {
                // Killing its own process ends the whole app, so confirming the alert closes the
                // app instead of returning to any screen.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        };

        commonActivity.showAlertDialog(context, alertDialogHandler);

    }

    /**
     * Opens the customer or driver login screen according to userType, which followApp last set,
     * then finishes the given screen. The context must be an Activity, because the last two steps
     * cast it.
     */
    @Override
    protected void goToLogin(Context activity) {
        if (this.isClient()) {
            Intent i = new Intent(activity, LoginActivityCustomer.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, if the login activity is already in the task, every
            // activity above it is closed and it comes to the front instead of being stacked
            // again.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(i);
        } else {
            // The driver branch is chosen whenever userType is DRIVER, that is, when the latest
            // request came from a screen whose isDriver returned true.
            Intent i = new Intent(activity, LoginActivityDriver.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(i);
        }
        ((Activity) activity).overridePendingTransition(R.anim.activity_pull_in_right, R.anim.activity_push_out_left);
        ((Activity) activity).finish();
    }

    /**
     * Same wrapper logic as get, but the request is sent through EasiwayRestClient.getAbsoluteUrl
     * with method passed as given. The context must be a CommonActivity, for the cast, the spinner
     * and followApp.
     */
    public void getAbsoluteUrl(final Context context, final String method, final RequestParams params, final JsonHttpResponseHandler mHandler) {

        final CommonActivity fromActivity = ((CommonActivity) context);
        followApp(fromActivity);

        // A spinner is created and shown only when the activity has none yet; an existing one is
        // left as it is.
        if (fromActivity.progressDialog == null) {
            fromActivity.progressDialog = new ProgressDialog(context, R.style.DialogTheme);
            fromActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            if (!fromActivity.progressDialog.isShowing()) {
                fromActivity.progressDialog.show();
            }
        }

        // Success overloads reset the state, dismiss the spinner and forward the reply. A 401
        // while pending starts a refresh whose success stores the tokens and repeats the call.
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.i(TAG, "inside on success in get method  JSONObject response");
                EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//turn off state machine
                fromActivity.progressDialog.dismiss();
                mHandler.onSuccess(statusCode, headers, response);//call outer on success

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Log.i(TAG, "inside on success in get method JSONArray response");
                EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//turn off state machine
                fromActivity.progressDialog.dismiss();
                mHandler.onSuccess(statusCode, headers, response);//call oute on success
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i(TAG, "inside on success in get method String");
                EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//turn off state machine
                fromActivity.progressDialog.dismiss();
                mHandler.onSuccess(statusCode, headers, responseString);//call outer on success
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Log.i("err in original request", "status code:" + Integer.toString(statusCode) + ",String:" + responseString.toString());

                if (EasiwayRestUsage.this.requestState == EasiwayRestUsage.REQUEST_STATE) {
                    // Only a 401 received while the request is still pending starts the token
                    // refresh; any other status goes to the branch below.
                    if (statusCode == 401) {
                        SharedPreferences pref = SharePreferencesUsage.getInstance().getSharedPreferences();
                        String refresh_token = pref.getString("refresh_token", null);

                        final JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                SharedPreferences.Editor editor = SharePreferencesUsage.getInstance().getEditor();
                                try {

                                    editor.putString("access_token", response.getString("access_token"));
                                    editor.putString("refresh_token", response.getString("refresh_token"));
                                    // The Bearer header is rebuilt before the repeated call, which
                                    // reads it when sending.
                                    EasiwayRestUsage.getInstance().MakeBearerHeader(response.getString("access_token"));
                                    editor.commit();

                                    EasiwayRestUsage.this.requestState = EasiwayRestUsage.REQUEST_STATE;//restore request state, shoud be done before get call
                                    EasiwayRestUsage.this.get(context, method, params, mHandler);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                Log.w("log", "onFailure(int, Header[], Throwable, JSONObject) was not overriden, but callback was received", throwable);
                                EasiwayRestUsage.this.goToLogin(context);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String msg, Throwable throwable) {
                                Log.w("log", msg, throwable);
                                EasiwayRestUsage.this.goToLogin(context);
                            }


                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                EasiwayRestUsage.this.goToLogin(context);
                            }

                        };
                        // The refresh uses the Basic header; the spinner stays up until the
                        // repeated call gets a reply.
                        EasiwayRestUsage.getInstance().TokenRefresh(refresh_token, handler);

                    } else {
                        Log.i(TAG, "extra err in original request");
                        EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//invalid req
                        fromActivity.progressDialog.dismiss();
                        // Non-401 errors reach mHandler with the same text body and throwable.
                        mHandler.onFailure(statusCode, headers, responseString, throwable);//call oute on fail

                    }


                } else {
                    Log.i(TAG, "state sink err in original request");
                    EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//not in request state
                    fromActivity.progressDialog.dismiss();
                    mHandler.onFailure(statusCode, headers, responseString, throwable);//call oute on fail

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Concatenation prints a null JSON object as the text null instead of throwing.
                Log.i("err in original request", "status code:" + Integer.toString(statusCode) + ",JSONObject:" + errorResponse);

                if (EasiwayRestUsage.this.requestState == EasiwayRestUsage.REQUEST_STATE) {
                    if (statusCode == 401) {
                        SharedPreferences pref = SharePreferencesUsage.getInstance().getSharedPreferences();
                        String refresh_token = pref.getString("refresh_token", null);

                        final JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                SharedPreferences.Editor editor = SharePreferencesUsage.getInstance().getEditor();
                                try {

                                    editor.putString("access_token", response.getString("access_token"));
                                    editor.putString("refresh_token", response.getString("refresh_token"));
                                    EasiwayRestUsage.getInstance().MakeBearerHeader(response.getString("access_token"));
                                    // Persists the tokens only after both keys were read
                                    // successfully from the reply.
                                    editor.commit();

                                    EasiwayRestUsage.this.requestState = EasiwayRestUsage.REQUEST_STATE;//restore request state, shoud be done before get call
                                    EasiwayRestUsage.this.get(context, method, params, mHandler);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                Log.w("log", "onFailure(int, Header[], Throwable, JSONObject) was not overriden, but callback was received", throwable);
                                EasiwayRestUsage.this.goToLogin(context);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String msg, Throwable throwable) {
                                Log.w("log", msg, throwable);
                                EasiwayRestUsage.this.goToLogin(context);
                            }


                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                EasiwayRestUsage.this.goToLogin(context);
                            }

                        };
                        // Starts the refresh with the stored refresh token, which is null if none
                        // was ever saved.
                        EasiwayRestUsage.getInstance().TokenRefresh(refresh_token, handler);

                    } else {
                        Log.i(TAG, "extra err in original request");
                        EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//invalid req
                        fromActivity.progressDialog.dismiss();
                        // Forwards the JSON error object to mHandler's overload of the same
                        // signature.
                        mHandler.onFailure(statusCode, headers, throwable, errorResponse);//call oute on fail

                    }


                } else {
                    Log.i(TAG, "state sink err in original request");
                    EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//not in request state
                    fromActivity.progressDialog.dismiss();
                    mHandler.onFailure(statusCode, headers, throwable, errorResponse);//call oute on fail

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // Logs the status and array body before taking the same refresh-or-forward
                // decision as the other overloads.
                Log.i("err in original request", "status code:" + Integer.toString(statusCode) + ",JSONObject:" + errorResponse.toString());

                if (EasiwayRestUsage.this.requestState == EasiwayRestUsage.REQUEST_STATE) {
                    if (statusCode == 401) {
                        SharedPreferences pref = SharePreferencesUsage.getInstance().getSharedPreferences();
                        String refresh_token = pref.getString("refresh_token", null);

                        final JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                SharedPreferences.Editor editor = SharePreferencesUsage.getInstance().getEditor();
                                try {

                                    editor.putString("access_token", response.getString("access_token"));
                                    editor.putString("refresh_token", response.getString("refresh_token"));
                                    EasiwayRestUsage.getInstance().MakeBearerHeader(response.getString("access_token"));
                                    // Commits the stored pair before the repeated call is sent.
                                    editor.commit();

                                    EasiwayRestUsage.this.requestState = EasiwayRestUsage.REQUEST_STATE;//restore request state, shoud be done before get call
                                    EasiwayRestUsage.this.get(context, method, params, mHandler);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                Log.w("log", "onFailure(int, Header[], Throwable, JSONObject) was not overriden, but callback was received", throwable);
                                EasiwayRestUsage.this.goToLogin(context);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String msg, Throwable throwable) {
                                Log.w("log", msg, throwable);
                                EasiwayRestUsage.this.goToLogin(context);
                            }


                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                EasiwayRestUsage.this.goToLogin(context);
                            }

                        };
                        // One refresh call per 401 received while the request is pending.
                        EasiwayRestUsage.getInstance().TokenRefresh(refresh_token, handler);

                    } else {
                        Log.i(TAG, "extra err in original request");
                        EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//invalid req
                        fromActivity.progressDialog.dismiss();
                        // Non-401 errors end the request and forward the array body unchanged.
                        mHandler.onFailure(statusCode, headers, throwable, errorResponse);//call oute on fail

                    }


                } else {
                    Log.i(TAG, "state sink err in original request");
                    EasiwayRestUsage.this.requestState = EasiwayRestUsage.IDLE_STATE;//not in request state
                    fromActivity.progressDialog.dismiss();
                    // The shared state was already cleared by another reply, so the error is
                    // forwarded without a refresh.
                    mHandler.onFailure(statusCode, headers, throwable, errorResponse);//call oute on fail

                }
            }
        };

        // Marks the request pending just before sending, so a 401 reply takes the refresh path.
        requestState = EasiwayRestUsage.REQUEST_STATE;
        // Sends with the Bearer map as it stands now; an earlier refresh will already have
        // replaced it with the new token.
        EasiwayRestClient.getAbsoluteUrl(method, bearerRequestHeader, params, handler);

    }
}
