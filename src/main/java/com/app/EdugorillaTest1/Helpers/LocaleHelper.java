package com.app.EdugorillaTest1.Helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.Locale;

/**
 * Applies the app language (en, hi or kn) to a context's resources and remembers the choice.
 */
public class LocaleHelper {

    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    /** Applies the remembered language (else the default language setting, else the device's). */
    public static Context onAttach(Context context) {
        return setLocale(context, Prefs.getString(SELECTED_LANGUAGE, defaultLanguage()));
    }

    /** Chooses the language and applies it. */
    public static Context onAttach(Context context, String language) {
        Prefs.putString(SELECTED_LANGUAGE, language);
        return setLocale(context, language);
    }

    /** Goes back to the language of the default language setting (Prefs lang_default). */
    public static void setDefaultLang(Context context) {
        onAttach(context, defaultLanguage());
    }

    private static String defaultLanguage() {
        // 1 is en, 2 is hi, 3 is kn. 0 (unset) or any other value falls back to the device's
        // language.
        switch (Prefs.getInt("lang_default", 0)) {
            case 1:
                return "en";
            case 2:
                return "hi";
            case 3:
                return "kn";
            default:
                return Resources.getSystem().getConfiguration().locale.getLanguage();
        }
    }

    @SuppressWarnings("deprecation")
    private static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // This changes the process-wide default locale, which formatting calls also use.
        Locale.setDefault(locale);
        // Both the given context and the application context get the locale, so resources read
        // through either match. A null application context is skipped.
        for (Context c : new Context[]{context, context.getApplicationContext()}) {
            if (c == null) continue;
            Resources resources = c.getResources();
            // The configuration is copied and then set, not edited in place.
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return context;
    }
}
