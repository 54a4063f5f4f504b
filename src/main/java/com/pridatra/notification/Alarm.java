/*
 * Schedules a broadcast to NotificationReceiver at the next occurrence of an alarm's hour and
 * minute, carrying the alarm id so the receiver can tell which alarm fired.
 */
package com.pridatra.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pridatra.notification.model.AlarmInfo;
import com.pridatra.notification.receivers.NotificationReceiver;
import com.pridatra.notification.utils.NotificationUtils;

public class Alarm {

    public static void setAlarm(Context context, AlarmInfo info){
        int id = info.id;
        // This value is handed to AlarmManager as an RTC_WAKEUP time, so it must be wall-clock
        // epoch milliseconds.
        long triggerInMills = NotificationUtils.getNextAlarmPushTime(info.hour,info.minute);
        PendingIntent sender;

        Intent receiverIntent = new Intent(context, NotificationReceiver.class);
        receiverIntent.setAction(NotificationReceiver.ACTION_ALARM_RECEIVER);
        receiverIntent.putExtra(NotificationReceiver.EXTRA_REQUEST_CODE, NotificationReceiver.REQUEST_CODE_NOTIFICATION);
        receiverIntent.putExtra(NotificationReceiver.EXTRA_ALARM_ID, id);
        // Android matches PendingIntents by request code plus intent, so the code cached for this
        // id decides which existing pending broadcast is reused.
        int requestCode = UnityNotificationCache.getInstance().getNotificationRequestCode(context, id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            sender = PendingIntent.getBroadcast(context, requestCode, receiverIntent, PendingIntent.FLAG_MUTABLE);
        }else {
            sender = PendingIntent.getBroadcast(context, requestCode, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From Android 12 on, the alarm repeats inexactly every fifteen minutes starting at the
        // trigger time. Earlier versions get a single exact alarm that also fires while the device
        // is idle.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,triggerInMills,AlarmManager.INTERVAL_FIFTEEN_MINUTES, sender);
        }else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerInMills, sender);
        }
    }
}
