package com.prisania.easiway.android.CommonAPI.config;

/**
 * The app's server address, the one setting every request and photo URL is built from. It ends
 * with "/"; the system property easiway.baseUrl points it elsewhere.
 */
public class ApiConfig {
    public static String baseUrl = System.getProperty("easiway.baseUrl", "http://127.0.0.1:8080/");
}
