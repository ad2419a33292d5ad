/*
 * Serializable company record whose contact number may arrive as a single string or as an array.
 */
package com.prisania.easiway.android.Models

import java.io.Serializable

class CompanyModel : Serializable {
    var name: String? = null
    var homepage: String? = null
    var phone: Any? = null
    var login: String? = null
    var phones: Array<String>? = null

    /**
     * Tries a string phone first, then the first phones entry, then phone read as an array; any
     * exception on the way, such as a null phone, ends in the empty string.
     */
    fun getFirstPhone(): String {
        if (phone is String)
            return phone as String
        else
            try {
                if (phones != null && (phones?.size ?: 0) > 0)
                    return phones!![0]
                // Fall back to a phone list stored in the legacy field
                return (phone as Array<String>)[0]
            } catch (e: Exception) {
                e.printStackTrace()
            }
        return ""
    }
}
