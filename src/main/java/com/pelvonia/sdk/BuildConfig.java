package com.pelvonia.sdk;

public final class BuildConfig {

    public final static String DEVELOPMENT_URL = "https://dev.pelvonia.com";

    public final static String PRODUCTION_URL = "https://www.pelvonia.com";

    public final static String SDK_VERSION = "2.0.6";

    public final static String FLAVOR = "chatSDK";

    public final static String APPLICATION_ID = "com.pelvonia.sdk";

    public final static String BUILD_TYPE = "release";

    public final static int VERSION_CODE = 1;

    public final static String VERSION_NAME = "1.0";

    public final static boolean DEBUG = false;
}
