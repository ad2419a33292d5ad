/*
 * Registers a customer: it pre-sets the user type to client, collects a payment card through the
 * card.io scanner, and handles the results of mobile verification and country-code picking. Every
 * result comes back through onActivityResult, keyed by request code. A valid scan puts
 * non-sensitive card details in shared preferences and keeps the full number and CVV in inherited
 * fields. requestCardAdd posts card details and closes the screen with RESULT_OK once the user
 * confirms the success dialog.
 */
package com.prisania.easiway.android.CustomerApp.View;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.UIs.RegisterActivity;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CommonAPI.Utils.SharePreferencesUsage;
import com.prisania.easiway.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.Hashtable;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterActivityCustomer extends RegisterActivity {
	

    private String TAG = "RegisterActivityCustomer";
	
	/**
	 * Set by loadCreditCard: true only when all six card keys are present in shared preferences.
	 */
	public boolean isCard = false;
	
	/**
	 * Holds the six stored card values under their preference keys. It is filled only when
	 * loadCreditCard finds every key, and is otherwise left as it was.
	 */
	private Hashtable card = null;
	/**
	 * The last scan that passed the expiry and CVV check. It is assigned after the preferences are
	 * written and read back.
	 */
	private CreditCard cardResult = null; 

	/*
	 * Android base functions - Start
	 */ 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the value is already in place while the parent's
		// setup runs.
		userType = CommonActivity.USER_TYPE.CLIENT;
		super.onCreate(savedInstanceState);
	}


	/**
	 * Goes fade out when back key pressed
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling has already started closing the activity.
		fade();
	}
	
	/*
	 * Android base functions - End
	 */ 

	public void onClickAddPayment(View v) {
		// The scanner requires expiry and CVV but not a postal code. Its result comes back to
		// onActivityResult under ADD_CARD.
		Intent scanIntent = new Intent(this, CardIOActivity.class);
    	
    	scanIntent.putExtra("io.card.payment.requireExpiry", true);
    	scanIntent.putExtra("io.card.payment.requireCVV", true);
    	scanIntent.putExtra("io.card.payment.requirePostalCode", false);
    	
    	startActivityForResult(scanIntent, ADD_CARD);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		Log.i("requestcode cust", Integer.toString(requestCode) + "/" + Integer.toString(resultCode));
		
		if (requestCode == ADD_CARD) {
			
			TextView cardNumberText = (TextView) findViewById(R.id.card);
			TextView optionalText = (TextView) findViewById(R.id.optional);
			LinearLayout layout = (LinearLayout) findViewById(R.id.payment);
			ImageView cardTypeImage = (ImageView) findViewById(R.id.cardTpye);

			// Stays false when the scan was cancelled, has no result extra, has an invalid expiry
			// or lacks a CVV. In each of those cases the screen keeps its previous card text.
			boolean validation = false;
			CreditCard scanResult = null;
			if (data != null && data.hasExtra("io.card.payment.scanResult")) {
				scanResult = data.getParcelableExtra("io.card.payment.scanResult");
				

		        // A card counts as usable only with a valid expiry and a non-null CVV. A scan
		        // without a CVV is dropped even if the number was read.
		        if (scanResult.isExpiryValid() && scanResult.cvv != null ) {
		        	validation = true;
		        	
		        	
		    		cardTypeImage.setImageBitmap(scanResult.getCardType().imageBitmap(mContext));
		        	
		            
		            SharedPreferences.Editor editor = SharePreferencesUsage.getInstance().getEditor();
		            
		            // The full number and CVV stay in memory until requestCardAdd sends them.
		            editor.remove("credit_card_number");
		            editor.putString("credit_card_last_four", scanResult.getLastFourDigitsOfCardNumber());
		           	editor.remove("credit_card_cvv");
		           	cardNumber = scanResult.cardNumber;
		           	cardCvv = scanResult.cvv;
		           	// Expiry fields are stored as plain decimal strings, so month 7 becomes "7"
		           	// with no leading zero.
		           	editor.putString("credit_card_ex_year", new Integer(scanResult.expiryYear).toString());
		          	editor.putString("credit_card_ex_month", new Integer(scanResult.expiryMonth).toString());
		          	editor.putString("credit_card_type", scanResult.getCardType().name);
		           	
		          	// commit writes synchronously, so loadCreditCard on the next line reads the
		          	// values just stored.
		          	editor.commit();
		            
		          	loadCreditCard();
		          	cardResult = scanResult;
		    		
		        	Log.i("credit_card_last_four", scanResult.getLastFourDigitsOfCardNumber());
		        	Log.i("credit_card_ex_year", new Integer(scanResult.expiryYear).toString());
		        	Log.i("credit_card_ex_month", new Integer(scanResult.expiryMonth).toString());
		        	Log.i("credit_card_type", scanResult.getCardType().name);
		        	
		        }
			} 
			
			// Only a validated scan marks the card as added, shows the redacted number and hides
			// the optional hint under the payment row.
			if (validation) {
				isCardADD = RegisterActivity.CARDINFO.ADD;
				cardNumberText.setText(scanResult.getRedactedCardNumber());
				
				optionalText.setVisibility(View.GONE);
			}
			
		} else	if (requestCode == VERTIFY_MOBILE) {
			// The verification screen reports success through the literal "SUCESS" in its "result"
			// extra. A cancelled screen gives null data and changes nothing.
			if (data != null && data.getStringExtra("result").equals("SUCESS")) {
				isMobileConfirmed = RegisterActivity.MOBILECONFIRM.CONFIRMED;
				verti_code = data.getStringExtra("vertify_code");
				
				((LinearLayout) findViewById(R.id.payment)).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.mobile_vertify)).setVisibility(View.VISIBLE);
				
				((ImageButton) findViewById(R.id.contrySelectBtn)).setEnabled(false);
				
				((Button) findViewById(R.id.bottomBtn)).setText(R.string.register_done);
				
				// After confirmation the number can no longer be edited, so it stays matched to
				// the verification code in verti_code.
				EditText mobile = (EditText) findViewById(R.id.mobile);
				mobile.setFocusable(false);
				mobile.setClickable(false);
			} else {
				Log.i("Select country code", "no change");
			}
		} else if (requestCode == SELECT_COUNTRY_CODE) {
			TextView t = (TextView) findViewById(R.id.contryCode);
			// The picked code replaces the shown one only when the picker returns "SUCESS".
			// Otherwise the previous code stays.
			if (data != null && data.getStringExtra("result").equals("SUCESS")) {
				t.setText(data.getStringExtra("code"));
			} else {
				Log.i("Select country code", "no change");
			}
		
		}
	}

	public void onClickField(View v) {

		// A tap anywhere on a field's row moves focus to that row's EditText and opens the
		// keyboard. Ids not listed here are ignored.
		switch (v.getId()) {
		case R.id.mobile_field:
			EditText mobile = (EditText) findViewById(R.id.mobile);
			mobile.requestFocus();
			showSoftKeyboard(mobile);
			break;
		case R.id.email_field:
			EditText email = (EditText) findViewById(R.id.email);
			email.requestFocus();
			showSoftKeyboard(email);
			break;
		case R.id.name_field:
			EditText emailET = (EditText) findViewById(R.id.name);
			emailET.requestFocus();
			showSoftKeyboard(emailET);
			break;
		case R.id.password_field:
			EditText pass = (EditText) findViewById(R.id.password);
			pass.requestFocus();
			showSoftKeyboard(pass);
			break;
		}
	}
	
	/*
	 * Networking - Start
	 */ 
	private void requestCardAdd(CreditCard result) {
		
    	RequestParams params = new RequestParams();
    	   

		// The full number and CVV go to the server together with the expiry year and month as
		// numbers, tagged with type "creditcard".
		params.put("card_number", result.cardNumber);
		params.put("card_cvv", result.cvv);
		params.put("type", "creditcard");
		params.put("card_expire_year", result.expiryYear);
		params.put("card_expire_month", result.expiryMonth);

		JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
			
				// Success leaves the activity open until the user taps OK. Only then does confirm
				// return "SUCESS" to the caller.
				AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_LOGO_OK, 
						getResources().getString(R.string.card_add_suc), "OK", true) {
					@Override
					public void confrim() {
						Bundle b = new Bundle();
			        	b.putString("result","SUCESS");

						// The extras are added to the Intent that started this activity, and that
						// same Intent is handed back as the result.
						Intent i = getIntent();
						i.putExtras(b);
						setResult(Activity.RESULT_OK,i);
					
						finish();
						overridePendingTransition(R.anim.activity_there, R.anim.activity_push_out_down);
						
					}
				};
				
				showAlertDialog(mContext, handler);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				
				// A failure only shows the card_add_fail dialog. The activity stays open and no
				// result is set.
				AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK, 
						getResources().getString(R.string.card_add_fail), "OK", true);
				
				showAlertDialog(mContext, handler);

			}

		};

		// The request is sent to the users/add_payment endpoint. The response goes to one of the
		// two handler methods above.
		EasiwayRestUsage.getInstance().post(this, "users/add_payment", params,
				handler, false);

	}

	/*
	 * Networking - End
	 */ 
	
	private void loadCreditCard() {

		SharedPreferences pref = SharePreferencesUsage.getInstance().getSharedPreferences();
		
		String credit_card_number = pref.getString("credit_card_number", null);
		String credit_card_last_four = pref.getString("credit_card_last_four", null);
		String credit_card_cvv = pref.getString("credit_card_cvv", null);
		String credit_card_ex_year = pref.getString("credit_card_ex_year", null);
		String credit_card_ex_month = pref.getString("credit_card_ex_month", null);
		String credit_card_type = pref.getString("credit_card_type", null);
		

		// A single missing key is enough to treat the card as absent. For example, a stored
		// last-four with no stored number leaves isCard false.
		if (credit_card_number == null 
				|| credit_card_last_four == null 
				|| credit_card_cvv == null
				|| credit_card_ex_year == null
				|| credit_card_ex_month == null
				|| credit_card_type == null) {
			isCard = false;
		} else {
			isCard = true;
			
                // A fresh table is built on every full read, so an earlier card's values are never
                // mixed with the new ones.
                card = new Hashtable();
				card.put("credit_card_number", credit_card_number);
				card.put("credit_card_last_four", credit_card_last_four);
				card.put("credit_card_cvv", credit_card_cvv);
				card.put("credit_card_ex_year",credit_card_ex_year);
				card.put("credit_card_ex_month", credit_card_ex_month);
				card.put("credit_card_type", credit_card_type);
			
            
		}
	}
	
}
