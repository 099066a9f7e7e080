package com.lanmeto.anyshare.global;

/**
 * Defaults of the server settings. No server address is preset: the user enters it on the
 * server-settings page.
 */
public class AppConfig {
    /** Port of the application service (eacp). */
    public static final String DEFAULT_EACP = "9998";
    /** Port of the data service (efast). */
    public static final String DEFAULT_EFAST = "9123";
    public static final String defaultAddress = "";
}
