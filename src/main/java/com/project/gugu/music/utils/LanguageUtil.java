package com.project.gugu.music.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Applies the language chosen in the settings (default preference KEY_LANGUAGE, a language tag such
 * as "en" or "pt-BR"; empty or "auto" follows the system) to a context.
 */
public class LanguageUtil {

    public static final String KEY_LANGUAGE = "key_language";

    /**
     * Returns a context whose resources use the chosen language, and makes it the default locale.
     * With no choice the device's language is used: a context already in it is returned unchanged,
     * one still in an earlier choice is turned back.
     */
    public static Context attachBaseContext(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_LANGUAGE, "");
        boolean auto = TextUtils.isEmpty(language) || "auto".equals(language);
        Locale locale = auto ? Resources.getSystem().getConfiguration().locale : Locale.forLanguageTag(language);
        if (auto && locale.equals(context.getResources().getConfiguration().locale)) {
            return context;
        }
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // Also updates the given context's own resources, for callers that keep the context.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }

    /**
     * The language of the context's resources, as sent in "lang"/"channel_lang" queries.
     */
    public static String getLanguageQuery(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * The language code of the current default locale, e.g. "en".
     */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }
}
