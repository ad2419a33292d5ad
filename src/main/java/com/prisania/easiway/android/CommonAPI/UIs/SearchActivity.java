/*
 * Lets the user pick one entry from a filterable list and returns it to the caller as an activity
 * result. The mode extra picks either the country code list from resources or a fixed list of
 * company names; any mode other than "select_country_code" means the company list. Both modes
 * share the same adapter, the full item array and the live filter that typing in the search box
 * drives. Tapping an item returns "result" plus either the code between its parentheses or the
 * full item text.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prisania.easiway.android.CommonAPI.Adapter.CountryCodeAdapter;
import com.prisania.easiway.android.R;

import java.util.ArrayList;

public class SearchActivity extends CommonActivity{

	private String TAG = "SearchActivity";
	/**
	 * Set once in onCreate and checked by setNavbar and onClickItem to choose the title and the
	 * result shape.
	 */
	private SEARCHMODE searchmode = null;
	
	//items shown in the search list
	String[] totalItem;
	CountryCodeAdapter adapter;
	ArrayList<String> searchList = new ArrayList<String>();
	
	protected void onCreate(Bundle savedInstanceState){
		// Set before super.onCreate, which runs with this value already in place.
		isBottomBtnExist = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_search_activity);
		
		if(getIntent().getStringExtra("mode").equals("select_country_code")){
			searchmode = SEARCHMODE.COUNTRYCODE;
			setDataForCountryCode();
		}else{
			searchmode = SEARCHMODE.VANCOMPANY;
			setDataForVanCompany();
		}
		
		setNavbar();
	}
	
	
	/*-----------------------------
	 *            Nav Bar
	 * ----------------------------*/
	private void setNavbar(){
		super.setNavBar();
		if(searchmode == SEARCHMODE.COUNTRYCODE){
			setNavTitle(R.string.select_country_code);
		}else if(searchmode == SEARCHMODE.VANCOMPANY){
			setNavTitle(R.string.van_company);
		}
		setNavBarImgBtnLeft(R.drawable.nav_btn_close);
		displayNavImgBtn(DISPLAY.HIDE);
		displayNavTextBtn(DISPLAY.HIDE);
		displayNavImgBtnLeft(DISPLAY.SHOW);
	}
	
	
	
	/*-----------------------------
	 *     Data For Country Code
	 * ----------------------------*/
	private void setDataForCountryCode(){
		ListView list = (ListView)findViewById(R.id.searchList);
		totalItem = getResources().getStringArray(R.array.CountryCodes);
		final EditText search = (EditText)findViewById(R.id.search);
		adapter = new CountryCodeAdapter(mContext);
		
		initialDataSet();
		
		list.setAdapter(adapter);
		search.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s){}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			
			public void onTextChanged(CharSequence s, int start, int before, int count){
				// Non-empty text rebuilds the list from matches only; empty text clears it and
				// restores every item, so deleting the query shows the whole list again.
				if(search.length() > 0){
					searchList.clear();
					findCountry(search.getText().toString(), adapter);
					adapter.notifyDataSetChanged();
				}else{
					searchList.clear();
					adapter.clear();
					initialDataSet();
					adapter.notifyDataSetChanged();
				}
			}	
		});
	}
	
	
	
	/*-----------------------------
	 *    Data For Van Company
	 * ----------------------------*/
	private void setDataForVanCompany(){
		ListView list = (ListView)findViewById(R.id.searchList);
		totalItem = new String[]{"BMW", "AUDI", "HAWAI", "SAMSUNG", "SONY"};
		final EditText search = (EditText)findViewById(R.id.search);
		adapter = new CountryCodeAdapter(mContext);
		
		initialDataSet();
		
		list.setAdapter(adapter);
		search.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s){}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			
			public void onTextChanged(CharSequence s, int start, int before, int count){
				if(search.length() > 0){
					searchList.clear();
					findCountry(search.getText().toString(), adapter);
					adapter.notifyDataSetChanged();
				}else{
					searchList.clear();
					adapter.clear();
					initialDataSet();
					adapter.notifyDataSetChanged();
				}
			}	
		});
	}
	
	private void initialDataSet(){
		// Adds items in array order, with no clearing first, so callers clear the adapter before a
		// refill to avoid duplicates.
		for(int i=0; i<totalItem.length; i++){
			adapter.addItem(totalItem[i]);
		}
	}
	
	/*-----------------------------
	 * 		On Click Item
	 * ----------------------------*/
	public void onClickItem(View v){
		if(searchmode == SEARCHMODE.COUNTRYCODE){
			TextView tv = (TextView)v.findViewById(R.id.btn);
			Bundle b = new Bundle();
			String s = tv.getText().toString();
			// Keeps the text between the first "(" and the next ")": "Land (+86)" becomes "+86".
			// An item with no parentheses throws here.
			s = s.substring(s.indexOf("(")+1);
			s = s.substring(0, s.indexOf(")"));
			b.putString("result", "SUCESS");
			b.putString("code", s);
			Log.i("code", s);
			Intent resultIntent = getIntent();
			resultIntent.putExtras(b);
			Log.i("set code", s);
			setResult(RESULT_OK, resultIntent);
			Log.i("set result", s);
			// The result is set before leaving so the caller receives it; both branches use the
			// same slide-down animation.
			super.onBackPressed();
			overridePendingTransition(R.anim.activity_there, R.anim.activity_push_out_down);
		}else{
			TextView tv = (TextView)v.findViewById(R.id.btn);
			Bundle b = new Bundle();
			String s = tv.getText().toString();
			b.putString("result", "SUCESS");
			b.putString("van_company", s);
			Intent resultIntent = getIntent();
			resultIntent.putExtras(b);
			setResult(RESULT_OK, resultIntent);
			finish();
			overridePendingTransition(R.anim.activity_there, R.anim.activity_push_out_down);
		}
	}
	
	
	/**
	 * Case-insensitive substring match against each full item, so "ab" matches "Abc" and "cab", in
	 * the original order.
	 */
	private void findCountry(String subString, CountryCodeAdapter adapter){
		ListView view = (ListView)findViewById(R.id.searchList);
		adapter.clear();
		for(int i=0; i<totalItem.length; i++){
			if(totalItem[i].toLowerCase().contains(subString.toLowerCase())){
				adapter.addItem(totalItem[i]);
			}
		}
	}

	
	/*-----------------------------
	 *         Move Activity
	 * ----------------------------*/
	public void onNavBarLeftBtnPressed(View v){
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_there, R.anim.activity_push_out_down);
	}

	public void onBackPressed(){
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_there, R.anim.activity_push_out_down);
	}
}
