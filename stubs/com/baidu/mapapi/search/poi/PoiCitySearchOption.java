// Stand-in for the Baidu Map SDK's PoiCitySearchOption: the keyword of a place search.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
    String keyword;

    public PoiCitySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }
}
