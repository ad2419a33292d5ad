package com.prisania.easiway.android;

import config.BuildMode;

/**
 * How this build runs; a setting like ApiConfig.baseUrl. Outside Release the home shows the
 * shuttle booking.
 */
public class AppConfig {
    public static BuildMode buildMode = BuildMode.Debug;
}
