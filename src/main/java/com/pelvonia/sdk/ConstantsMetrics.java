/*
 * Holds string values for metrics records, grouped by prefix into type, category and subtype keys.
 * The class has only static final String fields and no methods. As compile-time constants, these
 * values are inlined wherever they are referenced.
 */
package com.pelvonia.sdk;

class ConstantsMetrics {

    /**
     * TYPE_ values name the kind of metric record.
     */
    static final String TYPE_OPEN_APP = "active_user";
    static final String TYPE_CUSTOM_EVENTS = "custom_events";
    static final String TYPE_LOCATION = "geolocation";
    static final String TYPE_USER_ATTRIBUTES = "user_attributes";
    static final String TYPE_TIME_ANDROID = "android";
    static final String TYPE_USER_ACTIVITY = "user_activity";
    static final String TYPE_SOCIAL_ACTIVITY = "social_activity";
    static final String TYPE_APP_PARAMETERS = "app_parameters";
    /**
     * CATEGORY_ values group records. CATEGORY_CUSTOM and SUBTYPE_CUSTOM share the string
     * "custom", so that string alone does not show which constant produced it.
     */
    static final String CATEGORY_PUSH_INTERNAL = "pelvonia_internal";
    static final String CATEGORY_CUSTOM = "custom";
    static final String CATEGORY_TIME = "time";
    static final String CATEGORY_DEFAULT = "default";

    /**
     * SUBTYPE_ values cover app and SDK versions, app opens, and push campaigns opened or
     * received.
     */
    static final String SUBTYPE_APP_VERSION_CODE = "app_version_code";
    static final String SUBTYPE_APP_VERSION_NAME = "app_version_name";
    static final String SUBTYPE_SDK_VERSION = "sdk_version";
    static final String SUBTYPE_OPEN_APP = "app_open";
    static final String SUBTYPE_OPEN_PUSH_CAMPAIGN = "open_push_campaign";
    static final String SUBTYPE_RECEIVED_PUSH_CAMPAIGN = "received_campaign";


    /**
     * Subtypes describing the device.
     */
    static final String SUBTYPE_DEVICE_CARRIER = "device_carrier";
    static final String SUBTYPE_DEVICE_MODEL = "device_model";
    static final String SUBTYPE_DEVICE_RESOLUTION = "device_resolution";
    static final String SUBTYPE_DEVICE_OS = "device_os";

    /**
     * Subtypes for user profile attributes.
     */
    static final String SUBTYPE_FIRST_NAME = "first_name";
    static final String SUBTYPE_LAST_NAME = "last_name";
    static final String SUBTYPE_EMAIL = "email";
    static final String SUBTYPE_PHONE_NUMBER = "phone_number";
    static final String SUBTYPE_FACEBOOK_FRIENDS = "facebook_friends";
    static final String SUBTYPE_TWITTER_FOLLOWERS ="twitter_followers";
    static final String SUBTYPE_CITY = "city";
    static final String SUBTYPE_COUNTRY = "country";
    static final String SUBTYPE_LANGUAGE = "language";
    static final String SUBTYPE_GENDER = "gender";
    static final String SUBTYPE_BORN_DATE = "born_date";


    /**
     * Subtypes for location, social logins, session timing, custom events, purchases, and resume
     * and pause.
     */
    static final String SUBTYPE_LOCATION = "device_location";
    static final String SUBTYPE_LOGIN_FACEBOOK="login_facebook";
    static final String SUBTYPE_LOGIN_TWITTER="login_twitter";
    static final String SUBTYPE_LOGIN_GOOGLE="login_google";
    static final String SUBTYPE_SESSION_TIME="session_time";
    static final String SUBTYPE_CUSTOM="custom";
    static final String SUBTYPE_PURCHASE_PRODUCT="purchase_product";
    static final String SUBTYPE_ON_RESUME="resume";
    static final String SUBTYPE_ON_PAUSE="pause";



}
