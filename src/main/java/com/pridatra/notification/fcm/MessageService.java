/*
 * Handles Firebase Cloud Messaging for the notification SDK. Each incoming message is first logged
 * as an arrival event. If the stored SDK notification switch is on, a positive message id from the
 * data payload is then broadcast to NotificationReceiver. Refreshed tokens are saved to shared
 * preferences. Both payload readers need the same two keys, but only the forwarding path also
 * requires the action to be fcm_message.
 */
package com.pridatra.notification.fcm;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pridatra.notification.Constants;
import com.pridatra.notification.FirebaseEvent;
import com.pridatra.notification.receivers.NotificationReceiver;
import com.pridatra.notification.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * @Description: FCM
 * <p>
 * fcm data payload format as below:
 * "data": {
 * "action" : "fcm_message",
 * "message_id" : "0"
 * }
 */
public class MessageService extends FirebaseMessagingService {
    public static final String KEY_ACTION = "action";
    public static final String KEY_MESSAGE_ID = "message_id";
    // fcm 发送数据中 action 内容为 fcm_message
    public static final String ACTION_FCM_MESSAGE = "fcm_message";

    /**
     * Returns -1 when the payload is empty, lacks either key or has an empty message_id; the
     * action value is not compared here, so any action that carries a message id is reported.
     */
    private int getMessageId(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data.isEmpty()) {
            return -1;
        }
        if (!data.containsKey(KEY_ACTION) || !data.containsKey(KEY_MESSAGE_ID)) {
            return -1;
        }
        String strMsgId = data.get(KEY_MESSAGE_ID);
        if (TextUtils.isEmpty(strMsgId)) {
            return -1;
        }
        return Integer.parseInt(strMsgId);
    }

    private void handlerRemoteMessage(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data.isEmpty()) {
            return;
        }
        if (!data.containsKey(KEY_ACTION) || !data.containsKey(KEY_MESSAGE_ID)) {
            return;
        }
        String action = data.get(KEY_ACTION);
        String strMsgId = data.get(KEY_MESSAGE_ID);
        // Both keys exist at this point, but a message is forwarded only when its action equals
        // fcm_message exactly and its id string is non-empty.
        if (TextUtils.isEmpty(strMsgId) || !ACTION_FCM_MESSAGE.equals(action)) {
            return;
        }
        sendFcmMessage(Integer.parseInt(strMsgId));
    }

    private void logArriveEvent(int messageId) {
        // Gives a 12-digit stamp to the minute in the device's current locale and time zone; the
        // id is logged as it comes, so a rejected payload is recorded with num -1.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
        String time = dateFormat.format(new Date());
        HashMap<String, Object> params = new HashMap<>();
        params.put("num", messageId);
        params.put("time", time);
        FirebaseEvent.getInstance(getApplicationContext()).logEvent(FirebaseEvent.EVENT_USER_FCM_ARRIVE, params);
    }

    private void sendFcmMessage(int messageId) {
        // Zero and negative ids, including the -1 returned for bad payloads, are dropped before
        // anything is broadcast.
        if (messageId <= 0) {
            return;
        }
        // The explicit intent targets NotificationReceiver with its alarm action, puts the FCM
        // message id in the alarm id extra and marks the source as FCM.
        Intent intent = new Intent(getApplicationContext(), NotificationReceiver.class);
        intent.setAction(NotificationReceiver.ACTION_ALARM_RECEIVER);
        intent.putExtra(NotificationReceiver.EXTRA_REQUEST_CODE, NotificationReceiver.REQUEST_CODE_NOTIFICATION);
        intent.putExtra(NotificationReceiver.EXTRA_ALARM_ID, messageId);
        intent.putExtra(NotificationReceiver.EXTRA_ALARM_FROM, Constants.PUSH_FROM_FCM);
        getApplicationContext().sendBroadcast(intent);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Arrival is logged before the switch is read, so events are recorded even when
        // notifications are off; the switch counts as on when it was never saved.
        logArriveEvent(getMessageId(remoteMessage));
        // 本地提醒开关
        boolean isRemoteOn = SharedPreferencesUtils.getInstance(getApplicationContext()).get(Constants.KEY_SDK_NOTIFICATION_ENABLE, Boolean.TRUE).booleanValue();
        if (!isRemoteOn) {
            return;
        }
        handlerRemoteMessage(remoteMessage);
    }

    // 保存新的 FCM token
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        SharedPreferencesUtils.getInstance(getApplicationContext()).save(Constants.KEY_FCM_TOKEN, token);
    }
}
