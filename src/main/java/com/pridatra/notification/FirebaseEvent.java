/*
 * Wraps one FirebaseAnalytics instance behind a lazily built singleton. Its logEvent overloads
 * pack one or two parameters, or a whole map, into a Bundle before logging. logInitEvent builds
 * the module-init event from the SDK version, the caller's full-screen flag and the current
 * notification permission state.
 */
package com.pridatra.notification;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pridatra.notification.utils.Utils;

import java.util.HashMap;

public class FirebaseEvent {

    public static final String EVENT_NOTIFICATION_MODULE_INIT = "Notification_Module_Init";

    public static final String EVENT_USER_ALARM_RECEIVER = "User_Alarm_Receiver";
    public static final String EVENT_USER_ALARM_PUSH = "User_Alarm_Push";
    public static final String EVENT_USER_ALARM_NOT_PUSH = "User_Alarm_Not_Push";

    public static final String EVENT_USER_FCM_ARRIVE = "User_FCM_Arrive";
    public static final String EVENT_USER_FCM_PUSH = "User_FCM_Push";

    public static final String EVENT_USER_POPUP_REQUEST_RECEIVE = "User_Popup_Request_Receive";
    public static final String EVENT_USER_POPUP_SHOW_SUC = "User_Popup_Show_Suc";
    public static final String EVENT_USER_POPUP_SHOW_FAIL = "User_Popup_Show_Fail";

    public static final String EVENT_USER_SKIP_ALARM_INFO = "User_Skip_Alarm_Info";
    public static final String EVENT_FULLSCREEN_PUSH_SHOW = "FullScreen_Push_Show";
    public static final String EVENT_FULLSCREEN_PUSH_CLICK = "FullScreen_Push_Click";

    /**
     * Bound to whatever context the first getInstance call supplied; contexts passed on later
     * calls are ignored.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    private static FirebaseEvent sEvent;

    private FirebaseEvent(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Synchronized so that two threads making the first call cannot each create an instance;
     * logInitEvent passes the application context here.
     */
    public static synchronized FirebaseEvent getInstance(Context context) {
        if (sEvent == null) {
            sEvent = new FirebaseEvent(context);
        }

        return sEvent;
    }

    public static void logInitEvent(Context context, boolean fullScreen) {
        boolean permissionEnable = Utils.isNotificationEnabled(context);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("sdk_version", Constants.SDK_VERSION);
        // "enable" reflects the fullScreen argument while "permission" reflects the system
        // notification setting, so the two can differ.
        hashMap.put("enable", fullScreen ? "yes" : "no");
        hashMap.put("permission", permissionEnable ? "yes" : "no");
        FirebaseEvent.getInstance(context.getApplicationContext()).logEvent(EVENT_NOTIFICATION_MODULE_INIT, hashMap);
    }

    public void logEvent(String eventName) {
        mFirebaseAnalytics.logEvent(eventName, null);
    }

    public void logEvent(String eventName, String event, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(event, value);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public void logEvent(String eventName, String event, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(event, value);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * If event1 equals event, the second put overwrites the first and only value1 is sent.
     */
    public void logEvent(String eventName, String event, String value, String event1, String value1) {
        Bundle bundle = new Bundle();
        bundle.putString(event, value);
        bundle.putString(event1, value1);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public void logEvent(String eventName, HashMap<String, Object> map) {
        // Spaces are removed anywhere in the name, so "User Alarm Push" becomes "UserAlarmPush";
        // trim then strips only other leading or trailing whitespace such as tabs.
        eventName = eventName.replace(" ", "").trim();
        // A null or empty map logs the event with null parameters instead of an empty Bundle.
        if (null == map || 0 == map.size()) {
            logEvent(eventName);
            return;
        }
        Bundle bundle = new Bundle();
        // Only Integer, Float, Double, String, Long and Boolean values are copied. Any other type,
        // and any null value, is skipped without notice and never reaches Analytics.
        for (String name : map.keySet()) {
            Object obj = map.get(name);
            if (obj instanceof Integer) {
                bundle.putInt(name, (int) obj);
            } else if (obj instanceof Float) {
                bundle.putFloat(name, (float) obj);
            } else if (obj instanceof Double) {
                bundle.putDouble(name, (double) obj);
            } else if (obj instanceof String) {
                bundle.putString(name, (String) obj);
            } else if (obj instanceof Long) {
                bundle.putLong(name, (long) obj);
            } else if (obj instanceof Boolean) {
                bundle.putBoolean(name, (boolean) obj);
            }
        }
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }
}
