/*
 * Gathers the SDK's shared string constants. They are the tag and name, an event-name prefix built
 * from the name, the external storage root path, the relative service paths returned by the
 * NetSever subclasses' getFunName, and several base URLs.
 */
package com.obraren.overseas;

import android.os.Environment;

public final class SdkConstants {
    public static final String sdkTag = "SeaHorseSdk";
    public static final String sdkName = "SeaHorseSdk";
    /**
     * The prefix is the name plus an underscore, so reportLoginStatus sends its event as this
     * prefix followed by Login.
     */
    public static final String eventPrefix = sdkName + "_";
    /**
     * Read once, when the class is first initialized.
     */
    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
    public static final String accountServicePath = "/overseas_account_service";
    public static final String shenceServicePath = "/overseas_shence_service";
    public static final String storeServicePath = "/overseas_store_service";
    public static final String storeInAppServicePath = "/overseas_store_service_inap";
    public static final String coinServicePath = "/overseas_coin_service";
    public static final String centerBaseUrl = "https://center.vendor.example";
    public static final String commerceBaseUrl = "https://commerce.vendor.example";
    public static final String testBaseUrl = "https://overseas-test.staging.example";
    public static final String attributionServicePath = "/overseas_attribution_callback_service";
    public static final String thinkingBaseUrl = "https://thinkingtrans.vendor.example";
}
