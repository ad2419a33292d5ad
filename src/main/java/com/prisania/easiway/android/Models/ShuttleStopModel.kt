/*
 * Shuttle stop location that adds translatable address, drop-off, pickup and booth text; its
 * display name comes from LocaleTextSelector over the three name fields.
 */
package com.prisania.easiway.android.Models

import com.prisania.easiwaycommon.util.LocaleTextSelector

class ShuttleStopModel : CommonLocationModel() {
    var address: Translatable? = null
    var dropoff: Translatable? = null
    var pickup: Translatable? = null
    var booth: Translatable? = null

    override fun getPreferredName(): String {
        return LocaleTextSelector.preferredName(name_en, name_zh_hans, name_zh_hant)
    }
}
