/*
 * Switches the app's locale to one of the AllLanguage values. setLocale turns an enum name into an
 * AllLanguage, falling back to English when it doesn't match. formatLocaleCode turns that into a
 * two-letter language code. The resulting Locale becomes both the JVM default and the application
 * resources' configuration, so text resolved afterwards through that shared Resources object
 * follows the new language.
 */
package com.pridatra.notification.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.pridatra.notification.enums.AllLanguage;

import java.util.Locale;

public class LanguageUtil {
    /**
     * Set system Locale
     */
    public static void setLocale(Context context, String languageName) {
        Context applicationContext = context.getApplicationContext();
        Resources resources = applicationContext.getResources();
        // Get system Locale settings
        Configuration config = resources.getConfiguration();
        AllLanguage lang = AllLanguage.English;
        try {
            // valueOf needs the exact enum constant name, case included, so a code such as "es" or
            // an unknown name leaves lang as English.
            lang = AllLanguage.valueOf(languageName);
        } catch (Exception ignore) {

        }
        // The code goes to new Locale alone, so the locale carries a language only, with no
        // country.
        String code = formatLocaleCode(lang);
        Locale targetLocale = new Locale(code);
        Locale.setDefault(targetLocale);
        config.setLocale(targetLocale);
        // Update to current Locale
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }


    /**
     * Maps an AllLanguage to its two-letter language code; English and any constant without a case
     * fall to "en". Unlike Utils.getLanguageEnum, this also covers Polish, Romanian and Bulgarian.
     */
    public static String formatLocaleCode(AllLanguage lang) {

        String result = "";

        switch (lang) {
            case Spanish:
                result = "es";
                break;
            case Portuguese:
                result = "pt";
                break;
            case Indonesian:
                result = "id";
                break;
            case French:
                result = "fr";
                break;
            case Vietnamese:
                result = "vi";
                break;
            case Malaysia:
                result = "ms";
                break;
            case Turkish:
                result = "tr";
                break;
            case Russian:
                result = "ru";
                break;
            case Thai:
                result = "th";
                break;
            case Polish:
                result = "pl";
                break;
            case Ukrainian:
                result = "uk";
                break;
            case German:
                result = "de";
                break;
            case Romanian:
                result = "ro";
                break;
            case Bulgarian:
                result = "bg";
                break;
            case Italian:
                result = "it";
                break;
            case Japanese:
                result = "ja";
                break;
            case Korean:
                result = "ko";
                break;
            default:
                result = "en";
                break;
        }

        return result;

    }

}
