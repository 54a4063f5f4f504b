/*
 * Shared key strings and integer codes for the notification module: keys, the guide-type intent
 * extra, and codes for where a push came from and how a guide is shown.
 */
package com.pridatra.notification;

public class Constants {

    public static final String SDK_VERSION = "1.0.0.0";

    public static final String KEY_SDK_APP_INSTALL_TIME = "sdk_app_install_time";
    public static final String KEY_SDK_NOTIFICATION_ENABLE = "sdk_notification_enable";
    public static final String KEY_SDK_NOTIFICATION_LANGUAGE_CODE = "sdk_notification_language_code";
    public static final String KEY_SDK_NOTIFICATION_SKIP_TIME = "sdk_notification_skip_time";
    public static final String KEY_SDK_NOTIFICATION_POPUP = "sdk_notification_popup";
    public static final String KEY_FCM_TOKEN = "sdk_fcm_token";

    public static final String AES_KEY = "YOUR_AES_KEY";
    public static final String EXTRA_GUIDE_TYPE = "guide_type";

    /**
     * PUSH_FROM_* and GUIDE_TYPE_* are separate code sets, so the same number means different
     * things in each.
     */
    public static final int PUSH_FROM_NATIVE = 1;
    public static final int PUSH_FROM_FCM = 2;

    public static final int GUIDE_TYPE_PUSH = 1;
    public static final int GUIDE_TYPE_POPUP = 2;

}
