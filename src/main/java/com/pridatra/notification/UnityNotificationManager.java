/*
 * Posts reminder notifications and cancels them again. sendNotification rereads the stored config
 * and picks one of the reminder's messages at random. It then makes sure the channel exists,
 * builds a click PendingIntent aimed at NotificationReceiver and adds a full-screen intent to
 * NotificationActivity when the reminder allows it. The notification is posted under the tag
 * CHANNEL_ID with the reminder id as its number, and the method then optionally shows the overlay
 * popup and logs analytics events. handlerAppLaunch relies on that tag to cancel only this
 * module's notifications. The singleton owns one OverlayPopupWindow, created on first need.
 */
package com.pridatra.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pridatra.notification.model.AlarmInfo;
import com.pridatra.notification.model.MsgInfo;
import com.pridatra.notification.model.NotificationConfig;
import com.pridatra.notification.popup.OverlayPopupWindow;
import com.pridatra.notification.receivers.NotificationReceiver;
import com.pridatra.notification.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Posts the reminders and clears them when the player is back in the game.
 */
public class UnityNotificationManager {

    // Channel id, and the tag that marks the notifications this module posts.
    private static final String CHANNEL_ID = "pridatra_notification";

    /**
     * The tests clear this field by reflection so that each test gets a new manager.
     */
    private static UnityNotificationManager sManager;

    /**
     * Built once from the application context and reused for every later popup.
     */
    private OverlayPopupWindow mPopupWindow;

    public static synchronized UnityNotificationManager getInstance() {
        if (sManager == null) {
            sManager = new UnityNotificationManager();
        }
        return sManager;
    }

    /**
     * Posts the reminder with one of its messages, picked at random. Returns false, posting
     * nothing, when the config holds no message for the reminder.
     */
    public boolean sendNotification(Context context, AlarmInfo info, int from, boolean openPopup) {
        NotificationConfig config = UnityNotificationCache.getInstance().GetNotificationConfig(context);
        List<MsgInfo> messages = new ArrayList<>();
        if (config != null && config.messages != null) {
            for (MsgInfo msg : config.messages) {
                if (msg.notification == info.id) {
                    messages.add(msg);
                }
            }
        }
        if (messages.isEmpty()) {
            return false;
        }
        // Uniform choice among the matches; with messages 11 and 12 for a reminder, either can
        // appear on any post.
        MsgInfo msg = messages.get(new Random().nextInt(messages.size()));

        // Notification channels exist from Android O on; recreating an existing channel does not
        // change its importance, so calling this on every post is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notification", NotificationManager.IMPORTANCE_HIGH));
        }

        Intent clickIntent = new Intent(context, NotificationReceiver.class);
        clickIntent.setAction(NotificationReceiver.ACTION_CLICK_NOTIFICATION);
        clickIntent.putExtra(NotificationReceiver.EXTRA_REQUEST_CODE, NotificationReceiver.REQUEST_CODE_NOTIFICATION);
        clickIntent.putExtra(NotificationReceiver.EXTRA_ALARM_ID, info.id);
        clickIntent.putExtra(NotificationReceiver.EXTRA_MESSAGE_ID, msg.id);
        clickIntent.putExtra(NotificationReceiver.EXTRA_ALARM_FROM, from);
        // The request code equals the reminder id, so with FLAG_UPDATE_CURRENT a reminder's later
        // post refreshes its own click extras. FLAG_IMMUTABLE is required from Android 12 on.
        int requestCode = UnityNotificationCache.getInstance().getNotificationRequestCode(context, info.id);
        PendingIntent clickPending = PendingIntent.getBroadcast(context, requestCode, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notify_icon)
                .setContentTitle(Utils.GetMsgTitle(context, msg))
                .setContentText(Utils.GetMsgContent(context, msg))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(clickPending)
                .setAutoCancel(true);

        // The full-screen card only comes up while the screen is locked or off.
        if (info.supportFullScreen
                && UnityNotificationCache.getInstance().getFullScreenMsgInfo(context, info.id) != null
                && Utils.isCanSendPopup(context)) {
            // Carries the reminder id and source so the full-screen activity can look up its card;
            // NEW_TASK is needed to start it from a non-activity context.
            Intent fullScreenIntent = new Intent(context, NotificationActivity.class);
            fullScreenIntent.putExtra(NotificationReceiver.EXTRA_ALARM_ID, info.id);
            fullScreenIntent.putExtra(NotificationReceiver.EXTRA_ALARM_FROM, from);
            fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // It reuses the click's request code without clashing, because an activity
            // PendingIntent and a broadcast PendingIntent are kept apart by type.
            builder.setFullScreenIntent(PendingIntent.getActivity(context, requestCode, fullScreenIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), true);
        }

        // A second post of the same reminder replaces the first, because tag and id are the same;
        // the tag is also what handlerAppLaunch looks for.
        NotificationManagerCompat.from(context).notify(CHANNEL_ID, info.id, builder.build());

        if (openPopup) {
            if (mPopupWindow == null) {
                mPopupWindow = new OverlayPopupWindow(context.getApplicationContext());
            }
            mPopupWindow.showPopupWindow(info, from);
        }

        // Shared by both events; the tests see them as "alarm_id=1 from=local msg_id=11", with
        // from written as a word such as local or fcm.
        HashMap<String, Object> params = new HashMap<>();
        params.put("alarm_id", info.id);
        params.put("msg_id", msg.id);
        params.put("from", Utils.formatFrom(from));
        // The reminder's own send event is optional and logged only when the config names one.
        if (!TextUtils.isEmpty(info.sendEvent)) {
            FirebaseEvent.getInstance(context).logEvent(info.sendEvent, params);
        }
        // Pushes that came through FCM also log the common FCM push event next to the reminder's
        // own.
        if (from == Constants.PUSH_FROM_FCM) {
            FirebaseEvent.getInstance(context).logEvent(FirebaseEvent.EVENT_USER_FCM_PUSH, params);
        }
        return true;
    }

    /**
     * The player is back in the game: cancels this module's reminders that are still showing.
     */
    public void handlerAppLaunch(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications posted without this tag, such as the tests' plain id 99, are left alone.
        for (StatusBarNotification sbn : manager.getActiveNotifications()) {
            if (CHANNEL_ID.equals(sbn.getTag())) {
                manager.cancel(sbn.getTag(), sbn.getId());
            }
        }
    }
}
