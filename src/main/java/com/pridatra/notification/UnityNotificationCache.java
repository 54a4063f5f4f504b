package com.pridatra.notification;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pridatra.notification.model.AlarmInfo;
import com.pridatra.notification.model.MsgInfo;
import com.pridatra.notification.model.NotificationConfig;
import com.pridatra.notification.utils.SharedPreferencesUtils;
import com.pridatra.notification.utils.Utils;

/**
 * Keeps the reminder config and the record of the reminders pushed each day in the preferences
 * that SharedPreferencesUtils wraps.
 */
public class UnityNotificationCache {

    private static final String KEY_NOTIFICATION_CONFIG = "sdk_notification_config";
    private static final String KEY_SKIP_ALARM_PREFIX = "sdk_skip_alarm_";

    private static UnityNotificationCache sCache;

    public static synchronized UnityNotificationCache getInstance() {
        if (sCache == null) {
            sCache = new UnityNotificationCache();
        }
        return sCache;
    }

    public void saveNotificationConfig(Context context, String json) {
        SharedPreferencesUtils.getInstance(context).save(KEY_NOTIFICATION_CONFIG, json);
    }

    public void cleanNotificationConfig(Context context) {
        SharedPreferencesUtils.getInstance(context).clear(KEY_NOTIFICATION_CONFIG);
    }

    /**
     * Null when no config is stored or the stored text does not parse.
     */
    public NotificationConfig GetNotificationConfig(Context context) {
        String json = SharedPreferencesUtils.getInstance(context).get(KEY_NOTIFICATION_CONFIG, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, NotificationConfig.class);
        } catch (Exception e) {
            return null;
        }
    }

    public AlarmInfo getAlarmInfo(Context context, int alarmId) {
        NotificationConfig config = GetNotificationConfig(context);
        if (config == null || config.infos == null) {
            return null;
        }
        for (AlarmInfo info : config.infos) {
            if (info.id == alarmId) {
                return info;
            }
        }
        return null;
    }

    public MsgInfo getFullScreenMsgInfo(Context context, int alarmId) {
        NotificationConfig config = GetNotificationConfig(context);
        if (config == null || config.fullscreen == null) {
            return null;
        }
        for (MsgInfo msg : config.fullscreen) {
            if (msg.notification == alarmId) {
                return msg;
            }
        }
        return null;
    }

    /**
     * One code per reminder, so a reminder's new alarm replaces its own earlier one and no other's.
     */
    public int getNotificationRequestCode(Context context, int alarmId) {
        return alarmId;
    }

    /**
     * Records the reminder as done for today.
     */
    public void addSkipAlarm(Context context, int alarmId) {
        SharedPreferencesUtils.getInstance(context).save(KEY_SKIP_ALARM_PREFIX + alarmId, Utils.getTodayDate());
    }

    /**
     * False for a reminder recorded today; a record of an earlier day does not count.
     */
    public boolean checkCanPushAlarm(Context context, AlarmInfo info) {
        String date = SharedPreferencesUtils.getInstance(context).get(KEY_SKIP_ALARM_PREFIX + info.id, "");
        return !Utils.getTodayDate().equals(date);
    }
}
