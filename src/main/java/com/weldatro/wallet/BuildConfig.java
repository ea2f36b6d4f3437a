package com.weldatro.wallet;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.weldatro.wallet";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 11;
    public static final String VERSION_NAME = "1.5.0";
    public static final String PORTAL_URL = "https://portal.example/";
    public static final String PORTAL_HOST = "portal.example";
    public static final String BPEXCH_URL = "https://www.play.example/Users/Login";
    public static final String BPEXCH_HOST = "play.example";
    // Comma-separated list of payment hosts.
    public static final String PAYMENT_HOSTS = "jazzcash.com.pk,easypaisa.com.pk";
}
