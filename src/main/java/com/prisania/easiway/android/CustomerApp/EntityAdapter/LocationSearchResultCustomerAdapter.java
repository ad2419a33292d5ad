/*
 * List adapter over Baidu PoiInfo search results, showing each result as a
 * LocationSearchResultView. addItem and clear change the backing list without notifying observers,
 * so callers must call notifyDataSetChanged for the list to redraw.
 */
package com.prisania.easiway.android.CustomerApp.EntityAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class LocationSearchResultCustomerAdapter extends BaseAdapter {
    List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();
    Context tContext;

    public LocationSearchResultCustomerAdapter(Context context) {
        tContext = context;
    }

    public LocationSearchResultCustomerAdapter(List<PoiInfo> poiInfos, Context context) {
        tContext = context;
        // Copies the elements into the adapter's own list, so later changes to the caller's list
        // do not reach the adapter.
        this.poiInfos.addAll(poiInfos);
    }

    public void addItem(PoiInfo poiInfo) {
        poiInfos.add(poiInfo);
    }

    public void clear() {
        poiInfos.clear();
    }

	@Override
	public int getCount() {
		return (poiInfos.size());
	}

	@Override
	public PoiInfo getItem(int i) {
		return poiInfos.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row id is simply the position.
		return i;
	}

	@Override
	public boolean hasStableIds() {
		return (true);
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
        LocationSearchResultView locationSearchResultView;
		// New rows block focus for their children so the row itself receives clicks. Recycled rows
		// are cast back and rebound to the result at position i.
		if (view == null) {
            locationSearchResultView = new LocationSearchResultView(tContext, poiInfos.get(i));
			locationSearchResultView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
		else {
            locationSearchResultView = (LocationSearchResultView)view;
            locationSearchResultView.setData(poiInfos.get(i));
		}

        return locationSearchResultView;
	}
}
