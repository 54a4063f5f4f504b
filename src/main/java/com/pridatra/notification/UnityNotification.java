/*
 * Entry point for the host app. A single shared instance stores settings in shared preferences for
 * the rest of the notification code, hands the notification config to the cache, and schedules one
 * alarm per configured entry. initNotification is the setup call: it saves install time, skip
 * time, the enable flag and the language, then logs an init event. Static helpers check and open
 * the notification and overlay permission screens, optionally following them with a guide screen,
 * and a wrapper starts activities.
 */
package com.pridatra.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.pridatra.notification.guide.GuideActivity;
import com.pridatra.notification.model.NotificationConfig;
import com.pridatra.notification.utils.SharedPreferencesUtils;
import com.safedk.android.utils.Logger;

public class UnityNotification {

    /**
     * The instance is created when the holder class below is first loaded, which the JVM does
     * once, so every call returns the same object without locking.
     */
    public static UnityNotification getInstance() {
        return UnityNotificationFactory.notification;
    }

    /**
     * Stores install time, skip time, enable flag and language, then logs the init event.
     * @param enable Whether notifications are enabled
     */
    public void initNotification(Context context, String installTime, int skipTime, boolean enable, String languageCode){
        SharedPreferencesUtils.getInstance(context).save(Constants.KEY_SDK_APP_INSTALL_TIME, installTime);
        SharedPreferencesUtils.getInstance(context).save(Constants.KEY_SDK_NOTIFICATION_SKIP_TIME, skipTime);
        // Goes through the public setters so the keys written here match the ones written when the
        // host later changes either value alone.
        updateEnable(context, enable);
        updateLanguage(context, languageCode);

        FirebaseEvent.logInitEvent(context, enable);
    }

    public void updateEnable(Context context, boolean enable) {
        SharedPreferencesUtils.getInstance(context).save(Constants.KEY_SDK_NOTIFICATION_ENABLE, enable);
    }

    public void updateLanguage(Context context, String languageCode) {
        // NotificationActivity reads this value to pick localized button artwork; a value that
        // names no AllLanguage constant falls back to English there.
        SharedPreferencesUtils.getInstance(context).save(Constants.KEY_SDK_NOTIFICATION_LANGUAGE_CODE, languageCode);
    }

    /**
     * Check whether the app may draw overlays.
     */
    public static boolean hasOverlayPermission(Context context){
        return Settings.canDrawOverlays(context);
    }

    public static void updateHasPopup(Context context, boolean hasPopup) {
        SharedPreferencesUtils.getInstance(context).save(Constants.KEY_SDK_NOTIFICATION_POPUP, hasPopup);
    }

    public static String getFirebaseMessageToken(Context context){
        return SharedPreferencesUtils.getInstance(context).get(Constants.KEY_FCM_TOKEN, "");
    }

    /**
     * Schedules an alarm for every entry of the saved notification config.
     */
    public void startNotification(Context context){
        // A missing config or an empty list schedules nothing; otherwise each entry is passed to
        // Alarm.setAlarm in list order.
        NotificationConfig notificationConfig = UnityNotificationCache.getInstance().GetNotificationConfig(context);
        if(notificationConfig != null && notificationConfig.infos != null && notificationConfig.infos.size() != 0){
            for(int i = 0;i < notificationConfig.infos.size();i ++){
                Alarm.setAlarm(context, notificationConfig.infos.get(i));
            }
        }
    }

    /**
     * Delete the saved notification config
     */
    public void cleanNotifications(Context context){
        UnityNotificationCache.getInstance().cleanNotificationConfig(context);
    }

    /**
     * Set the notification config JSON string
     * @param json config JSON
     */
    public void setNotificationConfig(Context context, String json){
        UnityNotificationCache.getInstance().saveNotificationConfig(context, json);
    }

    public void logAppLaunch(Context context){
        UnityNotificationManager.getInstance().handlerAppLaunch(context);
    }

    public void skipNotification(Context context, int alarmId){
        UnityNotificationCache.getInstance().addSkipAlarm(context, alarmId);
    }

    private static class UnityNotificationFactory {
        private static UnityNotification notification = new UnityNotification();
    }

    public static void openSettings(Context context, boolean useGuide){
        // Below Android 8 this method does nothing, including the guide, because the per-app
        // notification settings action starts at that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NEW_TASK is needed because the given context may not be an activity, and starting an
            // activity from a non-activity context requires it.
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(context, intent);
            if (useGuide) {
                // The guide is started 500 ms after the settings screen, on the main looper, with
                // a type extra that tells GuideActivity which permission it concerns.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    Intent intent2 = new Intent(context, GuideActivity.class);
                    intent2.putExtra(Constants.EXTRA_GUIDE_TYPE, Constants.GUIDE_TYPE_PUSH);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(context, intent2);
                }, 500);
            }
        }
    }

    public static void openOverlayPermissionSettings(Context context, boolean useGuide){
        // Does nothing when overlay permission is already granted. Otherwise the package URI opens
        // this app's own entry on the overlay permission screen.
        if (!Settings.canDrawOverlays(context)){
            Intent serviceIntent = new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())
            );
            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(context, serviceIntent);
            if (useGuide) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    Intent intent2 = new Intent(context, GuideActivity.class);
                    // Uses the popup guide type here, where openSettings uses the push type.
                    intent2.putExtra(Constants.EXTRA_GUIDE_TYPE, Constants.GUIDE_TYPE_POPUP);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(context, intent2);
                }, 500);
            }
        }
    }


    /**
     * Whether the app may post notifications: the POST_NOTIFICATIONS permission on Android 13+,
     * the notification switch on Android 8 to 12, always true below.
     * @param context context
     */
    public static boolean checkHasNotificationPermission(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            return ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        }
        else{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                return NotificationManagerCompat.from(context).areNotificationsEnabled();
            else
                return true;
        }
    }

    /**
     * Whether a rationale for POST_NOTIFICATIONS should be shown; always false below Android 13.
     * @param activity activity
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.POST_NOTIFICATIONS);
        else
            return false;
    }

    /**
     * True when the permission is not granted and no rationale should be shown.
     */
    public static boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
        // Also returns true for a permission that has never been requested, because no rationale
        // is due in that case either.
        return ((ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission));
    }

    /**
     * Logs a debug line, does nothing for a null intent, and otherwise starts the intent from the
     * given context; both settings helpers launch their screens through here.
     */
    public static void startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
