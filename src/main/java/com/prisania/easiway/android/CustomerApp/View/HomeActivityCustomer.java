/*
 * Customer landing screen that picks its layout from the intent's "signin" extra: "auth" gives the
 * signed-in layout and any other value gives the signed-out one. The choice is made in onCreate,
 * again in onNewIntent after setIntent swaps the intent, and again in every onResume. Returning to
 * the screen therefore re-inflates the layout from the current intent. onClickHome routes the four
 * home buttons to login, registration, reservation or schedule and closes this activity.
 */
package com.prisania.easiway.android.CustomerApp.View;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.R;

public class HomeActivityCustomer extends CommonActivity {
	
	private ProgressDialog progressDialog;
	private String TAG = "HomeActivityCustomer";
	/**
	 * Holds this activity as a Context; assigned in onCreate, onNewIntent and onResume.
	 */
	Context tContext;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        
        Log.i("home c", getIntent().getStringExtra("signin"));
        // The launching intent is expected to carry a "signin" string extra, which is logged and
        // then compared with "auth".
        if(getIntent().getStringExtra("signin").equals("auth"))
        {
        	Log.i("signin cre", "auth");
        	setContentView(R.layout.customer_home_activity_after_login);
        }
        else
        {
        	setContentView(R.layout.customer_home_activity);
        	Log.i("to cre", "false");
        }
        
        tContext = this;
        userType = USER_TYPE.CLIENT;
    }
    
   
    @Override
    protected void onNewIntent (Intent intent)
    {
    	// setIntent makes getIntent, here and in onStart and onResume, read the new "signin" value.
    	super.onNewIntent(intent);
    	setIntent(intent);
    	
    	Log.i("home n", getIntent().getStringExtra("signin"));
    	if(getIntent().getStringExtra("signin").equals("auth"))
    	{
    		Log.i("sign newi", "true");
    		setContentView(R.layout.customer_home_activity_after_login);
    	
    	}
    	else 
    	{
    		setContentView(R.layout.customer_home_activity);
    		Log.i("to newi", "false");
    	}
    	
    	tContext = this;
    	
    	userType = USER_TYPE.CLIENT;
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	Log.i("home s", getIntent().getStringExtra("signin"));
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	Log.i("home r", getIntent().getStringExtra("signin"));
    	// setContentView here rebuilds the whole view on each resume, so state held only in the
    	// previous views is dropped.
    	if(getIntent().getStringExtra("signin").equals("auth"))
    	{
    		Log.i("sign newi", "true");
    		setContentView(R.layout.customer_home_activity_after_login);
    		
    	}
    	else
    	{
    		setContentView(R.layout.customer_home_activity);
    		Log.i("to newi", "false");
    	}
    	
    	tContext = this;
    	
    	userType = USER_TYPE.CLIENT;
    }
    
	/**
	 * Each branch starts the target screen, applies a transition (toUp for reservation, fade for
	 * the others) and finishes this activity so it leaves the back stack; any other id does
	 * nothing.
	 */
	public void onClickHome(View v)
	{
		switch (v.getId()) {

		case R.id.signin_btn:
			goToLogin(mContext);
			fade();
			finish();
			break;
		case R.id.registration_btn:
			goToRegister(mContext);
			fade();
			finish();
			break;
		case R.id.reservation_btn:
			goToReservation();
			toUp();
			finish();
			break;
		case R.id.bookingList_btn:
			goToSchedule(mContext);
			fade();
			finish();
			break;
		default:
			break;
		}
	}
}
