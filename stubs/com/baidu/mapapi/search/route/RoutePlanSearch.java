// Stand-in for the Baidu Map SDK's RoutePlanSearch: answers a driving search from the two points it
// is given (one straight route from start to terminal), later on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result;
        if (option.from == null || option.to == null || option.from.location == null || option.to.location == null) {
            result = new DrivingRouteResult(SearchResult.ERRORNO.ROUTE_ADDR_ERROR,
                    Collections.<DrivingRouteLine>emptyList());
        } else {
            List<DrivingRouteLine> lines =
                    Collections.singletonList(new DrivingRouteLine(option.from.location, option.to.location));
            result = new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR, lines);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    /** Frees the search: a result still on its way reaches no listener. */
    public void destroy() {
        listener = null;
    }
}
