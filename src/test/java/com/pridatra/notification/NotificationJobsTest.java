/*
 * Drives the notification plug-in end to end through its public calls: init and settings, config
 * storage, alarm scheduling and reboot, posting when an alarm fires, taps, FCM pushes,
 * permissions, launch clean-up, locale, and the receiver's early exits. The tests check results
 * through Robolectric shadows, stored preferences and the analytics lines the base class reads
 * from the log. Most tests call initWithConfig first, because the receiver needs a stored install
 * time, language and reminder config. fireAlarm sends the PendingIntents that startNotification
 * scheduled, which imitates the system's alarm delivery.
 */
package com.pridatra.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.pridatra.PluginTestBase;
import com.pridatra.notification.fcm.MessageService;
import com.pridatra.notification.utils.LanguageUtil;
import com.pridatra.notification.utils.NotificationUtils;
import com.pridatra.notification.utils.SharedPreferencesUtils;
import com.pridatra.notification.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest extends PluginTestBase {

    /**
     * A process-wide singleton, reused across tests; only the two singletons the base class resets
     * start fresh.
     */
    private final UnityNotification plugin = UnityNotification.getInstance();

    /**
     * Locale.US keeps the digits ASCII. For 48 hours the stamp lies 172,800,000 ms back, and the
     * long multiplier keeps the product out of int range.
     */
    private static String hoursAgo(int hours) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis() - hours * 3600_000L));
    }

    /**
     * Installed two days back with skip 0 and enabled, so the install-time check lets alarms
     * through.
     */
    private void initWithConfig(String language) {
        plugin.initNotification(app, hoursAgo(48), 0, true, language);
        plugin.setNotificationConfig(app, CONFIG);
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Sends every alarm for the reminder without stopping at the first, then idles so the receiver
     * has run before anything is checked.
     */
    private void fireAlarm(int alarmId) throws Exception {
        for (ScheduledAlarm alarm : alarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("EXTRA_ALARM_ID", -1) == alarmId) {
                alarm.operation.send();
            }
        }
        idle();
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void initStoresSettingsAndLogsTheInitEvent() {
        // With the permission granted, the init event is expected to report permission=yes next to
        // enable=yes.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        plugin.initNotification(app, "20260101120000", 24, true, "Spanish");
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(app);
        assertEquals("20260101120000", prefs.get("sdk_app_install_time", ""));
        assertEquals(24, (int) prefs.get("sdk_notification_skip_time", 0));
        assertEquals("Spanish", Utils.getLanguage(app).name());
        assertEquals("Notification_Module_Init enable=yes permission=yes sdk_version=1.0.0.0", events().get(0));

        plugin.updateEnable(app, false);
        plugin.updateLanguage(app, "Portuguese");
        // updateHasPopup is static, unlike the other setters, yet it writes to the same
        // preferences.
        UnityNotification.updateHasPopup(app, true);
        assertFalse(prefs.get("sdk_notification_enable", true));
        assertEquals("Portuguese", prefs.get("sdk_notification_language_code", ""));
        assertTrue(prefs.get("sdk_notification_popup", false));
    }

    @Test
    public void configIsStoredParsedAndCleaned() {
        UnityNotificationCache cache = UnityNotificationCache.getInstance();
        plugin.setNotificationConfig(app, CONFIG);
        // Reminder 7 does not exist and reminder 2 has no full-screen entry, so both lookups
        // return null.
        assertEquals(2, cache.GetNotificationConfig(app).infos.size());
        assertEquals("Noon_Click", cache.getAlarmInfo(app, 2).clickEvent);
        assertEquals(31, cache.getFullScreenMsgInfo(app, 1).id);
        assertNull(cache.getAlarmInfo(app, 7));
        assertNull(cache.getFullScreenMsgInfo(app, 2));

        // Malformed JSON is stored as it is, and GetNotificationConfig turns its parse failure
        // into null.
        plugin.setNotificationConfig(app, "{not json");
        assertNull(cache.GetNotificationConfig(app));
        plugin.setNotificationConfig(app, CONFIG);
        plugin.cleanNotifications(app);
        assertNull(cache.GetNotificationConfig(app));
    }

    @Test
    public void startSetsOneAlarmPerReminderAndBootSetsThemAgain() {
        initWithConfig("English");
        plugin.startNotification(app);
        assertEquals(2, alarms().size());
        // Assumes the scheduled list is in start order, so index 1 is reminder 2 at 12:30.
        assertEquals(NotificationUtils.getNextAlarmPushTime(12, 30), alarms().get(1).getTriggerAtMs());

        // Cancelling leaves no alarms, so only the boot broadcast can account for the two that are
        // counted afterwards.
        for (ScheduledAlarm alarm : alarms()) {
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        assertEquals(2, alarms().size());
    }

    @Test
    public void firedReminderIsPostedInTheConfiguredLanguageOncePerDay() throws Exception {
        initWithConfig("Spanish");
        plugin.startNotification(app);
        // The full-screen card needs a locked or dark screen, so the keyguard is locked before the
        // alarm fires.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        fireAlarm(1);

        Notification n = posted().get(0);
        assertEquals(NotificationActivity.class.getName(), shadowOf(n.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Buenos días", shadowOf(n).getContentTitle());
        assertEquals("Tu recompensa diaria está lista", shadowOf(n).getContentText());
        assertTrue(events().contains("Morning_Send alarm_id=1 from=local msg_id=11"));
        assertTrue(events().contains("User_Alarm_Push from=local"));
        // The looping reminder set its next alarm before it was posted.
        assertEquals(2, alarms().size());

        // A second firing on the same day finds today's record and posts nothing new.
        fireAlarm(1);
        assertEquals(1, posted().size());
        assertTrue(events().contains("User_Alarm_Not_Push from=local reason=alarm pushed"));
    }

    @Test
    public void skippedReminderIsNotPostedToday() throws Exception {
        initWithConfig("English");
        plugin.startNotification(app);
        // Writes today's date for reminder 1, which blocks the firing below just as an earlier
        // post would.
        plugin.skipNotification(app, 1);
        fireAlarm(1);
        assertTrue(posted().isEmpty());
        assertTrue(events().contains("User_Alarm_Not_Push from=local reason=alarm pushed"));
    }

    @Test
    public void tappedNotificationLogsItsClickEventAndOpensTheGame() throws Exception {
        declareLauncher();
        initWithConfig("English");
        plugin.startNotification(app);
        fireAlarm(1);
        posted().get(0).contentIntent.send();
        idle();
        assertTrue(events().contains("Morning_Click alarm_id=1 from=local msg_id=11"));
        assertEquals(LAUNCHER, shadowOf(app).getNextStartedActivity().getComponent());
    }

    /**
     * A null messageId leaves the key out of the payload altogether.
     */
    private void push(String action, String messageId) {
        Bundle data = new Bundle();
        data.putString("action", action);
        if (messageId != null) {
            data.putString("message_id", messageId);
        }
        Robolectric.setupService(MessageService.class).onMessageReceived(new RemoteMessage(data));
        idle();
    }

    @Test
    public void pushMessageReachesTheReceiverAsFcmAndTokenIsKept() {
        initWithConfig("English");
        push("fcm_message", "1");
        // Index 0 is the init event, so the push's arrival comes at index 1.
        assertTrue(events().get(1).startsWith("User_FCM_Arrive num=1 time="));
        assertTrue(events().contains("User_Alarm_Receiver from=fcm"));
        assertTrue(events().contains("User_FCM_Push alarm_id=1 from=fcm msg_id=11"));
        assertEquals(1, posted().size());

        Robolectric.setupService(MessageService.class).onNewToken("token-42");
        assertEquals("token-42", UnityNotification.getFirebaseMessageToken(app));
    }

    @Test
    public void pushPayloadChecks() {
        initWithConfig("English");
        push("other_action", "1");
        push("fcm_message", null);
        push("fcm_message", "0");
        assertTrue(events().get(2).startsWith("User_FCM_Arrive num=-1 "));
        plugin.updateEnable(app, false);
        push("fcm_message", "1");
        assertEquals(5, events().size());
        assertTrue(events().get(4).startsWith("User_FCM_Arrive num=1 "));
        assertTrue(posted().isEmpty());
    }

    @Test
    public void permissionChecks() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        String post = Manifest.permission.POST_NOTIFICATIONS;
        // With nothing granted and no rationale set, the permission counts as permanently denied
        // until the rationale flag is turned on.
        assertFalse(UnityNotification.checkHasNotificationPermission(app));
        assertTrue(UnityNotification.isPermissionPermanentlyDenied(activity, post));
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(post, true);
        assertTrue(UnityNotification.shouldShowRequestPermissionRationale(activity));
        assertFalse(UnityNotification.isPermissionPermanentlyDenied(activity, post));
        shadowOf(app).grantPermissions(post);
        assertTrue(UnityNotification.checkHasNotificationPermission(app));
        assertFalse(UnityNotification.hasOverlayPermission(app));
    }

    @Test
    public void appLaunchCancelsOnlyThisModulesReminders() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An untagged notification from elsewhere in the app, which logAppLaunch must leave in
        // place.
        manager.notify(99, new Notification());
        initWithConfig("English");
        plugin.startNotification(app);
        fireAlarm(1);
        assertEquals(2, posted().size());
        plugin.logAppLaunch(app);
        assertEquals(1, posted().size());
        assertEquals(99, manager.getActiveNotifications()[0].getId());
    }

    @Test
    public void setLocaleAppliesTheLanguageOrFallsBackToEnglish() {
        LanguageUtil.setLocale(app, "Portuguese");
        assertEquals("pt", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("pt", Locale.getDefault().getLanguage());
        // An unknown language name falls back to English.
        LanguageUtil.setLocale(app, "Klingon");
        assertEquals("en", Locale.getDefault().getLanguage());
    }

    @Test
    public void receiverChecksExitEarlyWithTheirReason() {
        initWithConfig("English");
        UnityNotification.updateHasPopup(app, true);
        // Request code 7 leaves only the init event in the log, while 4097 lets the receiver run
        // its checks. Reminder 42 does not exist; with the popup enabled, it logs both the push
        // failure and the popup failure.
        sendAlarm(1, 7);
        assertEquals(1, events().size());
        sendAlarm(42, 4097);
        assertTrue(events().contains("User_Alarm_Not_Push from=local reason=alarm info is null"));
        assertTrue(events().contains("User_Popup_Show_Fail from=local reason=alarm info is null"));
        // Reminder 2 has no message in the config, so posting fails.
        sendAlarm(2, 4097);
        assertTrue(events().contains("User_Alarm_Not_Push from=local reason=send notification failed"));
        // Installed 2 hours ago with a 24-hour skip, so the alarm is held back. The event carries
        // install_hour=2 and the first 10 digits (yyyyMMddHH) of the install stamp.
        plugin.initNotification(app, hoursAgo(2), 24, true, "English");
        sendAlarm(1, 4097);
        assertTrue(events().contains("User_Alarm_Not_Push from=local reason=skip with install time"));
        assertTrue(events().get(events().size() - 1).contains("install_hour=2 install_time=" + hoursAgo(2).substring(0, 10)));
        plugin.updateEnable(app, false);
        sendAlarm(1, 4097);
        assertTrue(events().contains("User_Alarm_Not_Push from=local reason=notification disabled"));
        assertTrue(posted().isEmpty());

        // After clean-up no config is left, so even reminder 1 now ends with "alarm info is null".
        plugin.cleanNotifications(app);
        plugin.initNotification(app, hoursAgo(48), 0, true, "English");
        sendAlarm(1, 4097);
        assertTrue(events().get(events().size() - 1).endsWith("reason=alarm info is null"));
    }

    @Test
    public void installTimeSkipByHoursAndFirstDay() {
        // With the install 2 hours back, a skip of 3 holds alarms and a skip of 1 does not. A skip
        // of -1 holds them only on the install day, and an empty install time skips nothing and
        // reports -1 install hours.
        plugin.initNotification(app, hoursAgo(2), 3, true, "English");
        assertTrue(Utils.isSkipAlarmWithTime(app));
        plugin.initNotification(app, hoursAgo(2), 1, true, "English");
        assertFalse(Utils.isSkipAlarmWithTime(app));
        plugin.initNotification(app, hoursAgo(0), -1, true, "English");
        assertTrue(Utils.isSkipAlarmWithTime(app));
        plugin.initNotification(app, hoursAgo(48), -1, true, "English");
        assertFalse(Utils.isSkipAlarmWithTime(app));
        plugin.initNotification(app, "", 3, true, "English");
        assertFalse(Utils.isSkipAlarmWithTime(app));
        assertEquals(-1, Utils.getInstallHours(app));
    }

    @Test
    public void onlyTodaysRecordKeepsAReminderBack() {
        initWithConfig("English");
        UnityNotificationCache cache = UnityNotificationCache.getInstance();
        plugin.skipNotification(app, 1);
        assertFalse(cache.checkCanPushAlarm(app, cache.getAlarmInfo(app, 1)));
        assertTrue(cache.checkCanPushAlarm(app, cache.getAlarmInfo(app, 2)));
        // A record from an earlier date no longer blocks the reminder.
        SharedPreferencesUtils.getInstance(app).save("sdk_skip_alarm_1", "2000-01-01");
        assertTrue(cache.checkCanPushAlarm(app, cache.getAlarmInfo(app, 1)));
    }

    @Test
    public void nextAlarmTimeIsTodayWhenAheadOfNowElseTomorrow() {
        Calendar now = Calendar.getInstance();
        long later = now.getTimeInMillis() + 3600_000L;
        Calendar in = Calendar.getInstance();
        in.setTimeInMillis(later);
        // Only hour and minute are passed, so the seconds are dropped. A target one hour ahead
        // lands today at or before "later", while one an hour back moves to tomorrow, about 23
        // hours away, which clears the 22-hour bound.
        long next = NotificationUtils.getNextAlarmPushTime(in.get(Calendar.HOUR_OF_DAY), in.get(Calendar.MINUTE));
        assertTrue(next > now.getTimeInMillis() && next <= later);
        in.setTimeInMillis(now.getTimeInMillis() - 3600_000L);
        next = NotificationUtils.getNextAlarmPushTime(in.get(Calendar.HOUR_OF_DAY), in.get(Calendar.MINUTE));
        assertTrue(next > now.getTimeInMillis() + 22 * 3600_000L);
    }
}
