// Stand-in for the Baidu Map SDK's OnGetPoiSearchResultListener: receives place search results.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);
}
