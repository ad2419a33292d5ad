/*
 * Drives SMS verification of a phone number in two modes chosen from the launching intent. When
 * both a country code and a mobile number are supplied, the entry form is hidden, the joined
 * number is shown and a code is requested at once; otherwise the user enters the number, with the
 * country code picked through a search screen. Resend and the bottom button both rebuild the
 * number from the form whenever the field phoneNumber is null, then post to the request or verify
 * endpoint. A successful check stores the number in shared preferences and returns RESULT_OK with
 * the entered code to the caller.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CommonAPI.Utils.SharePreferencesUsage;
import com.prisania.easiway.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class VerifyMobileActivity extends CommonActivity
{
    private String TAG = "VertifyMoblieActivity";

    private boolean isFilled = false;

    /**
     * Joined country code and mobile number from the intent, or null in form mode; the null value
     * is what makes resend and verify read the form fields instead.
     */
    private String phoneNumber;
    /**
     * Code typed by the user, captured on the bottom-button click and sent back to the caller
     * after a successful check.
     */
    private String verifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_vertifymobile_activity);

        setNavbar();

        Intent intent = getIntent();

        String code = intent.getStringExtra("code");
        String mobile = intent.getStringExtra("mobile");

        // The literal text "null" is treated like a missing extra, so both values must be present
        // and real for the read-only mode.
        if (code != null && mobile != null && !code.equalsIgnoreCase("null") && !mobile.equalsIgnoreCase("null"))
        {
            LinearLayout phoneForm = (LinearLayout) findViewById(R.id.phoneForm);
            LinearLayout phoneText = (LinearLayout) findViewById(R.id.phoneText);

            phoneForm.setVisibility(View.GONE);
            phoneText.setVisibility(View.VISIBLE);

            // Plain concatenation with no separator, so the code must already carry whatever
            // prefix the server expects.
            phoneNumber = code + mobile;
            TextView textView= (TextView)findViewById(R.id.mobile);
            textView.setText(phoneNumber);
            // Requests the SMS immediately, because in this mode there is no form for the user to
            // fill before resending.
            requestValidationCode(phoneNumber);

        }else{
            phoneNumber = null;
            LinearLayout phoneForm = (LinearLayout) findViewById(R.id.phoneForm);
            LinearLayout phoneText = (LinearLayout) findViewById(R.id.phoneText);
            phoneForm.setVisibility(View.VISIBLE);
            phoneText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

       // Only the country-code picker's result is handled; the chosen code replaces the text of
       // the contryCode field when the result extra is "SUCESS".
       if(requestCode==SELECT_COUNTRY_CODE){

           TextView t=(TextView)findViewById(R.id.contryCode);
           if(data!=null &&data.getStringExtra("result").equals("SUCESS")){
                t.setText(data.getStringExtra("code"));
           }else{
               Log.i("Select country code","no change");
           }
       }
    }

    public void onClickContryCode(View v){
        // Opens the search screen with SELECT_COUNTRY_CODE, whose result comes back through
        // onActivityResult.
        goToSearch(mContext,SELECT_COUNTRY_CODE);
    }
    /**
     * Configures the bar with a close image on the left and labels the right text button with the
     * next string, but leaves that button hidden until activate runs.
     */
    private void setNavbar()
    {
        super.setNavBar();

        setNavTitle( R.string.verify_mobile_navbar_text);
        displayNavImgBtnLeft(DISPLAY.SHOW);
        displayNavImgBtnRight(DISPLAY.HIDE);
        displayNavTextBtn(DISPLAY.HIDE);
        setNavBarImgBtnLeft(R.drawable.nav_close_btn);
        setNavBarTextBtnRight(R.string.navbar_next);
    }

    /**
     * Shows the right text button and sets isFilled; deactivate reverses both, so the pair must be
     * called together to keep the two in step.
     */
    public void activate()
    {
        displayNavTextBtnRight(DISPLAY.SHOW);
        isFilled = true;
    }

    public void deactivate()
    {
        displayNavTextBtnRight(DISPLAY.HIDE);
        isFilled = false;
    }
    public void onClickResend(View v){
        // In form mode the number is read fresh from the fields on every click, so an edited
        // number is used for the resend.
        if(phoneNumber==null){
            TextView country=(TextView)findViewById(R.id.contryCode);
            EditText mobileForm=(EditText)findViewById(R.id.mobileForm);
            requestValidationCode(country.getText().toString()+mobileForm.getText().toString());
        }else{
            requestValidationCode(phoneNumber);
        }


    }
    public void onClickField(View v){
        EditText codeField=(EditText)findViewById(R.id.code);
        codeField.requestFocus();
    }

    @Override
    public void onClickBottomBtn(View v)
    {
        EditText vf=(EditText)findViewById(R.id.code);
        // The code is read before the branch so both modes send the same value.
        verifyCode=vf.getText().toString();
        if(phoneNumber==null){
            TextView country=(TextView)findViewById(R.id.contryCode);
            EditText mobileForm=(EditText)findViewById(R.id.mobileForm);
            requestValidationCodeCheck(country.getText().toString()+mobileForm.getText().toString(),verifyCode);
        }else{
            requestValidationCodeCheck(phoneNumber,verifyCode);
        }

    }


    /**
     * The parameter shadows the field, so this method sends exactly the number it is given.
     * Success shows the waiting_code alert and failure the request_code_fail alert; neither
     * changes activity state.
     */
    private void requestValidationCode(String phoneNumber){
        RequestParams params=new RequestParams();
        params.put("phone",phoneNumber);
        Log.i("phone validation", params.toString());

        JsonHttpResponseHandler handler=new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
               Log.i("success in request code",response.toString());
                AlertDialogHandler handler=new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK, getResources().getString(R.string.waiting_code), "OK", true);
                showAlertDialog(mContext,handler);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                AlertDialogHandler handler=new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK, getResources().getString(R.string.request_code_fail), "OK", true);
                showAlertDialog(mContext,handler);
            }
        };
        EasiwayRestUsage.getInstance().post(this, "users/sms_code", params, handler,true);

    }

    /**
     * Both arguments are final because the anonymous handler reads them after this method returns.
     */
    private void requestValidationCodeCheck(final String phoneNumber,final String code){
        RequestParams params=new RequestParams();
        params.put("phone",phoneNumber);
        params.put("code",code);

        // the verification code is not logged
        Log.i("phone validation", phoneNumber);

        JsonHttpResponseHandler handler=new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Reuses the launching intent as the result, so its original extras go back to the
                // caller together with the added result and code.
                Intent i=getIntent();
                SharedPreferences.Editor editor = SharePreferencesUsage.getInstance().getEditor();
                editor.putString("raw_phone",phoneNumber);
                // commit writes synchronously, so raw_phone is stored before the activity
                // finishes.
                editor.commit();

                Bundle b=new Bundle();
                b.putString("result","SUCESS");
                b.putString("vertify_code", code);
                i.putExtras(b);

                if(isClient()){
                    setResult(RESULT_OK, i);
                }else{
                    setResult(RESULT_OK, i);
                }
                finish();
                // Called after finish so the slide-out animation applies to this activity's exit.
                overridePendingTransition(R.anim.activity_pull_in_left, R.anim.activity_push_out_right);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
              AlertDialogHandler handler=new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,getResources().getString(R.string.fail_verified),"OK",true);
               showAlertDialog(mContext, handler);
               // Clears the rejected code so the user can type a new one.
               EditText codeField= (EditText)findViewById(R.id.code);
                codeField.setText("");

            }
        };

        EasiwayRestUsage.getInstance().post(this, "users/sms_verify", params, handler, true);

    }
}
