package com.prisania.easiway.android.Models;

import com.prisania.easiwaycommon.util.LocaleTextSelector;

import java.io.Serializable;

/**
 * A place of the newer screens (a shuttle stop, a booking's ends), named in three languages.
 */
public class CommonLocationModel implements Serializable {
    public long id;
    public String name_en, name_zh_hans, name_zh_hant;
    public double latitude, longitude;

    public String getPreferredName() {
        return LocaleTextSelector.preferredName(name_en, name_zh_hans, name_zh_hant);
    }
}
