package com.prisania.easiwaycommon.util;

import java.util.Locale;

/**
 * Picks the text for a locale among the five languages the server sends: Simplified or
 * Traditional Chinese (by script or region), Korean, Japanese, else English; a missing text falls
 * back to the English one.
 */
public class LocaleTextSelector {

    /** locale as Locale.toString() gives it, e.g. "zh_CN", "zh_HK", "zh_TW_#Hant", "ja_JP". */
    public static String selectForLocale(String en, String zh_hans, String zh_hant, String ko, String ja, String locale) {
        String l = locale == null ? "" : locale.toLowerCase(Locale.ROOT);
        String text = en;
        if (l.startsWith("zh")) {
            text = l.contains("hant") || l.contains("_tw") || l.contains("_hk") || l.contains("_mo") ? zh_hant : zh_hans;
        } else if (l.startsWith("ko")) {
            text = ko;
        } else if (l.startsWith("ja")) {
            text = ja;
        }
        return text != null ? text : en;
    }

    /** For the device's locale; never null. */
    public static String preferredString(String en, String zh_hans, String zh_hant, String ko, String ja) {
        String text = selectForLocale(en, zh_hans, zh_hant, ko, ja, Locale.getDefault().toString());
        return text != null ? text : "";
    }

    public static String preferredName(String en, String zh_hans, String zh_hant) {
        return preferredString(en, zh_hans, zh_hant, null, null);
    }
}
