/*
 * Shows the customer's saved payment card and lets them scan a new one with card.io. onCreate
 * rebuilds the card from four SharedPreferences keys via loadCreditCard, which sets isCard and the
 * card table, and isCard then picks between the show-card state and an empty clickable field. A
 * scan returns through onActivityResult, where addCardData stores the last four digits, expiry and
 * type, reloads them and posts the card with requestCardAdd before the screen refreshes. The
 * navbar right button toggles addpaymentmode between SHOW and EDIT, switching the card field's
 * clickability and edit icon.
 */
package com.prisania.easiway.android.CustomerApp.View;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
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

public class AddPaymentActivityCustomer extends CommonActivity {

	private String TAG = "AddPaymentActivityCustomer";
	/**
	 * True only when all four card keys are present in SharedPreferences; set by loadCreditCard
	 * and read by onCreate, setNavbar and onActivityResult.
	 */
	public boolean isCard = false;
	/**
	 * Keyed by the same names as the SharedPreferences entries; null until loadCreditCard finds a
	 * complete card.
	 */
	private Hashtable card = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		userType = USER_TYPE.CLIENT;
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.customer_addpayment_activity);
		// setNavbar reads isCard while it is still false, because loadCreditCard runs afterwards. If
		// a card exists, showModeCardIsFieldSetting shows the right text button later.
		setNavbar();
		
		// Starts in SHOW, so the first right-button press switches to EDIT.
		addpaymentmode = ADDPAYMENTMODE.SHOW;
		
		loadCreditCard();

		// With a stored card the number line reads type, a space, then the last four, e.g. type
		// "Visa" and last four "1234" give "Visa 1234", and the field is locked; without one the
		// field is left clickable so a card can be added.
		if(isCard){
			TextView card_title = (TextView)findViewById(R.id.card_title);
			TextView card_num = (TextView)findViewById(R.id.card);
			card_title.setText(getResources().getString(R.string.addpayment_register_card));
			
			card_num.setText(card.get("credit_card_type").toString()+ " "+card.get("credit_card_last_four").toString());
			showModeCardIsFieldSetting();//set card field
		}
		else
		{
			noCardFieldSetting();
		}
	}
	/**
	 * SHOW keeps the card field locked with the edit icon hidden; EDIT makes it clickable and
	 * shows the icon.
	 */
	protected enum ADDPAYMENTMODE{
		SHOW, EDIT
	};

	protected ADDPAYMENTMODE addpaymentmode;
	
	
	@Override
	public void onNavBarLeftBtnPressed(View v) {
		// Both back paths pass an intent with FLAG_ACTIVITY_CLEAR_TOP to goToMenu, play the
		// leftward transition and close this screen.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		goToMenu(this, intent);
		
		toLeft();
		finish();
	}
	/**
	 * Overrides the default back behaviour so it matches the navbar back button.
	 */
	@Override 
	public void onBackPressed(){
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		goToMenu(this, intent);
		
		toLeft();
		finish();
	}
	
	public
	void setNavbar()
	{
		// The right text button is visible only when isCard is true, and its label is reset to the
		// edit text here even if EDIT mode had changed it to cancel.
		super.setNavBar();

		setNavTitle(R.string.addpayment_navbar_text);
		
		displayNavImgBtnLeft(CommonActivity.DISPLAY.SHOW);
		displayNavImgBtnRight(CommonActivity.DISPLAY.HIDE);
		displayNavTextBtnLeft(CommonActivity.DISPLAY.HIDE);
		if(isCard){
			displayNavTextBtnRight(CommonActivity.DISPLAY.SHOW);
		}
		else{
			displayNavTextBtnRight(CommonActivity.DISPLAY.HIDE);
		}
		
		setNavBarTextBtnRight(R.string.profile_navbar_text_edit);
		setNavBarImgBtnLeft(R.drawable.nav_back_btn);
	}
	
	/**
	 * SHOW to EDIT unlocks the field and relabels the button as cancel; EDIT to SHOW relocks it
	 * and restores the edit label.
	 */
	public void onNavBarRightBtnPressed(View v) {
		
		if (addpaymentmode == ADDPAYMENTMODE.SHOW) {
			addpaymentmode = ADDPAYMENTMODE.EDIT;
			editModelFieldSetting();
			setNavBarTextBtnRight(R.string.profile_cancel);
		} else {
			addpaymentmode = ADDPAYMENTMODE.SHOW;
			showModeFieldSetting();
			setNavBarTextBtnRight(R.string.profile_navbar_text_edit);
		}
	}
	
	public void onClickBottomBtn(View v) {
		
	}
	
	public void onClickScanBtn(View v){

		goToCardScan(this);
	}
	
	/**
	 * card.io must capture expiry and CVV but not a postal code; the result arrives in
	 * onActivityResult under the ADD_CARD request code.
	 */
	public void onClickAddPayment(View v){
		Intent scanIntent = new Intent(this, CardIOActivity.class);

        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);

        startActivityForResult(scanIntent, ADD_CARD);
	}
	
	/**
	 * EDIT state: the field becomes clickable and the edit icon visible.
	 */
	private
	void editModelFieldSetting() {
		LinearLayout card_field = (LinearLayout)findViewById(R.id.card_field);
		card_field.setClickable(true);
		ImageView card_edit = (ImageView)findViewById(R.id.card_edit);
		card_edit.setVisibility(View.VISIBLE);
	}
	/**
	 * Without a card only clickability is set; the edit icon keeps whatever visibility the layout
	 * gives it.
	 */
	private
	void noCardFieldSetting(){
		LinearLayout card_field = (LinearLayout)findViewById(R.id.card_field);
		card_field.setClickable(true);
	}
	
	/**
	 * If any of the four keys is missing, isCard becomes false and card keeps its previous value;
	 * otherwise a fresh table is built. For example, a stored last four and type with no expiry
	 * month leaves isCard false.
	 */
	private
	void loadCreditCard(){
		SharedPreferences pref = SharePreferencesUsage.getInstance().getSharedPreferences();
		String credit_card_last_four = pref.getString("credit_card_last_four", null);
		String credit_card_ex_year = pref.getString("credit_card_ex_year", null);
		String credit_card_ex_month = pref.getString("credit_card_ex_month", null);
		String credit_card_type = pref.getString("credit_card_type", null);
		
		if(credit_card_last_four==null||credit_card_ex_year==null||credit_card_ex_month==null||credit_card_type==null)
		{
			isCard=false;
		}
		else
		{
			isCard=true;
			card = new Hashtable<String, String>();
	        card.put("credit_card_last_four",credit_card_last_four);
	        card.put("credit_card_ex_year",credit_card_ex_year);
	        card.put("credit_card_ex_month",credit_card_ex_month);
	        card.put("credit_card_type",credit_card_type);
		}
	}
	
	private
	void showModeFieldSetting() {
		LinearLayout card_field = (LinearLayout)findViewById(R.id.card_field);
		card_field.setClickable(false);
		ImageView card_edit = (ImageView)findViewById(R.id.card_edit);
		card_edit.setVisibility(View.GONE);
	}
	
	/**
	 * Called only from onCreate; onActivityResult reaches the same state by calling setNavbar and
	 * then showModeFieldSetting.
	 */
	private
	void showModeCardIsFieldSetting() {
		LinearLayout card_field = (LinearLayout)findViewById(R.id.card_field);
		card_field.setClickable(false);
		ImageView card_edit = (ImageView)findViewById(R.id.card_edit);
		card_edit.setVisibility(View.GONE);
		displayNavTextBtnRight(CommonActivity.DISPLAY.SHOW);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a scan with a valid expiry and a captured CVV is used; a cancelled scan, with no
        // data or no scan extra, changes nothing.
        if (requestCode == ADD_CARD) {
            Button button = (Button)findViewById(R.id.creditCard);
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                if (scanResult.isExpiryValid() && scanResult.cvv != null) {
                    addCardData(scanResult);
                    // isCard reflects the preferences that addCardData just reloaded, so the
                    // title, number line, navbar and field switch to the show-card state.
                    if(isCard){
                    	TextView card_title = (TextView)findViewById(R.id.card_title);
            			TextView card_num = (TextView)findViewById(R.id.card);
            			card_title.setText(getResources().getString(R.string.addpayment_register_card));
            			card_num.setText(card.get("credit_card_type").toString()+ " "+card.get("credit_card_last_four").toString());
            			
            			// setNavbar reads isCard, so the edit button shows.
            			setNavbar();
                    	showModeFieldSetting();
                    }
                }
            }
        }
    }
	
	/**
	 * Removes any stored full-number and CVV keys, then saves only the last four, the expiry year
	 * and month as decimal strings (month 7 becomes "7") and the card type name.
	 */
	private
	void addCardData(CreditCard result) {
		SharedPreferences.Editor editor = SharePreferencesUsage.getInstance().getEditor();
		editor.remove("credit_card_number");
		editor.putString("credit_card_last_four", result.getLastFourDigitsOfCardNumber());
		editor.remove("credit_card_cvv");
		editor.putString("credit_card_ex_year", Integer.toString(result.expiryYear));
		editor.putString("credit_card_ex_month", Integer.toString(result.expiryMonth));
		editor.putString("credit_card_type", result.getCardType().name);
		// commit finishes before loadCreditCard re-reads these values on the next line.
		editor.commit();
	    
	    loadCreditCard();
	    // The request is built from the full scan result, not from the reduced copy held in card.
	    requestCardAdd(result);

	    // the full card number and CVV are never written to the log
	    Log.i("credit_card_last_four", card.get("credit_card_last_four").toString());
	    Log.i("credit_card_ex_year", card.get("credit_card_ex_year").toString());
	    Log.i("credit_card_ex_month", card.get("credit_card_ex_month").toString());
	    Log.i("credit_card_type", card.get("credit_card_type").toString());
	}
	
	private
	void updateCard(CreditCard result){
		RequestParams params = new RequestParams();
	    params.put("card_number", result.cardNumber);
	    params.put("card_cvv", result.cvv);
	    params.put("type", "creditcard");
	    params.put("card_expire_year", result.expiryYear);
	    params.put("card_expire_month", result.expiryMonth);
	    JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){
	    	@Override
	    	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	    		/***Create dialog***/
	        	AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_LOGO_OK, getResources().getString(R.string.card_add_suc), "OK", true){
		    		/****
	    			 *OK button click 
	    			 * 1. close activity
	    			****/
	    			public void confrim(){
	    				Bundle b = new Bundle();
	    				b.putString("result", "SUCESS");
	    				
	                	Intent i = getIntent();
	                	i.putExtras(b);
	                	setResult(RESULT_OK, i);
	                	
	        			finish();
	        			overridePendingTransition(R.anim.activity_there, R.anim.activity_push_out_down);
	    			}
				};
				/***Show dialog***/
				showAlertDialog(mContext, handler);
	    	}
	    	
	    	@Override
	    	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	        	AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK, getResources().getString(R.string.card_add_fail), "OK", true);
				/***Show dialog***/
				showAlertDialog(mContext, handler);
	    	}
	    };	    
	    EasiwayRestUsage.getInstance().post(this,"users/add_payment", params, handler,false);
	}
	
	/**
	 * Posts the number, CVV, type "creditcard" and expiry to users/add_payment; either outcome
	 * only shows an OK dialog. addCardData has already saved the card locally, so a failed post
	 * still leaves it shown on screen.
	 */
	private
	void requestCardAdd(CreditCard result){
		RequestParams params = new RequestParams();
	    params.put("card_number", result.cardNumber);
	    params.put("card_cvv", result.cvv);
	    params.put("type", "creditcard");
	    params.put("card_expire_year", result.expiryYear);
	    params.put("card_expire_month", result.expiryMonth);
	    JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){
	    	@Override
	    	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	    		
	    		AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_LOGO_OK, getResources().getString(R.string.card_add_suc), "OK", true);
					/***Show dialog***/
					showAlertDialog(mContext, handler);
	    	}
	    	
	    	@Override
	    	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	        	AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK, getResources().getString(R.string.card_add_fail), "OK", true);
				/***Show dialog***/
				showAlertDialog(mContext, handler);
	    	}
	    };	    
	    EasiwayRestUsage.getInstance().post(this,"users/add_payment", params, handler,false);
	}

}
