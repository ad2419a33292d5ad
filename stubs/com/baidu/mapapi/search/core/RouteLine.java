// Stand-in for the Baidu Map SDK's RouteLine: a found route from a starting node to a terminal node.
package com.baidu.mapapi.search.core;

public abstract class RouteLine {
    private final RouteNode starting;
    private final RouteNode terminal;
    private final int distance;

    protected RouteLine(RouteNode starting, RouteNode terminal, int distance) {
        this.starting = starting;
        this.terminal = terminal;
        this.distance = distance;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    /** Length of the route in metres. */
    public int getDistance() {
        return distance;
    }
}
