package com.prisania.easiway.android.CommonAPI.UIs;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;
import com.prisania.easiway.android.CommonAPI.Utils.GPSTracker;

public class CommonGpsActivity extends CommonActivity {

	public GPSTracker gps; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gps = new GPSTracker(mContext);
	}
	
	/**
	 * Returns null when no provider is available, after showing the settings prompt. Callers must
	 * check for null.
	 */
	public LatLng getCurrentLocation(){
		
		if(gps.canGetLocation()){
			// current GPS location
			return new LatLng(gps.getLatitude(), gps.getLongitude());
		}else
		{
			// can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			gps.showSettingsAlert();
			return null;
		}
	}
}
