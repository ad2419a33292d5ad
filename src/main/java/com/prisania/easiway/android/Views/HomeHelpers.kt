/*
 * Parses the banner list reply with Gson and gives the home screen's slider one picture per
 * banner.
 */
package com.prisania.easiway.android.Views

import com.google.gson.Gson
import com.loopj.android.http.JsonHttpResponseHandler
import com.prisania.easiwaycommon.Model.BannerModel
import kotlinx.android.synthetic.main.activity_home.*
import org.apache.http.Header
import org.json.JSONArray
import java.util.Locale

/** Gives the slider the enabled banners' pictures, in the device's language. */
class BannerResponseHandler(private val activity: HomeActivity) : JsonHttpResponseHandler() {
    override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONArray) {
        val banners = Gson().fromJson(response.toString(), Array<BannerModel>::class.java)
        // The key is the default locale's toString, such as "zh_CN"; a banner whose
        // getImageWithLocale returns null is left out by mapNotNull.
        val locale = Locale.getDefault().toString()
        activity.bannerSlider.setBanners(banners.mapNotNull { it.getImageWithLocale(locale) })
    }
}
