/*
 * Base for the plug-in tests. Before each test, freshPlugin clears the SharedPreferencesUtils and
 * UnityNotificationManager singletons so they pick up the new application context, then takes that
 * application and empties the log. UnityNotificationCache keeps no context, so it needs no reset.
 * The helpers deliver an alarm broadcast, declare a launcher activity and read back the analytics
 * lines; the two that dispatch work also idle the main looper so the results can be checked right
 * away.
 */
package com.pridatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.pridatra.notification.UnityNotificationManager;
import com.pridatra.notification.receivers.NotificationReceiver;
import com.pridatra.notification.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives each test a fresh application: the plug-in's singletons keep the first context they get.
 */
public abstract class PluginTestBase {
    /**
     * Reminder 2 has no message, so posting it fails, and only reminder 1 has a full-screen entry
     * (31). The tests rely on both facts.
     */
    protected static final String CONFIG = """
            {"notifications": [
              {"id": 1, "hour": 9, "minute": 0, "loop": true, "clickEvent": "Morning_Click", "sendEvent": "Morning_Send", "supportFullScreen": true},
              {"id": 2, "hour": 12, "minute": 30, "loop": false, "clickEvent": "Noon_Click", "sendEvent": "Noon_Send"}],
             "messages": [
              {"id": 11, "notification": 1, "contents": [
                {"language": "en", "title": "Good morning", "message": "Your daily reward is ready"},
                {"language": "es", "title": "Buenos días", "message": "Tu recompensa diaria está lista"}]}],
             "fullscreen": [
              {"id": 31, "notification": 1, "contents": [{"language": "en", "title": "Morning", "message": "Claim your morning bonus"}]}]}
            """;
    /**
     * Its package name is "com.pridatra.notification", the one the tests assume for the app under
     * test.
     */
    protected static final ComponentName LAUNCHER = new ComponentName("com.pridatra.notification", "com.game.UnityPlayerActivity");

    protected Application app;

    @Before
    public void freshPlugin() {
        // The field names must match the private static fields exactly, or the reset fails at
        // runtime.
        ReflectionHelpers.setStaticField(SharedPreferencesUtils.class, "sUtils", null);
        ReflectionHelpers.setStaticField(UnityNotificationManager.class, "sManager", null);
        app = RuntimeEnvironment.getApplication();
        // Clearing the log makes events() start at index 0 in every test; some tests assert on
        // fixed positions.
        ShadowLog.clear();
    }

    /** Delivers a reminder's alarm to the receiver, as AlarmManager does when it goes off. */
    protected void sendAlarm(int alarmId, int requestCode) {
        // Imitates the alarm with an explicit component and ACTION_ALARM_RECEIVER. The request
        // code matters: in the tests, 4097 makes the receiver run its checks, while 7 leaves the
        // log unchanged.
        app.sendBroadcast(new Intent(app, NotificationReceiver.class).setAction(NotificationReceiver.ACTION_ALARM_RECEIVER)
                .putExtra("EXTRA_REQUEST_CODE", requestCode).putExtra("EXTRA_ALARM_ID", alarmId));
        idle();
    }

    /** The game's launcher activity, as its manifest would declare it. */
    protected void declareLauncher() {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(LAUNCHER);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(LAUNCHER, filter);
    }

    /** The analytics events logged so far, as "name key=value ...". */
    protected static List<String> events() {
        List<String> lines = new ArrayList<>();
        // Each log line reads as the event name followed by sorted key=value pairs, for example
        // "Morning_Send alarm_id=1 from=local msg_id=11".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            lines.add(item.msg);
        }
        return lines;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
