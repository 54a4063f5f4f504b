/*
 * Shared helpers for the notification code. Message text is picked by matching each MsgContent
 * language code against the language name kept in preferences, with English as the fallback. The
 * install-time rules read the yyyyMMddHHmmss install time and the skip-hours setting.
 * getInstallHours and isFirstDay feed isSkipAlarmWithTime, which NotificationReceiver consults
 * before showing an alarm. The rest are stateless checks and conversions for device state, pixels,
 * bitmaps, dates and the push-source label.
 */
package com.pridatra.notification.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pridatra.notification.Constants;
import com.pridatra.notification.enums.AllLanguage;
import com.pridatra.notification.model.MsgContent;
import com.pridatra.notification.model.MsgInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * Two passes over info.contents: first the entry whose language matches the stored language
     * setting, then an English entry; with neither, the result is "". Because unknown codes map to
     * English, an entry with an unlisted code also counts as English.
     */
    public static String GetMsgTitle(Context context, MsgInfo info) {

        String content = "";
        for (MsgContent msg : info.contents) {
            if (checkLanguage(context, msg.language)) {
                content = msg.title;
                return content;
            }
        }

        for (MsgContent msg : info.contents) {
            if (checkLanguage(AllLanguage.English, msg.language)) {
                content = msg.title;
                break;
            }
        }

        return content;
    }

    /**
     * Same two-pass lookup as GetMsgTitle, returning the message text instead of the title.
     */
    public static String GetMsgContent(Context context, MsgInfo info) {
        for (MsgContent msg : info.contents) {
            if (checkLanguage(context, msg.language)) {
                return msg.message;
            }
        }

        for (MsgContent msg : info.contents) {
            if (checkLanguage(AllLanguage.English, msg.language)) {
                return msg.message;
            }
        }

        return "";
    }

    /**
     * Any parse failure, including null or text such as "12a", gives 0.
     */
    public static int String2Int(String str) {
        try {
            return Integer.valueOf(str);
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Codes not listed here, including "pl", "ro", "bg" and "en", map to English, so every
     * unrecognised code is treated as English content. A null language throws from the string
     * switch.
     */
    private static AllLanguage getLanguageEnum(String language) {
        AllLanguage lang;
        switch (language) {
            case "es":
                lang = AllLanguage.Spanish;
                break;
            case "pt":
                lang = AllLanguage.Portuguese;
                break;
            case "id":
                lang = AllLanguage.Indonesian;
                break;
            case "fr":
                lang = AllLanguage.French;
                break;
            case "vi":
                lang = AllLanguage.Vietnamese;
                break;
            case "ms":
                lang = AllLanguage.Malaysia;
                break;
            case "tr":
                lang = AllLanguage.Turkish;
                break;
            case "ru":
                lang = AllLanguage.Russian;
                break;
            case "th":
                lang = AllLanguage.Thai;
                break;
            case "uk":
                lang = AllLanguage.Ukrainian;
                break;
            case "de":
                lang = AllLanguage.German;
                break;
            case "it":
                lang = AllLanguage.Italian;
                break;
            case "ja":
                lang = AllLanguage.Japanese;
                break;
            case "ko":
                lang = AllLanguage.Korean;
                break;
            default:
                lang = AllLanguage.English;
                break;
        }

        return lang;
    }

    /**
     * Reads the stored language name (default "English") and converts it with valueOf; a value
     * that isn't an exact enum constant name gives English.
     */
    public static AllLanguage getLanguage(Context context) {
        // check config language
        String str_lang = SharedPreferencesUtils.getInstance(context).get(Constants.KEY_SDK_NOTIFICATION_LANGUAGE_CODE, AllLanguage.English.toString());
        AllLanguage config_lang = AllLanguage.English;
        try {
            config_lang = AllLanguage.valueOf(str_lang);
        } catch (Exception ignore) {

        }

        return config_lang;
    }

    /**
     * Reads the language of the resources' current configuration locale, lower-cased, such as
     * "fr"; this does not depend on the stored language setting.
     */
    public static String getLanguageCode(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        String language = configuration.locale.getLanguage().toLowerCase();

        return language;
    }

    /**
     * Compares a content entry's code, mapped through getLanguageEnum, with the stored language
     * setting. Preferences are read on every call, so each entry checked costs one lookup.
     */
    private static boolean checkLanguage(Context context, String language) {
        AllLanguage lang_request = getLanguageEnum(language);
        // check config language
        String str_lang = SharedPreferencesUtils.getInstance(context).get(Constants.KEY_SDK_NOTIFICATION_LANGUAGE_CODE, AllLanguage.English.toString());
        AllLanguage config_lang = AllLanguage.English;
        try {
            config_lang = AllLanguage.valueOf(str_lang);
        } catch (Exception ignore) {

        }
        return config_lang == lang_request;
    }


    /**
     * Same comparison against a fixed language, used for the English fallback.
     */
    private static boolean checkLanguage(AllLanguage lang, String language) {
        AllLanguage lang_request = getLanguageEnum(language);
        return lang == lang_request;
    }

    /**
     * Multiplies dp by the display density, e.g. 24 dp at density 2.0 gives 48.0 px.
     */
    public static float dpToPx(@NonNull Context context, @Dimension int dp) {

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Drawables without an intrinsic size report -1, and createBitmap throws for non-positive
        // sizes, so those are drawn into a single pixel.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        // Non-opaque drawables need the alpha channel of ARGB_8888; fully opaque ones use RGB_565,
        // which has no alpha and half the bytes per pixel.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Formats today in the default time zone as yyyy-MM-dd.
     */
    public static String getTodayDate() {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date());
    }

    /**
     * Only PUSH_FROM_FCM gives "fcm"; every other value, including PUSH_FROM_NATIVE, gives
     * "local".
     */
    public static String formatFrom(int from) {

        String result;
        switch (from) {
            case Constants.PUSH_FROM_FCM:
                result = "fcm";
                break;
            default:
                result = "local";
                break;
        }

        return result;
    }

    /**
     * Whole hours since the stored yyyyMMddHHmmss install time, truncated by integer division: 90
     * minutes after install gives 1. An empty or unparseable value gives -1, and an install time
     * ahead of the clock gives a negative count.
     */
    public static int getInstallHours(Context context) {
        String installTime = SharedPreferencesUtils.getInstance(context).get(Constants.KEY_SDK_APP_INSTALL_TIME, "");
        try {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            Date date = format.parse(installTime);
            if (date != null) {
                long diff = System.currentTimeMillis() - date.getTime();
                long hours = diff / (3600 * 1000);
                return (int) hours;
            }

        } catch (Exception e) {

        }

        return -1;
    }

    /**
     * Check if skip alarm
     *
     * @return true: skip alarm
     * false: not skip alarm
     */
    public static boolean isSkipAlarmWithTime(Context context) {
        String installTime = SharedPreferencesUtils.getInstance(context).get(Constants.KEY_SDK_APP_INSTALL_TIME, "");
        // With no stored install time, no skip window applies.
        if (TextUtils.isEmpty(installTime)) {
            return false;
        }

        // The skip value selects the mode: 0 never skips, -1 skips for the rest of the install's
        // calendar day, and any other value skips while hours since install are below it. Example:
        // skip 24 and installed 5 hours ago gives 5 < 24, so the alarm is skipped; from 24 hours
        // on it is not.
        int skipHours = SharedPreferencesUtils.getInstance(context).get(Constants.KEY_SDK_NOTIFICATION_SKIP_TIME, 0);
        if (skipHours == 0)
            return false;

        // current local app is first day
        if (skipHours == -1) {
            return Utils.isFirstDay(context);
        }

        // getInstallHours returns -1 for an unparseable install time, which is below any positive
        // skip value and so counts as a skip.
        int currentHours = Utils.getInstallHours(context);

        if (currentHours < skipHours) {
            return true;
        }
        return false;
    }

    /**
     * Check if current app first day
     *
     * @return true: current install app is first day
     */
    public static boolean isFirstDay(Context context) {
        String installTime = SharedPreferencesUtils.getInstance(context).get(Constants.KEY_SDK_APP_INSTALL_TIME, "");
        if (TextUtils.isEmpty(installTime)) {
            return false;
        }
        try {
            // Both the parsed install time and now are reduced to a yy-MM-dd string, so the check
            // compares calendar days in the default time zone rather than a 24-hour span; a parse
            // failure returns false.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            Date date = format2.parse(installTime);

            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd", Locale.getDefault());
            String result = format.format(date);
            String cur_Result = format.format(new Date());

            return cur_Result.equals(result);
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Check if can show popup
     *
     * @return true: show popup
     */
    public static boolean isCanSendPopup(Context context) {
        // Returns true when the keyguard is locked or the screen is not interactive, so a popup is
        // allowed only when the user isn't actively using an unlocked device; a missing system
        // service gives false.
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (pm == null) {
            return false;
        }
        if (keyguardManager == null) {
            return false;
        }

        boolean interactive = pm.isInteractive();

        return keyguardManager.isKeyguardLocked() || !interactive;

    }

    /**
     * Get notification enabled status
     *
     * @return true: enabled
     * false: disabled
     */
    public static boolean isNotificationEnabled(Context context) {
        // From API 33 the answer is the POST_NOTIFICATIONS runtime permission; from API 24 it is
        // the NotificationManager setting; older releases always report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return manager != null && manager.areNotificationsEnabled();
        }

        return true;
    }


}
