/*
 * Collects registration details (name, email, password, calling code and mobile) plus a profile
 * photo, and shows the next-step controls only while every field passes checkValidation. Each
 * field's TextWatcher reruns validation and switches between activate and deactivate. goToNextStep
 * first sends the user to mobile verification, and onActivityResult marks the mobile as confirmed
 * and stores the returned code. After that, clients register with a POST to "users" and then log
 * in through "token", store the tokens, optionally add a card and send the push token, while other
 * users have their photo saved and their details passed to profile editing. Camera and gallery
 * images both go through a crop activity whose returned bitmap fills the profile image.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.CharacterPickerDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CommonAPI.Utils.SharePreferencesUsage;
import com.prisania.easiway.android.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends CommonActivity{
	
	/**
	 * INITIAL while any field fails validation and ACTIVATE once all pass; goToNextStep acts only
	 * in ACTIVATE.
	 */
	public enum REGISTERMODE{ INITIAL,ACTIVATE};
	public enum MOBILECONFIRM {CONFIRMED,NOTCONFIRMED};
	public enum CARDINFO {ADD,NOTADD};
	/**
	 * Bundle key for currentPhotoPath, so a camera capture's file can still be found after the
	 * activity is recreated.
	 */
	private static final String IMAGE_PATH = "path";
	private String TAG = "RegisterActivity";
	private boolean isFilled = false;
	/**
	 * Verification code returned by the mobile-verification screen; it is sent as "sms_code" when
	 * a client registers, or forwarded to profile editing.
	 */
	public String verti_code;
	public REGISTERMODE isAcive = REGISTERMODE.INITIAL;
	/**
	 * Becomes CONFIRMED only when the verification result reports "SUCESS"; it decides whether
	 * goToNextStep verifies or proceeds.
	 */
	public MOBILECONFIRM isMobileConfirmed = MOBILECONFIRM.NOTCONFIRMED;
	/**
	 * When this is ADD at login success, requestCardAdd runs after the tokens are stored.
	 */
	public CARDINFO isCardADD = CARDINFO.NOTADD;
	/** The scanned card's number and CVV, kept in memory only. */
	public String cardNumber, cardCvv;
	private CharacterPickerDialog contryCodePicker = null;
	/**
	 * File the camera writes into; null or empty means there is no capture to crop, and
	 * onActivityResult then skips the crop.
	 */
	String currentPhotoPath = "";
	/**
	 * Path of the temporary copy of a gallery image, set by setupPhotoGFile and cleared if writing
	 * the copy fails.
	 */
	String galleryPhotoPath = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout depends on userType, the state enums are reset, and the listeners are
		// attached before deactivate hides the next-step controls.
		super.onCreate(savedInstanceState);
		if(userType == CommonActivity.USER_TYPE.CLIENT){
			setContentView(R.layout.customer_register_activity);
		}else{
			setContentView(R.layout.common_register_activity);
		}
		isAcive = REGISTERMODE.INITIAL;
		isMobileConfirmed = MOBILECONFIRM.NOTCONFIRMED;
		isCardADD = CARDINFO.NOTADD;
		setNavbar();
		addListenerForField();
		deactivate();
		
		// Add auto fill in the phone number function
		if(isDriver()){
			TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			Phonenumber.PhoneNumber phNumberProto = null;
			Log.i("PN xxxx", String.valueOf(telephonyManager.getLine1Number()));
			Log.i("con xxxx ", telephonyManager.getSimCountryIso());
			String phoneN = telephonyManager.getLine1Number();
			String code = telephonyManager.getSimCountryIso();			
			try {
				// The SIM country ISO is upper-cased to form the region, for example "us" becomes
				// "US"; a parse failure is only logged and leaves phNumberProto null.
				phNumberProto = phoneUtil.parse(phoneN, code.toUpperCase());
			} catch (NumberParseException e) {
				Log.i("NumberParseException:", e.toString());		
			}
			EditText mobile = (EditText)findViewById(R.id.mobile);
			TextView ccode = (TextView)findViewById(R.id.contryCode);
			// The mobile watcher is already attached, so this setText reruns validation against
			// whatever country code is shown at that moment.
			mobile.setText(phoneN);
			// A number that cannot be read or parsed leaves the field and code for the user.
			if(phNumberProto != null){
				String formattedNumber = phoneUtil.format(phNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164);
				Log.i("string", formattedNumber);
				// Only the calling code is shown, for example a parsed country code of 44 becomes
				// "+44".
				ccode.setText("+" + phNumberProto.getCountryCode());
			}
			// The boolean result is discarded here, so this call only refreshes the email and
			// password tick icons.
			checkValidation();
		}		
	}
	
	/**
	 * The right text button's visibility is changed later by activate and deactivate.
	 */
	private void setNavbar(){
		setNavTitle(R.string.register_navbar_text);
		setNavBarTextBtnRight(R.string.navbar_next);
		displayNavImgBtn(DISPLAY.HIDE);
		displayNavTextBtn(DISPLAY.HIDE);
	}	
	
	 /**
	  * Shows the right nav text button, enables the bottom button and marks the form ACTIVATE.
	  */
	 public void activate(){
		 displayNavTextBtnRight(DISPLAY.SHOW);
		 bottomButtonActivate();
		 isAcive = REGISTERMODE.ACTIVATE;
	 }
	 
	 /**
	  * Hides the right nav text button, disables the bottom button and marks the form INITIAL.
	  */
	 public void deactivate(){
		 displayNavTextBtnRight(DISPLAY.HIDE);
		 bottomButtnDeactivate();
		 isAcive = REGISTERMODE.INITIAL;		 
	 }
	 
	 /**
	  * Handles three cases. A valid but unverified form goes to mobile verification with the code
	  * and mobile. A valid and verified form registers a client with the server, or, for other
	  * users, saves the photo to "photo.jpg" and passes every field plus the SMS code to profile
	  * editing. Anything else shows an error toast.
	  */
	 public void goToNextStep(){
		 if(isAcive == REGISTERMODE.ACTIVATE && isMobileConfirmed == MOBILECONFIRM.NOTCONFIRMED){	
			 EditText mobile = (EditText)findViewById(R.id.mobile);
			 TextView code = (TextView)findViewById(R.id.contryCode);
			 Intent intent = new Intent();
			 intent.putExtra("code", code.getText().toString());
			 intent.putExtra("mobile", mobile.getText().toString());
			 goToVertifyMobile(this , intent, VERTIFY_MOBILE);
		 }else if(isAcive == REGISTERMODE.ACTIVATE && isMobileConfirmed == MOBILECONFIRM.CONFIRMED){
			 if(isClient()){
				 requestRegisterForCustomer();
			 }else{
				 ImageView  imageView = (ImageView)findViewById(R.id.profilePhoto);
				 EditText name = (EditText)findViewById(R.id.name);
				 EditText email = (EditText) findViewById(R.id.email);
				 EditText password = (EditText)findViewById(R.id.password);
				 TextView code = (TextView)findViewById(R.id.contryCode);
				 EditText mobile = (EditText)findViewById(R.id.mobile);
				 
				 Intent intent = new Intent();
				 try {							
					// The photo is saved before any extras are built; if saving throws
					// FileNotFoundException, no navigation happens and only a toast appears.
					saveDrawable(imageView,"photo.jpg");
					intent.putExtra("name", name.getText().toString());
					intent.putExtra("email", email.getText().toString());
					intent.putExtra("password", password.getText().toString());
					intent.putExtra("mobile", mobile.getText().toString());
					intent.putExtra("code", code.getText().toString());
					intent.putExtra("sms_code", verti_code);
					goToEditProfile(this, intent);
				} catch (FileNotFoundException e) {
					Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			 }
		 }else{
			 Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
		 }			 	
	 }
	 
	/**
	 * The right nav button and the bottom button both lead to the same goToNextStep logic.
	 */
	@Override
	 public void onNavBarRightBtnPressed(View v){
		 goToNextStep();
	 }
	 
	 @Override
	 public void onClickBottomBtn(View v){
		 goToNextStep();
	 }
	 
	 /**
	  * The chosen code comes back in onActivityResult under SELECT_COUNTRY_CODE.
	  */
	 public void onClickContryCode(View v){
		goToSearch(mContext, SELECT_COUNTRY_CODE);
	 }
	 
	
	 @Override
	 public void onClickBottomBtnLeft(View v){
		 super.onClickBottomBtnLeft(v);
		 // The bottom-left button opens the gallery; the bottom-right button, below, opens the
		 // camera.
		 selectPhotoFromGallery();
	 }
	 
	 @Override
	 public void onClickBottomBtnRight(View v){
		 super.onClickBottomBtnRight(v);
		 dispatchTakePhotoIntent(CAPTURE_IMAGE_FROM_CAMERA);
	 }	
	 
	 /**
	  * Attaches identical watchers to the name, email, password and mobile fields, so every
	  * keystroke reruns the full validation. The country code view has no watcher, so a newly
	  * chosen code is not rechecked until one of these fields changes.
	  */
	 private void addListenerForField(){
		 EditText name = (EditText)findViewById(R.id.name);
		 EditText email = (EditText) findViewById(R.id.email);
		 EditText password = (EditText)findViewById(R.id.password);
		 TextView view = (TextView)findViewById(R.id.contryCode);
		 EditText mobile = (EditText)findViewById(R.id.mobile);
		 
		 name.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(checkValidation() == true){
					// activate and deactivate set isAcive themselves, so the surrounding
					// assignments keep the same value.
					isAcive = REGISTERMODE.ACTIVATE;
					activate();
				}else{
					deactivate();
					isAcive = REGISTERMODE.INITIAL;
				}	
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			 
		 });
		 
		 email.addTextChangedListener(new TextWatcher(){

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					if(checkValidation() == true){
						isAcive = REGISTERMODE.ACTIVATE;
						activate();
					}else{
						deactivate();
						isAcive = REGISTERMODE.INITIAL;
					}	
				}

				@Override
				public void afterTextChanged(Editable s) {
					
				}
				 
			 });
		 
		 password.addTextChangedListener(new TextWatcher(){

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					if(checkValidation() == true){
						isAcive = REGISTERMODE.ACTIVATE;
						activate();
					}else{
						deactivate();
						isAcive = REGISTERMODE.INITIAL;
					}	
				}

				@Override
				public void afterTextChanged(Editable s) {
					
				}
				 
			 });
		 
		 mobile.addTextChangedListener(new TextWatcher(){

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					if(checkValidation() == true){
						isAcive = REGISTERMODE.ACTIVATE;
						activate();
					}else{
						deactivate();
						isAcive = REGISTERMODE.INITIAL;
					}	
				}

				@Override
				public void afterTextChanged(Editable s) {
					
				}
				 
			 });
	 }
	 
	 /**
	  * Runs every check without stopping early, so both tick icons are updated on every call. It
	  * returns true only when all checks pass.
	  */
	 private boolean checkValidation(){
		 boolean valid = true;
		 EditText name = (EditText)findViewById(R.id.name);
		 EditText email = (EditText) findViewById(R.id.email);
		 EditText password = (EditText)findViewById(R.id.password);
		 TextView code = (TextView)findViewById(R.id.contryCode);
		 EditText mobile = (EditText)findViewById(R.id.mobile);
		 ImageView email_verti = (ImageView)findViewById(R.id.email_vertify);
		 ImageView password_verti = (ImageView)findViewById(R.id.passwrod_vertify);
		 // Validate name
		 if(isClient() && name.length() < 2){
			 valid = false;
		 }
		 // Validate mail
		 
		 if(!isEmailValid(email.getText())){
			 email_verti.setVisibility(View.GONE);
			 valid = false;
		 }else{
			 email_verti.setVisibility(View.VISIBLE);
		 }
 	
		 // Validate password
		 if(password.length() < 6){
			 password_verti.setVisibility(View.GONE);
			 valid = false;
		 }else{
			 password_verti.setVisibility(View.VISIBLE);
		 }
		 
		 // validate phone number
		 if(!isPhoneNumberValid(code.getText().toString(),mobile.getText().toString())){
			 valid = false;
		 }
		 
		 return valid;
	 }
	 
	 /**
	  * Accepts any input; validation uses the two-argument overload below.
	  */
	 boolean isPhoneNumberValid(String phone){
		 return true;
	 }

	 /**
	  * Strips "+" from the code and joins it to the mobile digits, for example "+44" and
	  * "7911123456" give "447911123456". It then uses the calling code "44" to look up a region in
	  * the Countries array. It returns true only if libphonenumber parses the joined number with
	  * that region and reports it valid.
	  */
	 boolean isPhoneNumberValid(String code, String phone) {

		 String zipCode = code.replace("+", "");
		 String phoneNumber = zipCode+phone;

		 // map calling codes to region codes from the country list resource
		 String[] asset = RegisterActivity.this.getResources().getStringArray(R.array.Countries);
		 HashMap<String, String> converter = new HashMap<String, String>();
		 for (int i = 0; i< asset.length; i++) {
			 // Each entry is split on commas into a calling code and a region; an entry without a
			 // comma makes parts[1] throw, and a repeated calling code keeps its last region.
			 String[] parts = asset[i].split(",");
			 converter.put(parts[0], parts[1]);
		 }
		 String nationCode = converter.get(zipCode);

		 // verify that the phone number is valid
		 PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		 Phonenumber.PhoneNumber phNumberProto = null;
		 try {
			 // An unknown calling code gives a null region; any NumberParseException is logged and
			 // leads to false.
			 phNumberProto = phoneUtil.parse(phoneNumber, nationCode);
		 } catch (NumberParseException e) {
			 Log.i("NumberParseException:", e.toString());		
		 }
		 return phNumberProto != null && phoneUtil.isValidNumber(phNumberProto);
	 }
	 
	 
	 /**
	  * Reads only the image bounds first, then doubles the sample size while half the current size
	  * still meets both targets. For example, a 2000x1500 image with targets 256x256 goes through
	  * scale 2 (1000, 750) and scale 4 (500, 375), then stops because 2000/8 = 250 is below 256.
	  * The result is decoded at a quarter of the original size, about 500x375. An IOException
	  * returns null.
	  */
	 public static Bitmap decodeFile(File f,int WIDTH,int HIGHT){
	        try {
	            //Decode image size
	            BitmapFactory.Options o = new BitmapFactory.Options();
	            // With bounds-only decoding, outWidth and outHeight are filled without allocating
	            // pixels; the stream is then reopened because the first pass consumed it.
	            o.inJustDecodeBounds = true;
	            FileInputStream in = new FileInputStream(f);
	            BitmapFactory.decodeStream(in, null, o);
	            in.close();
	            //The new size we want to scale to
	            final int REQUIRED_WIDTH=WIDTH;
	            final int REQUIRED_HIGHT=HIGHT;
	            //Find the correct scale value. It should be the power of 2.
	            int scale=1;
	            while(o.outWidth/scale/2>=REQUIRED_WIDTH && o.outHeight/scale/2>=REQUIRED_HIGHT)
	                scale*=2;
	            //Decode with inSampleSize
	            BitmapFactory.Options o2 = new BitmapFactory.Options();
	            o2.inSampleSize = scale;
	            in = new FileInputStream(f);
	            // inSampleSize makes the decoder skip pixels, so only the reduced bitmap is held
	            // in memory.
	            Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
	            in.close();
	            return bitmap;
	        } catch (IOException e) {}
	        return null;
	    }
	 
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data){
		 
		 // For a camera capture, a crop is requested only when a target file exists and the result
		 // is RESULT_OK. The crop runs on that file at 1:1, 256x256, with return-data so the
		 // cropped bitmap comes back in the "data" extra.
		 if(requestCode == CAPTURE_IMAGE_FROM_CAMERA){
			 if(currentPhotoPath == null || currentPhotoPath.isEmpty() || resultCode != RESULT_OK){
				 Log.i("Nothing", "Nothing");
			 }else{
				 // Crop the taken photo
					Intent cropIntent = null;
					try{
						File file = new File(currentPhotoPath);
						Uri imageUri = Uri.fromFile(file); // convert path to Uri
						Log.i("uri", imageUri.toString());
						cropIntent = new Intent("com.android.camera.action.CROP");
						cropIntent.setDataAndType(imageUri, "image/*"); 
						cropIntent.putExtra("crop", "true"); 
						cropIntent.putExtra("aspectX", 1); 
						cropIntent.putExtra("aspectY", 1); 
						cropIntent.putExtra("outputX", 256);
						cropIntent.putExtra("outputY", 256);
						cropIntent.putExtra("return-data", true);
						startActivityForResult(cropIntent, CROP_IMAGE);
					}// respond to users whose devices do not support the crop action 
					catch(Exception e){
						e.printStackTrace();
					}		
			 }
		 }else if(requestCode == SELECT_IMAGE_FROM_GALLERY){
			 // The picked image is decoded and written as PNG into a new temporary file, and the
			 // crop runs on that copy's file Uri rather than on the picked Uri. If the picked
			 // stream cannot be opened, or the copy cannot be written, the method returns without
			 // cropping.
			 if(data != null){
				// Get the Uri of the selected file 
				Uri selectedImage = data.getData();
				File file = null;
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
					try {
						file = setupPhotoGFile();
						FileOutputStream fos = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
						file = null;
						galleryPhotoPath = null;
						return;
					}
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					return;
				}
				
				Uri imageUri = Uri.fromFile(file); // convert path to Uri
				Intent cropIntent = new Intent("com.android.camera.action.CROP");
				cropIntent.setDataAndType(imageUri, "image/*"); 
				cropIntent.putExtra("crop", "true"); 
				cropIntent.putExtra("aspectX", 1); 
				cropIntent.putExtra("aspectY", 1); 
				cropIntent.putExtra("outputX", 256);
				cropIntent.putExtra("outputY", 256);
				cropIntent.putExtra("return-data", true);
				startActivityForResult(cropIntent, CROP_IMAGE);
				
			 }
		 }else if(requestCode == CROP_IMAGE){
			 // The cropped bitmap is read from the "data" extra; if data or extras are missing,
			 // the current image is kept.
			 if(data != null){
				 Bundle extras = data.getExtras(); 
		         if (extras != null) 
		         { 
		            ImageView imageView = (ImageView)findViewById(R.id.profilePhoto);
		            Bitmap photo = extras.getParcelable("data");
		            imageView.setImageBitmap(photo); 
		       } 
			 }
		 }
		 else if(requestCode == VERTIFY_MOBILE){
			 // On success the code is stored and the tick is shown, the country button is disabled
			 // and the mobile field is made unfocusable and unclickable, so the confirmed number
			 // cannot be edited.
			 if(data != null && data.getStringExtra("result").equals("SUCESS")){ 
				 Log.i("vertified", "verti");
				 isMobileConfirmed = MOBILECONFIRM.CONFIRMED;
				 verti_code = data.getStringExtra("vertify_code");
				 ImageView moblie_verti = (ImageView)findViewById(R.id.mobile_vertify);
				 moblie_verti.setVisibility(View.VISIBLE);
				 ImageButton seletContry = (ImageButton)findViewById(R.id.contrySelectBtn);
				 seletContry.setEnabled(false);
				 EditText mobile = (EditText)findViewById(R.id.mobile);
				 mobile.setFocusable(false);
				 mobile.setClickable(false);
			 }else{
				 Log.i("Select country code", "no change");
			 }
		 }
		 else if(requestCode == SELECT_COUNTRY_CODE){
			 
			 TextView t = (TextView)findViewById(R.id.contryCode);
			 // Only the displayed code changes here; because this view has no watcher, validation
			 // is not rerun.
			 if(data != null && data.getStringExtra("result").equals("SUCESS")){ 
				 t.setText(data.getStringExtra("code")); 
			 }else{
				 Log.i("Select country code", "no change");
			 }
		 }
	 }
	 
	 @Override
	 public void onBackPressed(){
		 super.onBackPressed();
	     // The custom animations apply to the transition that finishes this activity.
	     overridePendingTransition(R.anim.activity_pull_in_left, R.anim.activity_push_out_right);
	 }
	 
	 /**
	  * Posts a password grant to "token" as a basic request. On success it stores the access and
	  * refresh tokens in the preferences file named by resources and sets the bearer header. Only
	  * after that does it add a card, if flagged, and send the push token. If a token key is
	  * missing, the JSONException is printed and the editor still commits whatever was put before
	  * it.
	  */
	 public void login (final String email, final String password) {
			

		 JsonHttpResponseHandler myHandler = new JsonHttpResponseHandler() {
			 @Override
			 public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				 Resources res =getResources();
				 String PREF_KEY = res.getString(R.string.SharedPreferences_file_name);
				 String ACC_TOKEN = res.getString(R.string.access_token);
				 String REFRESH_TOKEN = res.getString(R.string.refresh_token);
				 
				 SharedPreferences pref = RegisterActivity.this.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
				 SharedPreferences.Editor editor = pref.edit();
				 try {
					 editor.putString(ACC_TOKEN, response.getString("access_token"));
					 editor.putString(REFRESH_TOKEN, response.getString("refresh_token"));
					 EasiwayRestUsage.getInstance().MakeBearerHeader(response.getString("access_token"));
				 } catch (JSONException e1) {
					 e1.printStackTrace();
				}
				 // commit writes the tokens synchronously before the follow-up requests are sent.
				 editor.commit();	

				 if(isCardADD == CARDINFO.ADD){
					 requestCardAdd();
				 }
				 sendDevicePushTokenToServer();
			 }   

			 @Override
			 public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				 try{
					 // Any exception while logging, including one from a null error body, is
					 // caught and printed; no dialog is shown.
					 Log.v(TAG, errorResponse.toString());
				 }
				 catch(Exception e){
					 e.printStackTrace();
				 }     
			 }
		 };
		 RequestParams params = new RequestParams();

		 params.put("username", email);
		 params.put("password", password);
		 params.put("grant_type", "password");

		 boolean basicRequest = true;

		 EasiwayRestUsage.getInstance().post(this, "token", params, myHandler, basicRequest);		
	 }
	 
	 /**
	  * Registers a client by POSTing to "users" as a basic request. The phone is the code plus the
	  * mobile, for example "+44" and "7911123456" give "+447911123456". On success, an alert is
	  * shown whose confirm action logs in with the same email and password captured in the finals;
	  * on failure, only an alert is shown.
	  */
	 public void requestRegisterForCustomer(){
		 EditText name = (EditText)findViewById(R.id.name);
		 EditText email = (EditText) findViewById(R.id.email);
		 EditText password = (EditText)findViewById(R.id.password);
		 TextView code = (TextView)findViewById(R.id.contryCode);
		 EditText mobile = (EditText)findViewById(R.id.mobile);
 		     			 		 
		 // The Locale is built from system property values, and only its country part is sent.
		 Locale locale = new Locale(getSystemPropertyValue(SYS_LANG),
		                            getSystemPropertyValue(SYS_COUNTRY));
		 final String emailS = email.getText().toString();
		 final String passwordS = password.getText().toString();
		 RequestParams requests = new RequestParams();
		 requests.put("phone", code.getText().toString()+mobile.getText().toString());
		 requests.put("email", emailS);
		 requests.put("sms_code", verti_code);
		 requests.put("name", name.getText().toString());
		 requests.put("locale", locale.getCountry());
		 requests.put("platform", "android");
		 requests.put("device_token", getDeviceToken());
		 requests.put("password", passwordS);
		 
		 JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){
			 @Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				 AlertDialogHandler alert = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_LOGO_OK,  getResources().getString(R.string.success_register), "OK", true){
					@Override
					public void confrim(){			
						login(emailS, passwordS);	
					}
				 };				 
				 showAlertDialog(mContext, alert);
			
			}

			@Override
			public void onFailure(int statusCode,
					Header[] headers, Throwable throwable, JSONObject errorResponse) {
				AlertDialogHandler alert = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,  getResources().getString(R.string.fail_register), "OK", true);				 
				 showAlertDialog(mContext, alert);

			}
		};
		
		boolean basicRequest = true;

		EasiwayRestUsage.getInstance().post(this, "users", requests, handler, basicRequest);		
	 }
	 
	 /**
	  * Sends the in-memory card number and CVV together with the expiry year and month read from
	  * shared preferences; a missing preference is sent as null. The request is non-basic and is
	  * issued from login after the bearer header has been set.
	  */
	 private void requestCardAdd(){
    	SharedPreferences pref = SharePreferencesUsage.getInstance().getSharedPreferences();
		 String LAST_NUM = "credit_card_last_four";
		 String EX_YEAR = "credit_card_ex_year";
		 String EX_MONTH = "credit_card_ex_month";
		 String CARD_TYPE = "credit_card_type";
			 
		 String credit_card_number = cardNumber;
		 String credit_card_last_four = pref.getString(LAST_NUM, null);
		 String credit_card_cvv = cardCvv;
		 String credit_card_ex_year = pref.getString(EX_YEAR, null);
		 String credit_card_ex_month = pref.getString(EX_MONTH, null);
		 String credit_card_type = pref.getString(CARD_TYPE, null);
		 
    	
         RequestParams requests = new RequestParams();
    	
         requests.put("card_number", credit_card_number);         	
         requests.put("card_cvv",credit_card_cvv);
         requests.put("type","creditcard");
         requests.put("card_expire_year",credit_card_ex_year);
         requests.put("card_expire_month",credit_card_ex_month);
    	
    	JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			AlertDialogHandler alert = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_LOGO_OK,  getResources().getString(R.string.card_add_suc), "OK", true);
			 showAlertDialog(mContext, alert);
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			AlertDialogHandler alert = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,  getResources().getString(R.string.card_add_fail), "OK", true);				 
			 showAlertDialog(mContext, alert);
		}
	};    			 
	boolean basicRequest = false;
	
	EasiwayRestUsage.getInstance().post(this, "users/add_payment", requests, handler, basicRequest);       	
	 }
	 
	// For camera and gallery
	 private void dispatchTakePhotoIntent(int actionCode) {
			Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			if (actionCode == CAPTURE_IMAGE_FROM_CAMERA) {
				// Create the File where the photo should go
				  File photo;
				  try{
					  Log.i("setup", " b photo");
					  photo = setupPhotoFile();
					  Log.i("setup", " a photo");
					  takePhotoIntent.putExtra("output", Uri.fromFile(photo));
					  currentPhotoPath = photo.getAbsolutePath();
					  setResult(RESULT_OK,takePhotoIntent);
					  takePhotoIntent.putExtra("return-data", true);
					    
					}catch(IOException e1){
						currentPhotoPath = null;
						e1.printStackTrace();
					}
			}
			
		        startActivityForResult(takePhotoIntent, actionCode);
			}

		/**
		 * Creates a file in the public Pictures directory named "JPEG_" plus a yyyyMMdd_HHmmss
		 * timestamp. createTempFile adds a unique part before ".jpg", so two calls in the same
		 * second still get different files. The path is also recorded in currentPhotoPath.
		 */
		private File setupPhotoFile() throws IOException {
			Log.i("setup", "photo");
			// Create an image file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			String imageFileName = "JPEG_" + timeStamp + "_";
			File storageDir = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES);
			Log.i("dir", storageDir.toString());
			File image = File.createTempFile(
			    imageFileName,  /* prefix */
			    ".jpg",         /* suffix */
			    storageDir      /* directory */
			);

			currentPhotoPath = image.getAbsolutePath();
			Log.i("path", currentPhotoPath);
			return image;
		}
		
		/**
		 * Same naming and location as setupPhotoFile, but the path is recorded in galleryPhotoPath
		 * instead.
		 */
		private File setupPhotoGFile() throws IOException {
			Log.i("setup", "photo");
			// Create an image file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			String imageFileName = "JPEG_" + timeStamp + "_";
			File storageDir = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES);
			Log.i("dir", storageDir.toString());
			File image = File.createTempFile(
			    imageFileName,  /* prefix */
			    ".jpg",         /* suffix */
			    storageDir      /* directory */
			);
			
			galleryPhotoPath = image.getAbsolutePath();
			Log.i("galleryPhotoPath", galleryPhotoPath);
			return image;
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			// Saving the path lets the camera result be matched to its file after the activity is
			// recreated.
			outState.putString(IMAGE_PATH, currentPhotoPath);
			super.onSaveInstanceState(outState);
		}

		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
			// Restores the path saved above; the restored value may be null if capture setup had
			// failed.
			currentPhotoPath = savedInstanceState.getString(IMAGE_PATH);
		}

		@Override
		public void onClickPhoto(View v){
			// Item order matters: index 0 opens the gallery and index 1 opens the camera.
			final CharSequence[] items = {getApplicationContext().getString(R.string.choose_from_library),getApplicationContext().getString(R.string.take_a_photo) };
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("select photo");
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	if(item==0){
			    		selectPhotoFromGallery();
			    	}
			    	else if(item==1){
			    		dispatchTakePhotoIntent(CAPTURE_IMAGE_FROM_CAMERA);

			    	}
			        
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		

	 
	 /**
	  * Looks up the file path in the media DATA column for the Uri and reads the first row. If no
	  * cursor is returned it falls back to the Uri's own path; a null Uri returns null.
	  */
	 public String getPath(Uri uri) {
	        String path = null;
	        if (uri != null) {
	            String[] projection = { MediaStore.Images.Media.DATA };
	            Cursor cursor = this.managedQuery(uri, projection, null, null, null);
	            if(cursor != null){
	                int column_index = cursor
	                		.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	                cursor.moveToFirst();
	                path = cursor.getString(column_index);
	            }else path = uri.getPath();
	        }
	        return path;
	    }
}
