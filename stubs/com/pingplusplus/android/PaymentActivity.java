// Stand-in for the Ping++ SDK's PaymentActivity (reached through the .wxapi.WXPayEntryActivity alias):
// it reaches no payment network and answers every charge unpaid.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {
    private static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String channel = "";
        String charge = getIntent().getStringExtra(EXTRA_CHARGE);
        if (charge != null) {
            try {
                channel = new JSONObject(charge).optString("channel", "");
            } catch (JSONException e) {
                channel = "";
            }
        }
        Intent data = new Intent();
        // Ping++ returns success, fail, cancel or invalid here once the channel has run; this stub
        // returns fail at once, whatever the charge.
        data.putExtra("pay_result", "fail");
        data.putExtra("error_msg", "No payment channel is available");
        data.putExtra("extra_msg", channel);
        setResult(RESULT_OK, data);
        finish();
    }
}
