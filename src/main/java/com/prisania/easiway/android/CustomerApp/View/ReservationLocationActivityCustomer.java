/*
 * Lets the customer search places by keyword and returns the tapped one to the calling screen.
 * Each text change starts a Baidu city search with this activity as its listener, and
 * onGetPoiResult refills the list adapter with the reply. pick writes the place's name, address,
 * lat and lon as extras on the launching intent and finishes; in the add_home and add_work modes
 * it also stores them in shared preferences first. The PoiSearch made in onCreate is destroyed in
 * onDestroy.
 */
package com.prisania.easiway.android.CustomerApp.View;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.Utils.SharePreferencesUsage;
import com.prisania.easiway.android.CustomerApp.EntityAdapter.LocationSearchResultCustomerAdapter;
import com.prisania.easiway.android.R;

/**
 * Picks a place by keyword for the booking (mode pickup_location or destination) or as the
 * profile's home or work place (add_home, add_work, which are also stored in the preferences).
 * The place goes back as result, name, address, lat and lon.
 */
public class ReservationLocationActivityCustomer extends CommonActivity implements OnGetPoiSearchResultListener {
    private String TAG = "ReservationLocationActivityCustomer";
    private String mode;
    private PoiSearch poiSearch;
    private LocationSearchResultCustomerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so the value is already in place while the base class's
        // onCreate executes.
        isBottomBtnExist = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_search_activity);
        // A missing extra leaves mode null, which gives the pickup title and stores nothing in
        // pick.
        mode = getIntent().getStringExtra("mode");
        setNavbar();

        poiSearch = PoiSearch.newInstance();
        // The listener is attached before any search can start, so every reply reaches
        // onGetPoiResult.
        poiSearch.setOnGetPoiSearchResultListener(this);

        adapter = new LocationSearchResultCustomerAdapter(mContext);
        ListView list = (ListView) findViewById(R.id.searchList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(adapter.getItem(position));
            }
        });

        // Declared final so the TextWatcher below can read the field's length.
        final EditText search = (EditText) findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field clears the list instead of searching; any other text starts a new
                // search on each keystroke.
                if (search.length() > 0) {
                    poiSearch.searchInCity(new PoiCitySearchOption().keyword(s.toString()));
                } else {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void setNavbar() {
        super.setNavBar();
        if ("destination".equals(mode)) {
            setNavTitle(R.string.location_destination);
        } else if ("add_home".equals(mode)) {
            setNavTitle(R.string.location_home);
        } else if ("add_work".equals(mode)) {
            setNavTitle(R.string.location_work);
        } else {
            setNavTitle(R.string.location_pickup);
        }
        setNavBarImgBtnLeft(R.drawable.nav_btn_close);
        displayNavImgBtn(DISPLAY.HIDE);
        displayNavTextBtn(DISPLAY.HIDE);
        displayNavImgBtnLeft(DISPLAY.SHOW);
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // The list is cleared first, so a reply with an error leaves it empty rather than showing
        // the previous results.
        adapter.clear();
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            for (PoiInfo poi : result.getAllPoi()) {
                adapter.addItem(poi);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void pick(PoiInfo poi) {
        // Coordinates travel as strings from String.valueOf; for example, 22.3 becomes "22.3".
        String lat = String.valueOf(poi.location.latitude);
        String lon = String.valueOf(poi.location.longitude);
        if ("add_home".equals(mode) || "add_work".equals(mode)) {
            // The mode picks the key prefix: add_home gives home_name, home_address, home_lat and
            // home_lon.
            String place = "add_home".equals(mode) ? "home" : "work";
            SharedPreferences.Editor editor = SharePreferencesUsage.getInstance().getEditor();
            editor.putString(place + "_name", poi.name);
            editor.putString(place + "_address", poi.address);
            editor.putString(place + "_lat", lat);
            editor.putString(place + "_lon", lon);
            // commit writes synchronously, so the place is stored before the activity finishes.
            editor.commit();
        }
        // The launching intent is reused as the result, so its own extras, mode among them, go
        // back as well.
        Intent resultIntent = getIntent();
        // The result marker is this exact string.
        resultIntent.putExtra("result", "SUCESS");
        resultIntent.putExtra("name", poi.name);
        resultIntent.putExtra("address", poi.address);
        resultIntent.putExtra("lat", lat);
        resultIntent.putExtra("lon", lon);
        setResult(RESULT_OK, resultIntent);
        finish();
        // The closing transition runs on both paths out: here after a pick, and in onBackPressed.
        toDown();
    }

    @Override
    public void onNavBarLeftBtnPressed(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        toDown();
    }

    @Override
    protected void onDestroy() {
        // The search object is released before the activity is torn down.
        poiSearch.destroy();
        super.onDestroy();
    }
}
