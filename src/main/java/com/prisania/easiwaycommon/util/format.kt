/*
 * Formats a Date with a pattern in GMT+8, through DateUtils.format.
 */
package com.prisania.easiwaycommon.util

import java.util.Date

fun Date.format(pattern: String): String = DateUtils.format(this, pattern)
