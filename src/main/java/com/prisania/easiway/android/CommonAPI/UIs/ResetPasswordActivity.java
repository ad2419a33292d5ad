/*
 * Lets a user set a new password from a reset link. onCreate takes the token from the launching
 * link's "reset_token" query parameter, starts with the bottom button off and watches both
 * password fields. Every edit reruns checkValidation, which shows the tick icons and turns the
 * button on only when both entries match and are at least 6 characters long. The bottom button
 * posts the token and new password, and on success a dialog sends the user to login and closes
 * this screen.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ResetPasswordActivity extends CommonActivity {
	private String TAG = "ChangePasswordActivity";
	/**
	 * Stays null when the activity starts without a data URI, and requestresetPassword sends
	 * whatever value is held here.
	 */
	String reset_token = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.common_reset_password_activity);
	    setNavbar();
	    // The button starts off; the text watchers turn it on once the fields pass
	    // checkValidation.
	    bottomButtnDeactivate();
	    addListenerForField();
	    Intent intent = getIntent();
	    Uri myURI = intent.getData();
	    if(myURI != null)
	    {
	    	reset_token = myURI.getQueryParameter("reset_token");
	    }
	}
	
	private void setNavbar()
	{
		super.setNavBar();
		setNavTitle(R.string.change_password_navbar_text);
		displayNavImgBtn(DISPLAY.HIDE);
		displayNavTextBtn(DISPLAY.HIDE);
	}
	
	@Override
    public void onBackPressed() {
        // Back only finishes the screen, with no transition call after it.
        finish();
    }

	/**
	 * Tapping a field's surrounding row focuses its EditText and opens the keyboard; any other id
	 * falls through and does nothing.
	 */
	public void onClickField(View v)
	{
		switch (v.getId())
		{
			case R.id.newpass :
				{
					EditText focus = (EditText) findViewById(R.id.newPassword);
					focus.requestFocus();
					showSoftKeyboard(focus);
					break;
				}
			case R.id.cofirmpass :
				{
					EditText focus = (EditText) findViewById(R.id.confirmPassword);
					focus.requestFocus();
					showSoftKeyboard(focus);
					break;
				}
		}
	}
	
	private boolean checkValidation()
	{
		EditText newp = (EditText)findViewById(R.id.newPassword);
	    EditText conp = (EditText)findViewById(R.id.confirmPassword);
	    ImageView new_verti = (ImageView) findViewById(R.id.new_passwrod_vertify);
	    ImageView confirm_verti = (ImageView) findViewById(R.id.confirm_passwrod_vertify);

		String newPass = newp.getText().toString();
	    String confirmPass = conp.getText().toString();
	    
	  
	   
		boolean valid = true;
		
		// Both ticks need equal strings, and equal strings have equal lengths, so the two ticks
		// always show or hide together: "abcdef" twice shows both, "abcde" twice hides both, and
		// "abcdef" with "abcdefg" hides both.
		if (newPass.length() >= 6 && newPass.equals(confirmPass))
			new_verti.setVisibility(View.VISIBLE);
		else
		{
			new_verti.setVisibility(View.GONE);
			valid =  false;
		}
		
		if (confirmPass.length() >= 6 && newPass.equals(confirmPass))
			confirm_verti.setVisibility(View.VISIBLE);
		else
		{
			confirm_verti.setVisibility(View.GONE);
			valid =  false;
		}
		return valid;
	}
	
	private void addListenerForField()
	{
		EditText newp = (EditText)findViewById(R.id.newPassword);
	    EditText conp = (EditText)findViewById(R.id.confirmPassword);
		newp.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// Runs on every keystroke in either field, since an edit to one field can make the
				// pair match or stop matching.
				if (checkValidation())
					bottomButtonActivate();
				else
					bottomButtnDeactivate();
			}

			@Override
			public void afterTextChanged(Editable s) 
			{}
		});    
		
		conp.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				if (checkValidation())
					bottomButtonActivate();
				else
					bottomButtnDeactivate();
		    }

			@Override
			public void afterTextChanged(Editable s) 
			{}
		});    
	}

	@Override
	public void onClickBottomBtn(View v)
	{
		requestresetPassword();
	}
	public void requestresetPassword()
	{
		EditText newp = (EditText)findViewById(R.id.newPassword);
		// The field is read again at send time; the button is only active while checkValidation
		// passes.
		String newPass = newp.getText().toString();
		
		RequestParams params = new RequestParams();
		params.put("reset_token", reset_token);
		params.put("new_password", newPass);
	 	 
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) 
		    {
		    	AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_LOGO_OK, getResources().getString(R.string.profile_password_change_success), "OK", true){
		    		@Override
		    		public void confrim()
		    		{
		    			goToLogin(mContext);
						finish();
						toDown();
		    		}
		    	};
		    	showAlertDialog(mContext, handler);
		    }
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
		    {
		    	AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK, getResources().getString(R.string.profile_password_change_fail), "OK", true);
	    	    showAlertDialog(mContext, handler);
		    }
        };
        boolean basicRequest = false;
        EasiwayRestUsage.getInstance().post(this, "users/change_password",  params, handler,basicRequest);
	}
}
