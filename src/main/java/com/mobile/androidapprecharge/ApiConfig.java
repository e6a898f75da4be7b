package com.mobile.androidapprecharge;

/**
 * Addresses of the servers the app talks to. Both are settings: the system properties
 * "api.baseUrl" and "api.providerUrl" override the defaults (this machine's API stand-in).
 */
public class ApiConfig {
    public static String baseUrl = System.getProperty("api.baseUrl", "http://127.0.0.1:8080/");
    // Bill-info provider (FastagRecharge "Fetch")
    public static String providerUrl = System.getProperty("api.providerUrl", baseUrl);
}
