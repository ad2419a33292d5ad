/*
 * Holds per-language banner link and image paths, and picks one of each for a given locale through
 * LocaleTextSelector; the image path is also turned into a full address on the API base url.
 */
package com.prisania.easiwaycommon.Model;

import com.prisania.easiway.android.CommonAPI.config.ApiConfig;
import com.prisania.easiwaycommon.util.LocaleTextSelector;

import java.io.Serializable;

import lombok.Data;

@Data
public class BannerModel implements Serializable {
    public String url_en=null, url_zh_hans=null, url_zh_hant=null, url_ko=null, url_ja=null;
    public String image_en=null, image_zh_hans=null, image_zh_hant=null, image_ko=null, image_ja=null;

    public String getUrlWithLocale(String locale) {
        return LocaleTextSelector.selectForLocale(url_en, url_zh_hans, url_zh_hant, url_ko, url_ja, locale);
    }

    public String getImageWithLocale(String locale) {
        String partialUrl = LocaleTextSelector.selectForLocale(image_en, image_zh_hans, image_zh_hant, image_ko, image_ja, locale);
        // the first character of the relative path is dropped before appending it to the base url
        return partialUrl!=null?(ApiConfig.baseUrl.replace("https://dev","http://dev")+partialUrl.substring(1)):null;
    }
}
