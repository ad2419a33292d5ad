// Stand-in for the Baidu Map SDK's SearchResult: the outcome code shared by route and place searches.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        /** Kept because the app compares against it; the stand-in searches never answer it. */
        AMBIGUOUS_ROURE_ADDR,
        /** A route end was given without a location. */
        ROUTE_ADDR_ERROR
    }

    public ERRORNO error;
}
