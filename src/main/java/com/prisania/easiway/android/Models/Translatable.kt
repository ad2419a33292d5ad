/*
 * Text in five language variants, any of which may be null; getPreferredString hands all five to
 * LocaleTextSelector to pick one.
 */
package com.prisania.easiway.android.Models

import com.prisania.easiwaycommon.util.LocaleTextSelector

import java.io.Serializable

class Translatable : Serializable {

    var en: String? = null
    var zh_hans: String? = null
    var zh_hant: String? = null
    var ko: String? = null
    var ja: String? = null

    fun getPreferredString(): String {
        return LocaleTextSelector.preferredString(en, zh_hans, zh_hant, ko, ja)
    }
}
