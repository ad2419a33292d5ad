/*
 * Row view that shows one POI's name and address, inflated from search_item_location_result.
 * setData rebinds both labels and the stored PoiInfo, which lets the adapter reuse a row for a
 * different result.
 */
package com.prisania.easiway.android.CustomerApp.EntityAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.prisania.easiway.android.R;

public class LocationSearchResultView extends LinearLayout {
    private Context iContext;
    private TextView keyword;
    private TextView adress;
    private PoiInfo poiInfo;

    public LocationSearchResultView(Context context, PoiInfo poi) {
        super(context);
        this.iContext = context;
        this.poiInfo = poi;

        LayoutInflater li = (LayoutInflater) this.iContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.search_item_location_result, this, true);

        keyword = (TextView) layout.findViewById(R.id.search_keyword);
        adress = (TextView) layout.findViewById(R.id.adress);

        // Binding runs only after the labels are looked up, because setData writes to them.
        setData(poi);
    }

    public void setData(PoiInfo poi) {
        keyword.setText(poi.name);
        adress.setText(poi.address);
        this.poiInfo = poi;
    }

    public PoiInfo getPoiInfo(){
        return poiInfo;
    }

}
