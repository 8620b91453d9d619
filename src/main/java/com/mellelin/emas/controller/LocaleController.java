/*
 * Holds the app's chosen Locale in a single instance created on first use and stores its language
 * and country in private shared preferences. setLocale records and stores a locale.
 * createLocalizedContext restores the stored one when none is held yet, makes it the JVM default
 * and returns a context whose resources use it. The static getContextLocale reads the first locale
 * of a context's configuration, which isMatchCurrentLocale compares with the held one.
 */
package com.mellelin.emas.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class LocaleController
{
    public static final String PREFS_NAME = "LocaleController";
    public static final String PREF_RECENTLY_USED_COUNTRY = "recentlyUsedCountry";
    public static final String PREF_RECENTLY_USED_LANG = "recentlyUsedLang";

    /**
     * Null until setLocale or createLocalizedContext sets it.
     */
    private Locale mCurrentLocale;
    private static LocaleController mInstance;

    /**
     * Created on the first call and returned on every later one.
     */
    public static LocaleController getInstance()
    {
        if ( mInstance == null )
        {
            mInstance = new LocaleController();
        }

        return mInstance;
    }

    public void setLocale(Context context, Locale locale)
    {
        // set new locale
        mCurrentLocale = locale;

        setRecentlyUsedLocale(context, locale);
    }

    public Locale getContextLocale()
    {
        return mCurrentLocale;
    }

    public Context createLocalizedContext(Context context)
    {
        // With nothing stored yet, the restored locale has language "en".
        if ( mCurrentLocale == null )
        {
            mCurrentLocale = getRecentlyUsedLocale(context);
        }

        Locale.setDefault(mCurrentLocale);

        Resources res = context.getResources();
        Configuration conf = new Configuration(res.getConfiguration());

        // From API 17 a new context with the changed configuration is returned and the original is
        // left unchanged; on older versions the shared Resources are updated in place and the same
        // context is returned.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
        {
            conf.setLocale(mCurrentLocale);
            context = context.createConfigurationContext(conf);
        }
        else
        {
            conf.locale = mCurrentLocale;
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }
        return context;
    }

    public boolean isMatchCurrentLocale(Context context)
    {
        return getContextLocale(context).equals(mCurrentLocale);
    }

    public static Locale getContextLocale(Context context)
    {
        Configuration config = context.getResources().getConfiguration();
        Locale sysLocale = null;

        // Before API 24 the single locale field is read; from API 24 the first entry of the locale
        // list.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N )
        {
            sysLocale = config.locale;
        }
        else
        {
            sysLocale = config.getLocales().get(0);
        }

        return sysLocale;
    }

    private Locale getRecentlyUsedLocale(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String lang = prefs.getString(PREF_RECENTLY_USED_LANG, "en");
        String country = prefs.getString(PREF_RECENTLY_USED_COUNTRY, "");
        return new Locale(lang, country);
    }

    private void setRecentlyUsedLocale(Context context, Locale locale)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_RECENTLY_USED_LANG, locale.getLanguage());
        editor.putString(PREF_RECENTLY_USED_COUNTRY, locale.getCountry());
        // apply writes the preferences in the background without waiting for the result.
        editor.apply();
    }
}
