// Stand-in for the Baidu Map SDK's BaiduMapOptions: the stand-in map view has no options to set.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
}
