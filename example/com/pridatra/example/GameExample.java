/*
 * Runs the plug-in the way the game would, with Robolectric standing in for Android, and prints
 * what each step leaves behind. It covers the scheduled alarms, posted notifications, started
 * activities and the analytics events read back from the log under the "FirebaseAnalytics" tag.
 * The steps depend on their order. The install time, language and config are set before
 * startNotification schedules anything. The tap in step 4 needs the notification that step 3
 * posted. Each firing or delivery is followed by idling the main looper so that queued broadcasts
 * and handlers have run before anything is printed.
 */
package com.pridatra.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;

import com.google.firebase.messaging.RemoteMessage;
import com.pridatra.gaid.helper.GAIDReader;
import com.pridatra.notification.UnityNotification;
import com.pridatra.notification.fcm.MessageService;
import com.pridatra.unity.tools.VibratorTools;
import com.pridatra.unity.tools.share.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays the game's part: calls the plug-in's public classes as the game's C# scripts would, with
 * Robolectric playing Android, and prints what comes back. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Two looping reminders: id 1 at 9:00, which alone allows a full-screen card, and id 2 at
     * 20:30. Messages and full-screen entries name their reminder through "notification", which
     * UnityNotificationManager matches against the reminder's id. Reminder 1 therefore has message
     * 11 and full-screen entry 31, and reminder 2 has message 21.
     */
    private static final String CONFIG = "{\"notifications\": ["
            + "{\"id\": 1, \"hour\": 9, \"minute\": 0, \"loop\": true, \"clickEvent\": \"Morning_Click\", \"sendEvent\": \"Morning_Send\", \"supportFullScreen\": true},"
            + "{\"id\": 2, \"hour\": 20, \"minute\": 30, \"loop\": true, \"clickEvent\": \"Evening_Click\", \"sendEvent\": \"Evening_Send\"}],"
            + "\"messages\": ["
            + "{\"id\": 11, \"notification\": 1, \"contents\": [{\"language\": \"en\", \"title\": \"Good morning\", \"message\": \"Your daily reward is ready\"},"
            + "{\"language\": \"es\", \"title\": \"Buenos días\", \"message\": \"Tu recompensa diaria está lista\"}]},"
            + "{\"id\": 21, \"notification\": 2, \"contents\": [{\"language\": \"en\", \"title\": \"Evening match\", \"message\": \"Your friends are playing\"},"
            + "{\"language\": \"es\", \"title\": \"Partida nocturna\", \"message\": \"Tus amigos están jugando\"}]}],"
            + "\"fullscreen\": [{\"id\": 31, \"notification\": 1, \"contents\": [{\"language\": \"en\", \"title\": \"Morning\", \"message\": \"Claim your morning bonus\"}]}]}";

    /**
     * Index of the first log entry not yet printed; it persists across calls so each step prints
     * only its own events.
     */
    private int eventsShown;

    /**
     * Prints from the cursor to the end of the log and leaves the cursor at the end. For example,
     * with 3 entries and the cursor at 1, it prints entries 1 and 2 and stops at 3.
     */
    private void printEvents() {
        var events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        for (; eventsShown < events.size(); eventsShown++) {
            System.out.println("    event: " + events.get(eventsShown).msg);
        }
    }

    /**
     * Reads title and text through the notification shadow for every notification the shadow
     * NotificationManager holds, including ones from earlier steps.
     */
    private void printNotifications(Application app) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("    notification: \"" + shadowOf(n).getContentTitle() + "\" / \"" + shadowOf(n).getContentText() + "\"");
        }
    }

    @Test
    public void playTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The game's own launcher activity, as its manifest declares it.
        ComponentName launcher = new ComponentName(app.getPackageName(), "com.unity3d.player.UnityPlayerActivity");
        // The MAIN/LAUNCHER filter, together with the component registered below, lets a launcher
        // lookup on the package manager find this activity, and step 4 prints the class of
        // whatever was started.
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        // A real Activity is needed because ShareUtils.shareToApp takes one, and its shadow
        // records the chooser that step 7 reads.
        Activity game = Robolectric.setupActivity(Activity.class);
        UnityNotification notification = UnityNotification.getInstance();

        System.out.println("1. initNotification(installed three days ago, skip 0 h, enabled, Spanish)");
        // 72 × 3,600,000 = 259,200,000 ms, so the install stamp lies three days back, in the
        // yyyyMMddHHmmss form initNotification receives.
        String installTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - 72 * 3600_000L));
        notification.initNotification(app, installTime, 0, true, "Spanish");
        printEvents();

        System.out.println("2. setNotificationConfig(two reminders, their messages, one full-screen message), startNotification");
        notification.setNotificationConfig(app, CONFIG);
        notification.startNotification(app);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Each alarm's PendingIntent keeps the intent it was made from; its EXTRA_ALARM_ID tells
        // which reminder it belongs to, and -1 shows up when the extra is missing.
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            System.out.println("    alarm: reminder " + shadowOf(alarm.operation).getSavedIntent().getIntExtra("EXTRA_ALARM_ID", -1)
                    + " at " + new Date(alarm.getTriggerAtMs()));
        }

        System.out.println("3. the first alarm fires");
        // Fires only reminder 1's alarm and stops at the first match, so reminder 2 stays pending.
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("EXTRA_ALARM_ID", -1) == 1) {
                alarm.operation.send();
                break;
            }
        }
        // send only queues the broadcast; idling the main looper delivers it before the
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        printNotifications(app);
        printEvents();

        System.out.println("4. the player taps the notification");
        // Index 0 is the notification posted in step 3; sending its contentIntent delivers the
        // click broadcast just as a tap would.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent from the shadow's queue, so it can be read
        // only once.
        System.out.println("    opened: " + shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        printEvents();

        System.out.println("5. a push message arrives: action=fcm_message, message_id=2");
        Bundle data = new Bundle();
        data.putString("action", "fcm_message");
        data.putString("message_id", "2");
        // The service is built through its lifecycle, and onMessageReceived is called directly
        // with a payload built from the Bundle, with no network involved.
        Robolectric.setupService(MessageService.class).onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
        printNotifications(app);
        printEvents();

        System.out.println("6. VibratorTools.vibrator(200 ms)");
        VibratorTools.vibrator(app, 200L);
        System.out.println("    hasVibrator: " + VibratorTools.hasVibrator(app) + ", vibrated for "
                + shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() + " ms");

        System.out.println("7. ShareUtils.shareToApp(chooser, \"Beat my score!\")");
        // Passes an empty string as the second argument; the printout below reads the chooser's
        // wrapped intent from EXTRA_INTENT to show the shared text.
        boolean shared = ShareUtils.shareToApp(game, "", "Beat my score!");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        System.out.println("    shared: " + shared + ", started " + chooser.getAction() + " with text \""
                + chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT) + "\"");

        System.out.println("8. GAIDReader.getGAID");
        // The callback may come on another thread, so the latch holds the method open. If no
        // answer arrives within 5 seconds, await returns false and the method ends without
        // printing.
        CountDownLatch read = new CountDownLatch(1);
        GAIDReader.getGAID(app, (gaid, limited) -> {
            System.out.println("    advertising id: " + gaid + ", limit ad tracking: " + limited);
            read.countDown();
        });
        read.await(5, TimeUnit.SECONDS);
    }
}
