package com.prisania.easiway.android.CommonAPI.UIs

/** The nav bar's show and hide states, under the name the newer screens use. */
typealias ViewState = CommonActivity.DISPLAY
