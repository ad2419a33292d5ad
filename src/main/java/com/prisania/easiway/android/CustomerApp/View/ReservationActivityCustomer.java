/*
 * Runs the customer's trip booking screen. The user picks a date and time, a pickup and a
 * destination in child activities started for a result, and may also pick a van company, a
 * passenger count, the visa toggle and a payment method. Each result updates the views and a
 * per-field ITEMSELECT flag, then validationCheck decides whether to ask for a fare estimate and
 * whether to brighten the bottom button. Pressing that button posts the trip, and the reply
 * becomes a ScheduleCustomerEntity. On the user's OK, requestPay posts a payment for that trip's
 * id. Failed or cancelled payments open a retry menu that can also cancel the trip, and a card is
 * scanned with CardIOActivity, registered on the server and summarized in SharedPreferences.
 */
package com.prisania.easiway.android.CustomerApp.View;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.UIs.TimeManager;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler.ALERT_TPYE;
import com.prisania.easiway.android.CommonAPI.Utils.SharePreferencesUsage;
import com.prisania.easiway.android.CustomerApp.EntityAdapter.ScheduleCustomerEntity;
import com.prisania.easiway.android.CustomerApp.Utils.AlertDialogPaymentBottomBtnStackHandler;
import com.prisania.easiway.android.R;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservationActivityCustomer extends CommonActivity {

	public static final int TRIPPAYMENTL_ALIPAY = 2;
	public static final int TRIPPAYMENTL_CASH = 0;
	public static final int TRIPPAYMENTL_CREDITCARD = 1;

	private String TAG = "reservation";
	
	private RESERVATIONMODE isActive = RESERVATIONMODE.INITIAL; 
	/**
	 * Each flag becomes OK when its picker returns a success result. setNavbar resets all five to
	 * NOTOK, and validationCheck reads the date, pickup and destination flags.
	 */
	public  ITEMSELECT      isDATESELECT;
	public  ITEMSELECT      isPICKUPLOCATIONSELECT;
	public  ITEMSELECT      isDESTINATIONSELECT;
	public  ITEMSELECT      isVANCOMPANY;
	public  ITEMSELECT      isFARE;
	/**
	 * isCard is true only when loadCreditCard finds all four card summary keys; card then holds
	 * those four strings under the same key names.
	 */
	public  boolean 		isCard = false;
	private Hashtable 		card =  null;
	
	/**
	 * Set when credit card or cash is chosen from the retry menu. It decides whether a cancelled
	 * scan or a failed card add reopens that menu, and whether addCardData offers to pay at once.
	 */
	private boolean isPayreTry = false;
	
	public enum RESERVATIONMODE{
		INITIAL,
		ACTIVATE
	}
	
	public enum ITEMSELECT{
		OK,
		NOTOK
	}
	
	
	/**
	 * Filled by onActivityResult. The departure and destination tables each hold name, address,
	 * lat and lon strings, and each new pick replaces the whole table.
	 */
	private Date requestDate = null;
	private Hashtable requsetDeparture = null;
	private Hashtable requestDestination = null;
	/**
	 * Stays null until a fare estimate yields an amount; the bottom button cannot brighten while
	 * it is null.
	 */
	private String requestFare = null;
	private String requestVanCompany = null;
	/**
	 * Set to "CNY" only by the array form of the fare estimate reply, then sent with the
	 * reservation and the payment.
	 */
	private String currency = null;
	public	enum PAYMENT{
		CASH,
		ALIPAY,
		CREDITCARD,
		SELECT,
		UNIONPAY
	}
	
	/**
	 * Passenger count from 1 to 5, set by onClickMember and sent as member_count.
	 */
	private int member = 1;
	
	/**
	 * Set by paymentSelet, and to CREDITCARD directly when a card scan returns. requestReservation
	 * and requestPay map it to the "payment" and "type" parameters.
	 */
	private PAYMENT payment;
	/**
	 * Toggled by onClickVisa and sent as the visa parameter; it starts true.
	 */
	private boolean isVisa = true;
	/**
	 * True after a fare estimate succeeds. A new pickup or destination clears it, so
	 * validationCheck asks for a fresh estimate.
	 */
	private boolean isFareCal = false;
	
	Locale currentLocale;
	
	/**
	 * loadCreditCard must run before paymentSelet, because the CREDITCARD branch reads card; with
	 * no saved card the payment shows as SELECT instead of opening the scanner. The
	 * validationCheck inside paymentSelet runs while the ITEMSELECT flags are still null, so every
	 * comparison with OK is false and it only dims the bottom button. setNavbar then sets the
	 * flags to NOTOK.
	 */
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.customer_reservation_activity);
		currentLocale = this.getResources().getConfiguration().locale;
		
		loadCreditCard();
		
		if (isCard){
			paymentSelet(PAYMENT.CREDITCARD);
		}else{
			paymentSelet(PAYMENT.SELECT);
		}
		isVisa = true;
		
		setNavbar();
		deactivate();
	}
	
	//when view load, set navbar texts and visible btns
	private void setNavbar(){
		// The title shows the current date from TimeManager until the user picks one.
		TimeManager timeManager =  new TimeManager();
		//need to manage, initial is set to current date
		String dateStr =  timeManager.currentDateStr();               
		
		isDATESELECT = ITEMSELECT.NOTOK;
		isPICKUPLOCATIONSELECT = ITEMSELECT.NOTOK;
		isDESTINATIONSELECT = ITEMSELECT.NOTOK;
		isFARE = ITEMSELECT.NOTOK;
		isVANCOMPANY= ITEMSELECT.NOTOK;
		
		setNavTitle(dateStr);
		displayNavImgBtnLeft(DISPLAY.SHOW);
		displayNavImgBtnRight(DISPLAY.HIDE);
		displayNavTextBtnLeft(DISPLAY.HIDE);
		displayNavTextBtnRight(DISPLAY.HIDE);
		setNavBarImgBtnLeft(R.drawable.nav_btn_close);
	}
	
	/**
	 * requestReservation reads the departure, destination, date and fare fields, so those must
	 * already be filled when this runs.
	 */
	@Override
	public void onClickBottomBtn(View v){
		requestReservation();
	}
	
	public void activate(){
		bottomButtonActivate();
		isActive = RESERVATIONMODE.ACTIVATE;
	}

	public void deactivate(){
		bottomButtnDeactivate();
		isActive = RESERVATIONMODE.ACTIVATE;
	}
	
	public void onClickTime(View v){
		goToDateTimePick();
	}
	
	public void onClickDate(View v){
		goToLogin(mContext);
	}
	
	/**
	 * The picked value comes back in onActivityResult under PICKING_DATE_TIME.
	 */
	public void goToDateTimePick(){
		Intent intent = new Intent(mContext, ReservationDatePickingActivityCustomer.class);
		startActivityForResult(intent, PICKING_DATE_TIME);
		overridePendingTransition(R.anim.activity_pull_in_up, R.anim.activity_there);
	}
	
	/**
	 * The same location activity serves both pickers; the "mode" extra tells it which one, and the
	 * request code tells onActivityResult where the result belongs.
	 */
	public void onClickPickUp(View v){
		Intent intent = new Intent(mContext, ReservationLocationActivityCustomer.class);
		intent.putExtra("mode", "pickup_location");
	    startActivityForResult(intent, PICKING_PICKUP_LOCATION);
	    overridePendingTransition(R.anim.activity_pull_in_up, R.anim.activity_there);
		
	}
	
	public void onClickDestination(View v){
		Intent intent = new Intent(mContext, ReservationLocationActivityCustomer.class);
		intent.putExtra("mode", "destination");
	    startActivityForResult(intent, PICKING_DESTINATION);
	    overridePendingTransition(R.anim.activity_pull_in_up, R.anim.activity_there);
	}
	
	@Override
	public void onNavBarRightBtnPressed(View v){
		// The menu receives this class name under "from".
		Intent intent = new Intent();
		intent.putExtra("from", this.getClass().getName());
		goToMenu(this, intent);
	}
	
	@Override
	public void onNavBarLeftBtnPressed(View v){
		onBackPressed();
	}
	
	/**
	 * Returns to home with signin set to "auth" and closes this screen, both for the system back
	 * key and for the left nav button.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		i.putExtra("signin", "auth");
		goToHome(mContext, i);
		toDown();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    
	    if (requestCode == PICKING_DATE_TIME) {
	    	Log.i(TAG, "PICKING_DATE_TIME");
	    	// A picker counts as successful only when it returns data whose "result" extra is
	    	// exactly "SUCESS"; any other outcome just logs "no change".
	    	if (data!=null && data.getStringExtra("result").equals("SUCESS")) {
	    		
	    		isDATESELECT = ITEMSELECT.OK;
	    		
	    		LinearLayout datePicktitle = (LinearLayout)findViewById(R.id.dateTimeContainer);
	    		datePicktitle.setBackgroundColor(this.getResources().getColor(R.color.after_select));
	    		LinearLayout datePicktitleStroke = (LinearLayout)findViewById(R.id.dateTimeContainerStoke);
	    		datePicktitleStroke.setBackgroundColor(this.getResources().getColor(R.color.after_select_stoke));
	    		
	    		LinearLayout bf = (LinearLayout)findViewById(R.id.beforeTime);
	    		LinearLayout af = (LinearLayout)findViewById(R.id.afterTime);
	    		
	    		bf.setVisibility(View.GONE);
	    		af.setVisibility(View.VISIBLE);
	    		
	    		TextView july = (TextView)findViewById(R.id.july);
	    		TextView tuesday = (TextView)findViewById(R.id.tuesday);
	    		TextView clock = (TextView)findViewById(R.id.clock);
	    		TextView pm = (TextView)findViewById(R.id.pm);
		    	
		    	String pickedDate = data.getStringExtra("select_date");
		    	// The picker's string is read as wall-clock time at GMT+8. The four formatters
		    	// below use the same zone, so the labels show exactly what was picked whatever the
		    	// device zone is.
		    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd/HH:mm");
		    	formatter.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		    	
		    	Date utilDate = null;
				try {
					utilDate = formatter.parse(pickedDate);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
		    	
		    	Log.i("reservation date", utilDate.toString());
		    	
		    	SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd.");
		    	dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				
				SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE");
		    	weekdayFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		    	
		    	// Uses a 12-hour clock with the marker in its own view. For example, 18:05 shows
		    	// "06:05" plus the locale's PM marker.
		    	SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm");
		    	timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		    	
		    	SimpleDateFormat ampm = new SimpleDateFormat("a");
		    	ampm.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

	    		july.setText(dateFormat.format(utilDate));
	    		tuesday.setText(weekdayFormat.format(utilDate));
	    		clock.setText(timeFormat.format(utilDate));
	    		pm.setText(ampm.format(utilDate));
	    		
	    		// Kept as a Date; requestReservation later sends it through Date.toString, which
	    		// formats in the device's default zone.
	    		requestDate = utilDate;
	    		
	    		Log.i("reservation date", requestDate.toString());
	    		
	        } else {
	            Log.i("Select country code","no change");
	        }
	    }else if(requestCode == PICKING_PICKUP_LOCATION){
	    	Log.i(TAG, "PICKING_PICKUP_LOCATION");
	    	
	    	if (data!=null && data.getStringExtra("result").equals("SUCESS")) {
	    		
	    		// Replacing the table and clearing isFareCal makes validationCheck ask for a new
	    		// estimate once a destination is also set.
	    		requsetDeparture = new Hashtable();
	    		isFareCal = false;
	    		
	    		LinearLayout title = (LinearLayout)findViewById(R.id.pickupTitle);
	    		title.setBackgroundColor(this.getResources().getColor(R.color.after_select));
	    		LinearLayout titleStoke = (LinearLayout)findViewById(R.id.pickupTitleStoke);
	    		titleStoke.setBackgroundColor(this.getResources().getColor(R.color.after_select_stoke));
	    		
	    		isPICKUPLOCATIONSELECT = ITEMSELECT.OK;
	    		TextView departure = (TextView)findViewById(R.id.pickUpLocation);
	    		
	    		// Shows the place name in colour above its address.
	    		departure.setText(addressGenerate(data.getStringExtra("name"), data.getStringExtra("address")));
	    		
	    		requsetDeparture.put("name", data.getStringExtra("name"));
	    		requsetDeparture.put("address", data.getStringExtra("address"));
	    		requsetDeparture.put("lat", data.getStringExtra("lat"));
	    		requsetDeparture.put("lon", data.getStringExtra("lon"));
	    		
	        } else {
	            Log.i("Select country code","no change");
	        }
	    	
	    }else if(requestCode == PICKING_DESTINATION){
	    	Log.i(TAG, "PICKING_DESTINATION");
	    	
	    	if (data!=null && data.getStringExtra("result").equals("SUCESS")) {
	    		
	    		requestDestination = new Hashtable();
	    		isFareCal = false;
	    		
	    		LinearLayout title = (LinearLayout)findViewById(R.id.destinationTitle);
	    		title.setBackgroundColor(this.getResources().getColor(R.color.after_select));
	    		LinearLayout titleStroke = (LinearLayout)findViewById(R.id.destinationTitleStoke);
	    		titleStroke.setBackgroundColor(this.getResources().getColor(R.color.after_select_stoke));
	    		
	    		
	    		isDESTINATIONSELECT = ITEMSELECT.OK;
	    		
	    		TextView destination = (TextView)findViewById(R.id.destination);
	    		
	    		
	    		requestDestination.put("name", data.getStringExtra("name"));
	    		requestDestination.put("address", data.getStringExtra("address"));
	    		requestDestination.put("lat", data.getStringExtra("lat"));
	    		requestDestination.put("lon", data.getStringExtra("lon"));
	    		
	    		destination.setText(addressGenerate(data.getStringExtra("name"), data.getStringExtra("address")));
	    		
	        } else {
	            Log.i("Select country code","no change");
	        }
	    }else if(requestCode == PICKING_VANCAMPANY){
	    	Log.i(TAG, "PICKING_DESTINATION");
	    	
	    	if (data!=null && data.getStringExtra("result").equals("SUCESS")) {
	    		
	    		LinearLayout title = (LinearLayout)findViewById(R.id.vanCompanyTitle);
	    		title.setBackgroundColor(this.getResources().getColor(R.color.after_select));
	    		LinearLayout titleStoke = (LinearLayout)findViewById(R.id.vanCompanyTitleStoke);
	    		titleStoke.setBackgroundColor(this.getResources().getColor(R.color.after_select_stoke));
	    		
	    		isVANCOMPANY = ITEMSELECT.OK;
	    		
	    		TextView van = (TextView)findViewById(R.id.vanCompany);
	    		van.setText(data.getStringExtra("van_company"));
	    		
	    		// requestReservation sends it as van_company.
	    		requestVanCompany = data.getStringExtra("van_company");
	    		
	        } else {
	            Log.i("Select country code","no change");
	        }
	    }
	    
	    // REQUEST_CODE_PAYMENT comes back from the activity that requestPay starts for ALIPAY.
	    if (requestCode == REQUEST_CODE_PAYMENT) {
	    	if(resultCode == Activity.RESULT_OK){
	    		// The message is pay_result, followed by error_msg and extra_msg on new lines only
	    		// when each is non-empty. For example, "success" with two empty extras shows just
	    		// "success".
	    		String result = data.getExtras().getString("pay_result");
		        String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
		        String extraMsg = data.getExtras().getString("extra_msg");
		        
		        String str = result;
		        
		        if (errorMsg.length() != 0){
		        	str =  str + "\n" + errorMsg;
		        }
		        
		        if (extraMsg.length() != 0){
		        	str = str + "\n" + extraMsg;
		        }
		        
		        // The OK button opens the result screen with the schedule built from the trip
		        // reply and closes this screen.
		        AlertDialogHandler handler = new AlertDialogHandler(ALERT_TPYE.NOTITLE_LOGO_OK,str, "OK", true) {
					@Override
					public void confrim() {
						Intent intent = new Intent(mContext, ReservationResultActivityCustomer.class);
						// Any exception from putting the schedule into the intent is rethrown
						// unchecked, carrying its text.
						try{
							intent.putExtra("schedule", schedule);
						} catch (ArrayIndexOutOfBoundsException e) {
					        throw new RuntimeException(e.toString());
					    } catch (IndexOutOfBoundsException e){
					    	throw new RuntimeException(e.toString());
					    }catch(Exception e){
					    	throw new RuntimeException(e.toString());
					    }
						startActivity(intent);
						toRight();
						finish();
					}
				};
				showAlertDialog(mContext, handler); 
	    		
	    	}else if(resultCode == Activity.RESULT_CANCELED) {
	    		// Cancelling the payment activity reopens the retry menu.
	    		onClickPayment();
	    	}
	    }else if(requestCode == ADD_CARD){
	    	// Set to CREDITCARD before the outcome is known, whether or not a card was scanned.
	    	payment = PAYMENT.CREDITCARD;
	    	Button button = (Button) findViewById(R.id.creditCard);
	    	Log.i("test", "test3");
	    	if (data!=null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
	    		CreditCard result = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
			    // Only a scan with a valid expiry and a CVV goes to the server; any other scan is
			    // dropped here without changing the payment text.
			    if (result.isExpiryValid() && result.cvv != null) {
			    	requestCardAdd(result);
			    }
	    	}else{
	    		Log.i("test", "test1");
	    		// With no scan result, a pay retry reopens the retry menu; otherwise the payment
	    		// goes back to SELECT.
	    		if(isPayreTry){
	    			Log.i("test", "test2");
	    			onClickPayment();
	    		}else{
		    		Log.i("test", "test5");
	    			paymentSelet(PAYMENT.SELECT);
	    		}
	    	}
	    }
	    validationCheck();
	}
	
	/**
	 * Only the last four digits, expiry and card type are kept locally; the number and CVV keys
	 * are removed. The commit must come before loadCreditCard, which reloads card from
	 * SharedPreferences; the text below reads card.
	 */
	private void addCardData(CreditCard result){
		SharedPreferences.Editor editor =  SharePreferencesUsage.getInstance().getEditor();
		editor.remove("credit_card_number");
		editor.putString("credit_card_last_four",result.getLastFourDigitsOfCardNumber());
		editor.remove("credit_card_cvv");
		editor.putString("credit_card_ex_year",Integer.toString(result.expiryYear));
		editor.putString("credit_card_ex_month",Integer.toString(result.expiryMonth));
		editor.putString("credit_card_type",result.getCardType().name);
		editor.commit();
		
		loadCreditCard();
		
		TextView t = (TextView)findViewById(R.id.paymentText);
		t.setText(card.get("credit_card_type").toString()+" "+card.get("credit_card_last_four").toString());
		
		// In a pay retry, once the card is stored the user can pay now or cancel the trip.
		if (isPayreTry){
			AlertDialogHandler handler = new AlertDialogHandler(ALERT_TPYE.NOTITLE_OK_CANCEL, getResources().getString(R.string.process_pay), "OK", "Cancel", true, true) {
				@Override
				public void confrim() {
					requestPay();
				}

				@Override
				public void cancel() {
					requestCancelReservation();
				};
			};
			showAlertDialog(mContext, handler); 
		}
		
		Log.i("credit_card_last_four",card.get("credit_card_last_four").toString());
		Log.i("credit_card_ex_year",card.get("credit_card_ex_year").toString());
		Log.i("credit_card_ex_month",card.get("credit_card_ex_month").toString());
		Log.i("credit_card_type",card.get("credit_card_type").toString());
	}
	
	/**
	 * The card needs all four keys. If any is missing, isCard becomes false, but card keeps
	 * whatever it held before.
	 */
	private void loadCreditCard(){
		
		SharedPreferences pref = SharePreferencesUsage.getInstance().getSharedPreferences();
		
		String credit_card_last_four =  pref.getString("credit_card_last_four", null);
		String credit_card_ex_year =  pref.getString("credit_card_ex_year", null);
		String credit_card_ex_month =  pref.getString("credit_card_ex_month", null);
		String credit_card_type =  pref.getString("credit_card_type", null);
		
		if (credit_card_last_four!=null 
				&& credit_card_ex_year!=null && credit_card_ex_month!=null && credit_card_type!=null){
			isCard =  true;
			card = new Hashtable();
			
			card.put("credit_card_last_four",credit_card_last_four);
			card.put("credit_card_ex_year",credit_card_ex_year);
			card.put("credit_card_ex_month",credit_card_ex_month);
			card.put("credit_card_type",credit_card_type);
			
		}else{
			isCard = false;
		}
		
	}
	
	/**
	 * Turning visa off first shows a notice, and only its OK swaps the icon and clears the flag;
	 * turning it back on happens at once.
	 */
	public void onClickVisa(View v){
		final ImageView i = (ImageView)findViewById(R.id.visa);
		if (isVisa){
			AlertDialogHandler handler = new AlertDialogHandler(ALERT_TPYE.NOTITLE_LOGO_OK,getResources().getString(R.string.visa_alert), "OK", true) {
				@Override
				public void confrim() {
					i.setBackground(getResources().getDrawable(R.drawable.a_btn_visa));
					isVisa = false;
				}
			};
			showAlertDialog(mContext, handler); 
		}else{
			i.setBackground(getResources().getDrawable(R.drawable.a_btn_visa_select));
			isVisa = true;
		}
	}
	
	/**
	 * Offers ALIPAY, credit card and cash before a trip exists. Choosing one only changes the
	 * selection; nothing is charged here.
	 */
	public void onClickPayment(View v){
		AlertDialogPaymentBottomBtnStackHandler handler = new AlertDialogPaymentBottomBtnStackHandler(
				getResources().getString(R.string.reservation_alipay), 
				getResources().getString(R.string.reservation_credit_card), 
				getResources().getString(R.string.reservation_cash),
				getResources().getString(R.string.cancel),
				true, true, true, true) {
			@Override
			public void button1Click() {
				paymentSelet(PAYMENT.ALIPAY);
				
			}
			@Override
			public void button2Click() {
				paymentSelet(PAYMENT.CREDITCARD);
				
			}
			
			@Override
			public void button3Click() {
				paymentSelet(PAYMENT.CASH);
				
			}
		};
		showPaymentBtnStackCustomer(mContext, handler);
	}
	
	/**
	 * Retry menu shown after a trip exists, when a payment failed or was cancelled. Credit card
	 * and cash mark a pay retry, ALIPAY only changes the selection, and the fourth button cancels
	 * the trip on the server.
	 */
	private void onClickPayment(){
		AlertDialogPaymentBottomBtnStackHandler handler = new AlertDialogPaymentBottomBtnStackHandler(
				getResources().getString(R.string.reservation_alipay), 
				getResources().getString(R.string.reservation_credit_card), 
				getResources().getString(R.string.reservation_cash),
				getResources().getString(R.string.cancel),
				true, true, true, true) {
			@Override
			public void button1Click() {
				paymentSelet(PAYMENT.ALIPAY);
				
			}
			@Override
			public void button2Click() {
				isPayreTry = true;
				paymentSelet(PAYMENT.CREDITCARD);
			}
			
			@Override
			public void button3Click() {
				Log.i("click cash", "cash");
				
				isPayreTry = true;
				// Cash needs no further input, so the pay-or-cancel prompt follows straight away.
				// OK posts the payment and Cancel cancels the trip.
				paymentSelet(PAYMENT.CASH);
				AlertDialogHandler handler = new AlertDialogHandler(ALERT_TPYE.NOTITLE_OK_CANCEL, getResources().getString(R.string.process_pay), "OK", "Cancel", true, true) {
					@Override
					public void confrim() {
						requestPay();
					}

					@Override
					public void cancel() {
						requestCancelReservation();
					};
				};
				showAlertDialog(mContext, handler); 
			}
			
			@Override
			public void button4Click() {
				requestCancelReservation();
			}
		};
		showPaymentBtnStackCustomer(mContext, handler);
	}
	
	/**
	 * Sets payment, the icon and the label for the chosen method. CREDITCARD without a saved card
	 * does not set payment here; it opens the scanner, and the ADD_CARD result sets it instead.
	 * UNIONPAY matches no branch, so payment and the views stay as they were.
	 */
	private void paymentSelet(PAYMENT item){
		Log.i("payment selet", "perform");
		
		ImageView img = (ImageView)findViewById(R.id.paymentImage);
		TextView txt = (TextView)findViewById(R.id.paymentText);
		
		if (item == PAYMENT.CASH){
			payment = PAYMENT.CASH;
			img.setVisibility(View.VISIBLE);
			img.setBackground(getResources().getDrawable(R.drawable.a_driver_cash));
			txt.setText(R.string.reservation_cash);
			
		}else if(item == PAYMENT.ALIPAY){
			payment = PAYMENT.ALIPAY;
			img.setVisibility(View.VISIBLE);
			img.setBackground(getResources().getDrawable(R.drawable.a_icn_driver_alipay));
			txt.setText(R.string.reservation_alipay);
			
		
		}else if(item == PAYMENT.CREDITCARD){
			if (isCard){
				payment = PAYMENT.CREDITCARD;
				img.setVisibility(View.VISIBLE);
				img.setBackground(getResources().getDrawable(R.drawable.a_driver_creditcard));
				// Shows the card as its type followed by the last four digits.
				txt.setText(card.get("credit_card_type").toString()+" "+card.get("credit_card_last_four").toString());
			}else{
				Log.i("card start", "2");
				Intent scanIntent = new Intent(this, CardIOActivity.class);

			    // customize these values to suit your needs.
			    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
			    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
			    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);

			    startActivityForResult(scanIntent, ADD_CARD);
			}
			
		}else if(item == PAYMENT.SELECT){
			payment = PAYMENT.SELECT;
			img.setVisibility(View.GONE);
			txt.setText(R.string.selectPayment);
		}
		
		// Runs for every choice, so the bottom button follows the new payment at once.
		validationCheck();
	}
	
	/**
	 * Runs after every picker result, every payment change and every fare estimate. The fare
	 * request needs only pickup and destination. The auto-scroll needs date and pickup. The
	 * fare/van panel needs date, pickup and destination. The bright bottom button also needs a
	 * payment other than SELECT and a fare.
	 */
	private void validationCheck(){
		
		if (
				isPICKUPLOCATIONSELECT == ITEMSELECT.OK &&
				isDESTINATIONSELECT == ITEMSELECT.OK &&
				!isFareCal
				)
		{
			// requestFare clears isFareCal before posting, so calls made while a reply is pending
			// post again.
			requestFare();
		}
		
		if (
				isDATESELECT == ITEMSELECT.OK &&
				isPICKUPLOCATIONSELECT == ITEMSELECT.OK 
				)
		{
			// Both scrolls move the panel up toward the next field the user still has to fill.
			ScrollView s = (ScrollView)findViewById(R.id.scroll);
			s.scrollTo(0, s.getBottom());
		}
		
		if (
				isDATESELECT == ITEMSELECT.OK &&
				isPICKUPLOCATIONSELECT == ITEMSELECT.OK &&
				isDESTINATIONSELECT == ITEMSELECT.OK
				)
		{
			LinearLayout fareVan = (LinearLayout)findViewById(R.id.fareVanContainer);
			fareVan.setVisibility(View.VISIBLE);
			
			ScrollView s = (ScrollView)findViewById(R.id.scroll);
			s.scrollTo(0, s.getBottom());
		}
		
		// Brightens only with a real payment and a fare, then dims again as soon as either is
		// missing.
		if (
				isDATESELECT == ITEMSELECT.OK &&
				isPICKUPLOCATIONSELECT == ITEMSELECT.OK &&
				isDESTINATIONSELECT == ITEMSELECT.OK &&
				payment != PAYMENT.SELECT &&
				requestFare != null
			)// add here payment[cash, card and alipay]
		{
			bottomButtonActivateBright();
			
		}else{
			bottomButtnDeactivate();
			
		}
	}
	
	public void onClickVanCompany(View v){
		goToSearchVanCompany(mContext, PICKING_VANCAMPANY);
	}
	
	/**
	 * Builds the trip request from the picked places, the date, the fare, the currency, the visa
	 * flag and the passenger count.
	 */
	private void requestReservation(){
			
		RequestParams params = new RequestParams();
		
		params.put("from_latitude", requsetDeparture.get("lat").toString());
		params.put("from_longitude", requsetDeparture.get("lon").toString());
		params.put("to_latitude", requestDestination.get("lat").toString());
		params.put("to_longitude", requestDestination.get("lon").toString());
		params.put("from_address", requsetDeparture.get("address").toString());
		params.put("to_address", requestDestination.get("address").toString());
		params.put("booked_at", requestDate.toString());
		params.put("from_name", requsetDeparture.get("name").toString());
		params.put("to_name", requestDestination.get("name").toString());
		
		// requestFare must be an integer string here, such as "120"; Integer.valueOf throws on a
		// decimal like "12.5".
		params.put("fare", Integer.valueOf(requestFare));
		params.put("currency", currency);
		params.put("visa", Boolean.valueOf(isVisa));
		params.put("member_count", Integer.toString(member));
		
		// SELECT and UNIONPAY send no payment parameter.
		if (payment == PAYMENT.CASH){
			params.put("payment", "cash");
		}else if(payment == PAYMENT.ALIPAY){
			params.put("payment", "alipay");
		}else if(payment == PAYMENT.CREDITCARD){
			params.put("payment", "creditcard");
		}
		
		if (isVANCOMPANY == ITEMSELECT.OK){
			params.put("van_company", requestVanCompany);
		}
		

		JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response){
				Log.i("reserve","check");
				Log.i("response reserve", response.toString());
				
				// The server's trip object becomes the schedule, which the pay and cancel requests
				// need for their id.
				updateScheduleData(response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
				AlertDialogHandler handler =  new AlertDialogHandler(ALERT_TPYE.NOTITLE_OK, getResources().getString(R.string.fail_reservation), "OK", true);
				showAlertDialog(mContext, handler);
			}
		};
		
		boolean basicRequest = false;
		Log.i("params", params.toString());
		EasiwayRestUsage.getInstance().post(this, "trips", params, handler, basicRequest);
	}
	
	
	/**
	 * Gives the tapped number its selected image, resets the other four and sets member to match.
	 * For example, number3 gives member 3, and an id outside number1 to number5 changes nothing.
	 */
	public void onClickMember(View v){
		final ImageView num1 = (ImageView)findViewById(R.id.number1i);
		final ImageView num2 = (ImageView)findViewById(R.id.number2i);
		final ImageView num3 = (ImageView)findViewById(R.id.number3i);
		final ImageView num4 = (ImageView)findViewById(R.id.number4i);
		final ImageView num5 = (ImageView)findViewById(R.id.number5i);
		
		if(v.getId() == R.id.number1){
			num1.setBackground(getResources().getDrawable(R.drawable.a_btn_number1_select));
			num2.setBackground(getResources().getDrawable(R.drawable.a_btn_number2));
			num3.setBackground(getResources().getDrawable(R.drawable.a_btn_number3));
			num4.setBackground(getResources().getDrawable(R.drawable.a_btn_number4));
			num5.setBackground(getResources().getDrawable(R.drawable.a_btn_number5));
			
			member = 1;
		}else if(v.getId() == R.id.number2){
			num1.setBackground(getResources().getDrawable(R.drawable.a_btn_number1));
			num2.setBackground(getResources().getDrawable(R.drawable.a_btn_number2_select));
			num3.setBackground(getResources().getDrawable(R.drawable.a_btn_number3));
			num4.setBackground(getResources().getDrawable(R.drawable.a_btn_number4));
			num5.setBackground(getResources().getDrawable(R.drawable.a_btn_number5));
			
			member = 2;
		}else if(v.getId() == R.id.number3){
			num1.setBackground(getResources().getDrawable(R.drawable.a_btn_number1));
			num2.setBackground(getResources().getDrawable(R.drawable.a_btn_number2));
			num3.setBackground(getResources().getDrawable(R.drawable.a_btn_number3_select));
			num4.setBackground(getResources().getDrawable(R.drawable.a_btn_number4));
			num5.setBackground(getResources().getDrawable(R.drawable.a_btn_number5));
			
			member = 3;
		}else if(v.getId() == R.id.number4){
			num1.setBackground(getResources().getDrawable(R.drawable.a_btn_number1));
			num2.setBackground(getResources().getDrawable(R.drawable.a_btn_number2));
			num3.setBackground(getResources().getDrawable(R.drawable.a_btn_number3));
			num4.setBackground(getResources().getDrawable(R.drawable.a_btn_number4_select));
			num5.setBackground(getResources().getDrawable(R.drawable.a_btn_number5));
			
			member = 4;
		}else if(v.getId() == R.id.number5){
			num1.setBackground(getResources().getDrawable(R.drawable.a_btn_number1));
			num2.setBackground(getResources().getDrawable(R.drawable.a_btn_number2));
			num3.setBackground(getResources().getDrawable(R.drawable.a_btn_number3));
			num4.setBackground(getResources().getDrawable(R.drawable.a_btn_number4));
			num5.setBackground(getResources().getDrawable(R.drawable.a_btn_number5_select));
			
			member = 5;
		}
	}
	
	public void onClickInfo(View v){
		AlertDialogHandler handler =  new AlertDialogHandler(ALERT_TPYE.NOTITLE_LOGO_OK, getResources().getString(R.string.info_for_customer_number), "OK",true );
		showAlertDialog(mContext, handler);
	}
	
	/**
	 * Set only by updateScheduleData. requestPay, requestCancelReservation and the result screen
	 * all read it, so none of them can work before a trip was created.
	 */
	protected ScheduleCustomerEntity schedule;
	
	/**
	 * Copies each field only when checkResponse accepts it. Timestamps are parsed as UTC in the
	 * form yyyy-MM-dd'T'HH:mm:ss.SSS'Z', and pay_amount is read as a string and parsed as a float.
	 * A JSONException or ParseException stops the copy and also skips the pay prompt, because that
	 * prompt sits inside the same try.
	 */
	private void updateScheduleData(JSONObject row){
		Log.i("sch data",row.toString());
		schedule = new ScheduleCustomerEntity();
		
		try {
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			
			if (checkResponse(row, "from_latitude")){
				schedule.setFrom_latitude(row.getDouble("from_latitude"));
			}
			if (checkResponse(row, "from_longitude")){
				schedule.setFrom_longitude(row.getDouble("from_longitude"));
			}
			if (checkResponse(row, "from_address")){
				schedule.setFrom_address(row.getString("from_address"));
			}
			if (checkResponse(row, "to_latitude")){
				schedule.setTo_latitude(row.getDouble("to_latitude"));
			}
			if (checkResponse(row, "to_longitude")){
				schedule.setTo_longitude(row.getDouble("to_longitude"));
			}
			if (checkResponse(row, "to_address")){
				schedule.setTo_address(row.getString("to_address"));
			}
			if (checkResponse(row, "id")){
				schedule.setId(row.getLong("id"));
			}
			if (checkResponse(row, "booked_at")){
				schedule.setBooked_at(dateFormat.parse(row.getString("booked_at")));
			}
			if (checkResponse(row, "from_name")){
				schedule.setFrom_name(row.getString("from_name"));
			}
			if (checkResponse(row, "to_name")){
				schedule.setTo_name(row.getString("to_name"));
			}
			if (checkResponse(row, "started_at")){
				schedule.setStarted_at(dateFormat.parse(row.getString("started_at")));
			}
			if (checkResponse(row, "finished_at")){
				schedule.setFinished_at(dateFormat.parse(row.getString("finished_at")));
			}
			if (checkResponse(row, "payment_method")){
				schedule.setPayment_method(row.getString("payment_method"));
			}
			if (checkResponse(row, "pay_amount")){
				schedule.setPay_amount(Float.parseFloat(row.getString("pay_amount")));
			}
			if (checkResponse(row, "read")){
				schedule.setRead(row.getBoolean("read"));
			}
			if (checkResponse(row, "status")){
				schedule.setStatus(row.getInt("status"));
			}
			if (checkResponse(row, "user_id")){
				schedule.setUser_id(row.getInt("user_id"));
			}
			if (checkResponse(row, "Driver")){
				schedule.setDriver(row.getJSONObject("Driver"));
			}
			
			// The prompt has only an OK button, so the first payment attempt starts as soon as the
			// user dismisses it.
			AlertDialogHandler handler = new AlertDialogHandler(ALERT_TPYE.NOTITLE_LOGO_OK, getResources().getString(R.string.process_pay), "OK", true) {
				@Override
				public void confrim() {
					requestPay();
				}
			};
			showAlertDialog(mContext, handler); 
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Used both as the request code when starting the payment activity and as the check in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_PAYMENT = 18;
	private static final String CHANNEL_WECHAT = "wx";
	/**
	 * Sent as the payment type for ALIPAY in requestPay.
	 */
	private static final String CHANNEL_ALIPAY = "alipay";
	private static final String CHANNEL_BFB = "bfb";
	private static final String CHANNEL_JDPAY_WAP = "jdpay_wap";
	private static final String CHANNEL_UPMP = "upmp";
	
	/**
	 * Posts type, currency and amount to trips/{id}/pay for the current schedule; SELECT and
	 * UNIONPAY send no parameters. On success, ALIPAY hands the charge to a payment activity and
	 * waits for REQUEST_CODE_PAYMENT, while the other methods go straight to the result screen. On
	 * failure, OK opens the retry menu and Cancel cancels the trip.
	 */
	private void requestPay(){
		RequestParams params = new RequestParams();
		
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response){
				Log.i("pay suc", response.toString());
				
				if (payment == PAYMENT.ALIPAY){
					String charge  = null;
					try {
						// If raw_response is missing, charge stays null and is still passed to the
						// payment activity.
						charge = response.getString("raw_response");
						Log.d("charge", charge);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					Intent intent = new Intent();
			        String packageName = getPackageName();
			        // The payment activity is named relative to this app's own package, so it must
			        // be declared in this app.
			        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
			        intent.setComponent(componentName);
			        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
			        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
				}else{
					
					AlertDialogHandler handler = new AlertDialogHandler(ALERT_TPYE.NOTITLE_LOGO_OK,getResources().getString(R.string.suc_pay), "OK", true) {
						@Override
						public void confrim() {
							Intent intent = new Intent(mContext, ReservationResultActivityCustomer.class);
							try{
								intent.putExtra("schedule", schedule);
							} catch (ArrayIndexOutOfBoundsException e) {
						        throw new RuntimeException(e.toString());
						    } catch (IndexOutOfBoundsException e){
						    	throw new RuntimeException(e.toString());
						    }catch(Exception e){
						    	throw new RuntimeException(e.toString());
						    }
							startActivity(intent);
							toRight();
							finish();
						}
					};
					showAlertDialog(mContext, handler); 
					
				}
				
			}
		
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
				Log.i("pay fail", String.valueOf(errorResponse));
				
				AlertDialogHandler handler = new AlertDialogHandler(ALERT_TPYE.NOTITLE_OK_CANCEL, getResources().getString(R.string.fail_pay), "OK", "Cancel", true, true) {
					@Override
					public void confrim() {
						onClickPayment();
					}
					@Override
					public void cancel(){
						requestCancelReservation();
					}
				};
				showAlertDialog(mContext, handler); 
				
			}
			
		};
		
		
		boolean basicRequest = false;
		
		if(payment == PAYMENT.CASH){
			params.put("type", "cash");
			params.put("currency", currency);
			params.put("amount", Integer.valueOf(requestFare));
		}else if(payment == PAYMENT.ALIPAY){
			params.put("currency", currency);
			params.put("type", CHANNEL_ALIPAY);
			params.put("amount", Integer.valueOf(requestFare));
			
		}else if (payment == PAYMENT.CREDITCARD){
			
			params.put("currency", currency);
			params.put("type", "creditcard");
			params.put("amount", Integer.valueOf(requestFare));
		}
		
		Log.i("params", params.toString());
		EasiwayRestUsage.getInstance().post(this, "trips/"+schedule.getId()+"/pay", params, handler, basicRequest);
	}
	
	
	/**
	 * Posts to trips/{id}/cancel for the current schedule. On success it leaves for the schedule
	 * screen and closes this one; a failure is shown and the user stays here.
	 */
	private void requestCancelReservation(){
		RequestParams params = new RequestParams();
		
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response){
				
				goToSchedule(mContext);
				toDown();
				finish();
			}
		
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
				AlertDialogHandler handler = new AlertDialogHandler(ALERT_TPYE.NOTITLE_OK, getResources().getString(R.string.fail_cancel_trip), "OK", true);
				showAlertDialog(mContext, handler);
			}
		};
		boolean basicRequest = false;
		
		EasiwayRestUsage.getInstance().post(this, "trips/"+schedule.getId()+"/cancel", params, handler, basicRequest);
		
	}
	
	/**
	 * Holds a channel and an amount; PaymentTask serializes it with Gson.
	 */
	class PaymentRequest {
		public PaymentRequest(String channel, int amount) {
            this.channel = channel;
            this.amount = amount;
        }
        String channel;
        int amount;

    }
	/**
	 * onPostExecute starts the same payment activity as requestPay's ALIPAY branch, passing the
	 * string that doInBackground returned as the charge.
	 */
	class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected String doInBackground(PaymentRequest... pr) {
			PaymentRequest pingppPret = pr[0];
            String data = null;
            Gson gson = new Gson();
            final String json = gson.toJson(pingppPret);
            return data;
		}
		
		@Override
		protected void onPostExecute(String data) {
			Log.d("charge", data);
            Intent intent = new Intent();
            String packageName = getPackageName();
            ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
            intent.setComponent(componentName);
            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
            startActivityForResult(intent, REQUEST_CODE_PAYMENT);
			
		}
	}
	
	/**
	 * isFareCal is cleared before the post and set again only by a success handler. Once it is
	 * true, validationCheck stops asking for a new estimate until a new pickup or destination is
	 * picked.
	 */
	private void requestFare(){
		// Handles two reply shapes: an object with a "fare" field, or an array of rows with
		// currency and amount. The object form sets only requestFare; it leaves currency unset and
		// does not call validationCheck.
		JsonHttpResponseHandler handler =  new  JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response){
				
				isFareCal = true;
				
				Log.i("fare res",response.toString());
				
				try {
					if (checkResponse(response,"fare")){
						requestFare = response.getString("fare");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				ScrollView s = (ScrollView)findViewById(R.id.scroll);
				s.scrollTo(0, s.getBottom());
			
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response){
				super.onSuccess(statusCode, headers, response);
				Log.i("fare res",response.toString());
				
				String cny = null;
				
				isFareCal = true;
				
				// For example, rows USD "18" and CNY "120" give requestFare "120" and the label "¥
				// 120". A row without a currency is skipped by the per-row catch, and with no CNY
				// row the fare stays null and the label reads "calculating".
				if (response.length()>0){
					for(int i = 0; i < response.length(); i++){
						try{
						JSONObject row = response.getJSONObject(i);
						String rowCurrency = null;
						String amt = null;
						
						if (checkResponse(row,"currency")){
							rowCurrency = row.getString("currency");
						}
						if (checkResponse(row,"amount")){
							amt = row.getString("amount");
						}
						
						if (rowCurrency.equals("USD")){
						}
						
						if (rowCurrency.equals("CNY")){
							cny = amt;
						}
						}catch(Exception e){
							e.printStackTrace();
						}
						
					}
					
					requestFare = cny;
					currency = "CNY";
					
					isFARE = ITEMSELECT.OK;
					
					TextView t = (TextView)findViewById(R.id.fare);
					if (requestFare == null){
						t.setText("calculating");
					}else{
						t.setText("¥ "+requestFare);
					}
					// isFareCal is already true here, so this call does not start another
					// estimate.
					validationCheck();
					
					ScrollView s = (ScrollView)findViewById(R.id.scroll);
					s.scrollTo(0, s.getBottom());
				}else{
					// An empty array shows an error but leaves isFareCal true, so no new estimate
					// is requested until a place is picked again.
					AlertDialogHandler handler =  new AlertDialogHandler(ALERT_TPYE.NOTITLE_OK, getResources().getString(R.string.fail_data_load), "OK", true);
					showAlertDialog(mContext, handler);
				}
			}
			
			 @Override
			 public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
				
				 AlertDialogHandler handler =  new AlertDialogHandler(ALERT_TPYE.NOTITLE_OK, getResources().getString(R.string.fail_data_load), "OK", true);
				showAlertDialog(mContext, handler);
			 }
		};
		boolean basicRequest = false;
		
		RequestParams params =  new RequestParams();
		
		params.put("from_latitude", requsetDeparture.get("lat").toString());
		params.put("from_longitude", requsetDeparture.get("lon").toString());
		params.put("to_latitude", requestDestination.get("lat").toString());
		params.put("to_longitude", requestDestination.get("lon").toString());
		
		// Cleared before the post; only a success handler sets it back to true.
		isFareCal = false;
		
		EasiwayRestUsage.getInstance().post(this, "payments/estimate", params, handler, basicRequest);
	}
	
	/**
	 * Builds "name\naddress" and colours only the name, from index 0 up to its length. For
	 * example, the name "Hub" colours characters 0 to 3, and the address stays plain on the next
	 * line.
	 */
	private Spannable addressGenerate(String name, String address){
		int length = name.length();
		String s = name + "\n"+ address;
		Spannable wordtoSpan = new SpannableString(s);       
		wordtoSpan.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.bottom_btn_background)), 
				0, 
				length, 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return wordtoSpan;
	}
	
	/**
	 * Card number and CVV go to the server. Only after success and the user's OK is the local
	 * summary stored. A failure reopens the retry menu in a pay retry, else clears the payment.
	 */
	private void requestCardAdd(final CreditCard result){
		RequestParams params = new RequestParams();
		// The raw number and CVV go only to the server in this request; the expiry month and year
		// are sent as ints.
		params.put("card_number",result.cardNumber);
		params.put("card_cvv",result.cvv);
		params.put("type","creditcard");
		params.put("card_expire_year",result.expiryYear);
		params.put("card_expire_month", result.expiryMonth);
		
		JsonHttpResponseHandler handler =  new JsonHttpResponseHandler() {
			
			 @Override
			 public void onSuccess(int statusCode, Header[] headers, JSONObject response){
				 AlertDialogHandler handler = new AlertDialogHandler(ALERT_TPYE.NOTITLE_LOGO_OK, getResources().getString(R.string.card_add_suc), "OK", true) {
					@Override
					public void confrim() {
						addCardData(result);
					}
				};
				showAlertDialog(mContext, handler);
			 }
			 
			 @Override
			 public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
				 AlertDialogHandler handler = new AlertDialogHandler(ALERT_TPYE.NOTITLE_OK, getResources().getString(R.string.card_add_fail), "OK", true) {
					@Override
					public void confrim() {
						// As when the scan is cancelled: the retry menu only once a trip was made.
						if (isPayreTry) {
							onClickPayment();
						} else {
							paymentSelet(PAYMENT.SELECT);
						}
					}
				};
				showAlertDialog(mContext, handler);
			 }
			 
		};
		
		boolean basicRequest = false;
		
		EasiwayRestUsage.getInstance().post(this, "users/add_payment", params, handler, basicRequest);
		
	}
	
}
