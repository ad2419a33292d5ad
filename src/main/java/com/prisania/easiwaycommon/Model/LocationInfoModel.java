/*
 * Holds one place and gives its position in Baidu-map coordinates. For places flagged google, the
 * first call to getBaiduLatLng or its latitude and longitude helpers runs convertLatLng. That
 * rewrites latitude and longitude in place and sets converted. The city decides the source
 * coordinate type, so updateWithDetailInfo should run before that first conversion.
 */
package com.prisania.easiwaycommon.Model;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.prisania.easiwaycommon.util.LocaleTextSelector;

import java.io.Serializable;
import java.util.Locale;

import lombok.Data;

@Data
public class LocationInfoModel implements Serializable {
    String id;
    double latitude;
    double longitude;

    String name;
    String address;

    String name_zh_hans;
    String address_zh_hans;

    String category;
    String phone;

    String province;
    String landmark_en;
    String landmark_zh_hans;
    String landmark_zh_hant;
    public String city;
    String district;

    String place_id;

    boolean google;
    boolean recommend;

    boolean converted = false;
    HTYPE hType;

    private static String locale = Locale.getDefault().getISO3Language();
    private static String localeS = Locale.getDefault().toString();

    /**
     * Overrides the Lombok getter: recommended places pass the English and simplified-Chinese
     * names to LocaleTextSelector, and all other places return name unchanged.
     */
    public String getName() {
        return recommend ? LocaleTextSelector.preferredName(name, name_zh_hans, name_zh_hans) : name;
    }

    public String getAddress() {
        return recommend ? LocaleTextSelector.preferredName(address, address_zh_hans, address_zh_hans): address;
    }

    /**
     * Each call builds a fresh LatLng, but the conversion itself runs at most once per object.
     */
    public double getBaiduLatitude() {
        return getBaiduLatLng().latitude;
    }

    public double getBaiduLongitude() {
        return getBaiduLatLng().longitude;
    }

    /**
     * Does nothing for non-google places or once converted is set, so repeated calls never shift
     * the coordinates twice.
     */
    public void convertLatLng() {
        if (google && !converted) {
            CoordinateConverter converter = new CoordinateConverter();
            if (city != null && city.contains("深圳")) {
                // Shenzhen locations are converted from COMMON instead of GPS coordinates
                converter.from(CoordinateConverter.CoordType.COMMON);
            } else {
                converter.from(CoordinateConverter.CoordType.GPS);
            }
            converter.coord(new LatLng(latitude, longitude));
            LatLng desLatLng = converter.convert();
            latitude = desLatLng.latitude;
            longitude = desLatLng.longitude;

            converted = true;
        }
    }

    public LatLng getBaiduLatLng() {
        if (google) {
            if (!converted) {
                convertLatLng();
            }
        }

        return new LatLng(latitude, longitude);
    }

    /**
     * Province, district and city are copied even when null, while name and address fields keep
     * their old values unless the detail has one.
     */
    public void updateWithDetailInfo(LocationInfoModel detailInfo) {
        this.province = detailInfo.getProvince();
        this.district = detailInfo.getDistrict();
        this.city = detailInfo.getCity();

        if (detailInfo.getAddress() != null) {
            this.address = detailInfo.getAddress();
        }

        if (detailInfo.getAddress_zh_hans() != null) {
            this.address_zh_hans = detailInfo.getAddress_zh_hans();
        }

        if (detailInfo.getName() != null) {
            this.name = detailInfo.getName();
        }

        if (detailInfo.getName_zh_hans() != null) {
            this.name_zh_hans = detailInfo.getName_zh_hans();
        }
    }

    /**
     * Where a place came from, each with a fixed integer code from toInt; for example GOOGLE gives
     * 2.
     */
    public enum HTYPE {
        SUGGESTION(0),
        BAIDU(1),
        GOOGLE(2);

        private int value;

        HTYPE(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }
}
