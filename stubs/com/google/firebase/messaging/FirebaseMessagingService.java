package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for Firebase's messaging service, which can't run here: a plain Android service whose
 * two callbacks subclasses extend; each writes what arrived to Android's log.
 */
public class FirebaseMessagingService extends Service {
    private static final String TAG = "FirebaseMessaging";

    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "message received: " + remoteMessage.getData());
    }

    public void onNewToken(String token) {
        Log.d(TAG, "new token: " + token);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
