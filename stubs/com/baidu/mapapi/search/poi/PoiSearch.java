// Stand-in for the Baidu Map SDK's PoiSearch: looks a keyword up (case-insensitive, in a place's name
// or address) in the small place list in Places, and answers later on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Starts a search; false if this search was destroyed or no option was given. */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final List<PoiInfo> found = find(option.keyword);
        final PoiResult result = new PoiResult(
                found.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR, found);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private static List<PoiInfo> find(String keyword) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty()) {
            return found;
        }
        for (Object[] p : Places.ALL) {
            if (((String) p[0]).toLowerCase(Locale.ROOT).contains(key)
                    || ((String) p[1]).toLowerCase(Locale.ROOT).contains(key)) {
                PoiInfo info = new PoiInfo();
                info.name = (String) p[0];
                info.address = (String) p[1];
                info.location = new LatLng((Double) p[3], (Double) p[4]);
                found.add(info);
            }
        }
        return found;
    }
}
