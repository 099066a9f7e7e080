package com.lanmeto.anyshare.global;

/**
 * Setting defaults of the preview clients.
 */
public class Constants {
    /** Data (efast) port used while none is stored. */
    public static final String EFAST_SETTING = AppConfig.DEFAULT_EFAST;
}
