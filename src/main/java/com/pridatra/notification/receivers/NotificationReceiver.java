/*
 * Handles the broadcasts that drive local notifications: after boot it re-registers every
 * configured alarm, when an alarm fires it runs HandlerPush, and when a notification is tapped it
 * runs handleClickNotify. HandlerPush sends each alarm through a fixed series of gates: request
 * code, SDK enable flag, install-time skip window, cached alarm lookup and cache permission.
 * Whichever gate stops it, a Firebase event with the reason is logged. Settings come from
 * SharedPreferencesUtils, alarm data from UnityNotificationCache, and display from
 * UnityNotificationManager.
 */
package com.pridatra.notification.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pridatra.notification.Alarm;
import com.pridatra.notification.Constants;
import com.pridatra.notification.FirebaseEvent;
import com.pridatra.notification.UnityNotificationCache;
import com.pridatra.notification.UnityNotificationManager;
import com.pridatra.notification.model.AlarmInfo;
import com.pridatra.notification.model.NotificationConfig;
import com.pridatra.notification.utils.SharedPreferencesUtils;
import com.pridatra.notification.utils.Utils;
import com.safedk.android.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class NotificationReceiver extends BroadcastReceiver {

    public static final String ACTION_ALARM_RECEIVER = "com.pridatra.unity.notification.ACTION_ALARM_RECEIVER";
    public static final String ACTION_CLICK_NOTIFICATION = "com.pridatra.unity.notification.ACTION_CLICK_NOTIFICATION";

    public static final String EXTRA_REQUEST_CODE = "EXTRA_REQUEST_CODE";
    public static final String EXTRA_ALARM_ID = "EXTRA_ALARM_ID";
    public static final String EXTRA_ALARM_UUID = "EXTRA_ALARM_UUID";
    public static final String EXTRA_ALARM_FROM = "EXTRA_ALARM_FROM";
    public static final String EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID";
    public static final String EXTRA_ALARM_FULLSCREEN = "EXTRA_ALARM_FULLSCREEN";
    public static final String EXTRA_ALARM_FROM_NOTIFICATION = "EXTRA_ALARM_FROM_NOTIFICATION";

    // push alarm
    public static final int REQUEST_CODE_NOTIFICATION = 0x1001;

    @Override
    public void onReceive(Context context, Intent intent) {


        // The comparison is made on the constant, so a null action matches no branch, and any
        // other action is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // boot complete, init alarm
            initPushAlarm(context);
        } else if (ACTION_ALARM_RECEIVER.equals(intent.getAction())) {
            HandlerPush(context, intent);
        } else if (ACTION_CLICK_NOTIFICATION.equals(intent.getAction())) {
            handleClickNotify(context, intent);
        }
    }

    private void HandlerPush(Context context, Intent intent) {

        int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);
        if (requestCode != REQUEST_CODE_NOTIFICATION) {
            return;
        }

        // A missing source extra is treated as a native push; Utils.formatFrom turns every value
        // other than PUSH_FROM_FCM into "local" for the logged events.
        int from = intent.getIntExtra(EXTRA_ALARM_FROM, Constants.PUSH_FROM_NATIVE);

        // Logged before any gate, so every alarm with the right request code is counted once even
        // if it is dropped later.
        FirebaseEvent.getInstance(context).logEvent(FirebaseEvent.EVENT_USER_ALARM_RECEIVER, "from", Utils.formatFrom(from));

        // Read once with default false; it only adds the parallel popup events below and is passed
        // on to sendNotification.
        boolean openPopup = SharedPreferencesUtils.getInstance(context).get(Constants.KEY_SDK_NOTIFICATION_POPUP, false);

        if (openPopup) {
            FirebaseEvent.getInstance(context).logEvent(FirebaseEvent.EVENT_USER_POPUP_REQUEST_RECEIVE, "from", Utils.formatFrom(from));
        }


        // sdk switch is off
        boolean hasEnable = SharedPreferencesUtils.getInstance(context).get(Constants.KEY_SDK_NOTIFICATION_ENABLE, false);
        // The enable flag defaults to false, so nothing is shown until the flag has been saved as
        // true.
        if (!hasEnable) {
            FirebaseEvent.getInstance(context).logEvent(FirebaseEvent.EVENT_USER_ALARM_NOT_PUSH, "from", Utils.formatFrom(from), "reason", "notification disabled");
            if (openPopup) {
                FirebaseEvent.getInstance(context).logEvent(FirebaseEvent.EVENT_USER_POPUP_SHOW_FAIL, "from", Utils.formatFrom(from), "reason", "notification disabled");
            }
            return;
        }

        // check install time
        boolean isSkipAlarm = Utils.isSkipAlarmWithTime(context);
        if (isSkipAlarm) {
            FirebaseEvent.getInstance(context).logEvent(FirebaseEvent.EVENT_USER_ALARM_NOT_PUSH, "from", Utils.formatFrom(from), "reason", "skip with install time");
            if (openPopup) {
                FirebaseEvent.getInstance(context).logEvent(FirebaseEvent.EVENT_USER_POPUP_SHOW_FAIL, "from", Utils.formatFrom(from), "reason", "skip with install time");
            }

            // Diagnostics for the skip: stored install time, configured skip hours and hours since
            // install, plus the current time in the same yyyyMMddHHmmss layout as the stored
            // install time so the two can be compared.
            String installTime = SharedPreferencesUtils.getInstance(context).get(Constants.KEY_SDK_APP_INSTALL_TIME, "");
            Integer skipHour = SharedPreferencesUtils.getInstance(context).get(Constants.KEY_SDK_NOTIFICATION_SKIP_TIME, 0);

            HashMap<String, Object> map = new HashMap<>();
            map.put("install_time", TextUtils.isEmpty(installTime) ? "unknown" : installTime);
            map.put("skip_hour", skipHour);
            map.put("install_hour", Utils.getInstallHours(context));
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            map.put("current_time", format.format(new Date()));
            FirebaseEvent.getInstance(context).logEvent(FirebaseEvent.EVENT_USER_SKIP_ALARM_INFO, map);

            return;
        }


        // -1 when the extra is absent; whatever the cache returns for that id decides, and a null
        // result stops the push.
        int alarmId = intent.getIntExtra(EXTRA_ALARM_ID, -1);

        AlarmInfo info = UnityNotificationCache.getInstance().getAlarmInfo(context, alarmId);

        if (info == null) {
            FirebaseEvent.getInstance(context).logEvent(FirebaseEvent.EVENT_USER_ALARM_NOT_PUSH, "from", Utils.formatFrom(from), "reason", "alarm info is null");
            if (openPopup) {
                FirebaseEvent.getInstance(context).logEvent(FirebaseEvent.EVENT_USER_POPUP_SHOW_FAIL, "from", Utils.formatFrom(from), "reason", "alarm info is null");
            }
            return;
        }

        // Rescheduling happens before the push check, so a looping alarm keeps its next occurrence
        // even when this one is refused by the cache or fails to send.
        if (info.loop) {
            // set next alarm
            Alarm.setAlarm(context, info);
        }

        // When the cache refuses, the event below records the reason "alarm pushed".
        boolean canPush = UnityNotificationCache.getInstance().checkCanPushAlarm(context, info);
        if (canPush) {
            // show notification
            boolean success = UnityNotificationManager.getInstance().sendNotification(context, info, from, openPopup);
            // Only a successful send registers the id with addSkipAlarm and logs
            // EVENT_USER_ALARM_PUSH.
            if (success) {
                UnityNotificationCache.getInstance().addSkipAlarm(context, info.id); // add skip alarm for next conditions
                FirebaseEvent.getInstance(context).logEvent(FirebaseEvent.EVENT_USER_ALARM_PUSH, "from", Utils.formatFrom(from));
            } else {
                FirebaseEvent.getInstance(context).logEvent(FirebaseEvent.EVENT_USER_ALARM_NOT_PUSH, "from", Utils.formatFrom(from), "reason", "send notification failed");
            }
        } else {
            FirebaseEvent.getInstance(context).logEvent(FirebaseEvent.EVENT_USER_ALARM_NOT_PUSH, "from", Utils.formatFrom(from), "reason", "alarm pushed");
            if (openPopup) {
                FirebaseEvent.getInstance(context).logEvent(FirebaseEvent.EVENT_USER_POPUP_SHOW_FAIL, "from", Utils.formatFrom(from), "reason", "alarm pushed");
            }
        }

    }


    private void handlerPopup() {

    }

    /**
     * Click handling uses the same request-code gate, then looks up the alarm by EXTRA_ALARM_ID;
     * when the cache has no alarm for that id, neither the click event nor the app launch happens.
     */
    private void handleClickNotify(Context context, Intent intent) {
        int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);
        if (requestCode != REQUEST_CODE_NOTIFICATION) {
            return;
        }

        int id = intent.getIntExtra(EXTRA_ALARM_ID, -1);
        int messageId = intent.getIntExtra(EXTRA_MESSAGE_ID, -1);
        int from = intent.getIntExtra(EXTRA_ALARM_FROM, Constants.PUSH_FROM_NATIVE);
        boolean isFullScreen = intent.getBooleanExtra(EXTRA_ALARM_FULLSCREEN, false);

        AlarmInfo info = UnityNotificationCache.getInstance().getAlarmInfo(context, id);
        if (info != null) {
            // Full-screen clicks skip the analytics event; for the rest, the event name comes from
            // the alarm's own clickEvent, with alarm id, message id (-1 if absent) and source as
            // parameters.
            if (!isFullScreen) {
                HashMap<String, Object> clickParams = new HashMap<>();
                clickParams.put("alarm_id", info.id);
                clickParams.put("msg_id", messageId);
                clickParams.put("from", Utils.formatFrom(from));
                FirebaseEvent.getInstance(context).logEvent(info.clickEvent, clickParams);
            }

            // When EXTRA_ALARM_FROM_NOTIFICATION is absent or false, the app's launcher intent is
            // started; when it is true, no activity is started here.
            boolean isStartActivity = intent.getBooleanExtra(EXTRA_ALARM_FROM_NOTIFICATION, false);
            if (!isStartActivity) {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                startActivity(context, launchIntent);
            }
        }

    }

    /**
     * Runs on boot: each entry in the cached config's infos list goes through Alarm.setAlarm with
     * the application context; a null config or a null or empty list schedules nothing.
     */
    private void initPushAlarm(Context context) {
        NotificationConfig config = UnityNotificationCache.getInstance().GetNotificationConfig(context.getApplicationContext());
        if (config != null) {
            if (config.infos != null && config.infos.size() != 0) {
                for (int i = 0; i < config.infos.size(); i++) {
                    Alarm.setAlarm(context.getApplicationContext(), config.infos.get(i));
                }
            }
        }
    }

    /**
     * Returns silently for a null intent, which covers getLaunchIntentForPackage returning null
     * when the package has no launcher activity.
     */
    public static void startActivity(Context context, Intent intent) {

        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
