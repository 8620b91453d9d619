/*
 * Keeps the app's display language in step with the language setting of the connected device. On
 * connection state 4 it fetches the language setting and asks for its change notifications, or
 * uses English when there is no setting. When that setting's data changes, its language id is
 * mapped to a Locale, applied to the app resources, stored through LocaleController and sent out
 * as a configuration change. mLanguageInitialized is cleared on each such connection and set after
 * the first applied setting, so only later changes restart the UI from home.
 */
package com.mellelin.emas.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.middleware.setting.AAMSettingLanguage;
import com.mellelin.emaslib.util.Log;

import java.util.Locale;

public class HostLanguageController
{
    private ConnectionReceiver  mConnectionReceiver = new ConnectionReceiver();
    private SettingsReceiver    mSettingsReceiver = new SettingsReceiver();
    private AAMMain             mMiddleware;
    /**
     * False from a state-4 connection until the first matching settings notification is handled;
     * while false, a language change does not go home.
     */
    private boolean             mLanguageInitialized;
    /**
     * Setting fetched on connection; its handle filters which settings notifications are acted on.
     */
    private AAMSettingLanguage  mLanguageSetting;

    public HostLanguageController()
    {
        mMiddleware = EmasApplication.getMiddleware();
    }

    public void start()
    {
        mMiddleware.getNotification().receive(mConnectionReceiver, "DeviceConnectionChanged");
        mMiddleware.getNotification().receive(mSettingsReceiver, "SettingsDataChanged");
    }

    public void stop()
    {
        mMiddleware.getNotification().cancelReceive(mConnectionReceiver);
        mMiddleware.getNotification().cancelReceive(mSettingsReceiver);
    }

    private void chooseAppLanguage(Locale language)
    {
        // Unsupported locales fall back to English before the comparison, so an unsupported es_ES
        // is treated as ENGLISH.
        if ( EmasApplication.getUiFactory().getSupportedLanguages().contains(language) == false )
        {
            language = Locale.ENGLISH;
        }

        // Compared with the locale LocaleController holds, not with the resource configuration; a
        // match skips the update and the home restart.
        if ( language.equals(LocaleController.getInstance().getContextLocale()) )
        {
            return;
        }

        // set new language
        LocaleController.getInstance().setLocale(mMiddleware.getContext(), language);

        // change the configuration
        Resources res = mMiddleware.getContext().getResources();
        // Copies the current configuration so that only the locale differs.
        Configuration config = new Configuration(res.getConfiguration());
        Log.d("HostLanguageController", "current " + config.locale + "new " + language);
        // Configuration.setLocale exists from API 17; older versions write the locale field
        // directly.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
        {
            config.setLocale(language);
        }
        else
        {
            config.locale = language;
        }
        res.updateConfiguration(config, res.getDisplayMetrics());

        // notify change of configuration that languages needs to be reloaded
        EmasApplication.getConnectionManagement().notifyConfigurationChange(config);

        if ( mLanguageInitialized )
        {
            // re enter from root again to load view with newly loaded language by resource
            EmasApplication.getConnectionManagement().goHome();
        }
    }

    private Locale translateLanguageIdToLocale(int languageId)
    {
        Locale ret;

        switch ( languageId )
        {
            case 2:
            {
                ret = Locale.GERMAN;
                break;
            }

            case 3:
            {
                ret = Locale.FRENCH;
                break;
            }

            case 4:
            {
                ret = Locale.ITALIAN;
                break;
            }

            case 5:
            {
                ret = new Locale("es", "ES");
                break;
            }

            case 6:
            {
                ret = new Locale("nl", "NL");
                break;
            }

            case 7:
            {
                ret = new Locale("da", "DK");
                break;
            }

            case 8:
            {
                ret = new Locale("sv", "SE");
                break;
            }

            case 9:
            {
                ret = new Locale("nb", "NO");
                break;
            }

            case 10:
            {
                ret = Locale.TRADITIONAL_CHINESE;
                break;
            }

            default:
            {
                // default
                ret = Locale.ENGLISH;
            }
        }

        return ret;
    }

    private class SettingsReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The setting handle arrives as a short extra and is compared with the stored
            // setting's handle.
            short settingID = intent.getExtras().getShort("AAMSetting");

            // Ignores notifications that arrive before a setting is known or that belong to other
            // settings.
            if ( ( mLanguageSetting == null ) || ( mLanguageSetting.getHandle() != settingID ) )
            {
                return;
            }

            Log.d("HostLanguageController", "SETTINGS_DATA_CHANGED " + settingID);

            // Example: language id 9 becomes nb_NO; any id outside 2 to 10 becomes ENGLISH.
            chooseAppLanguage( translateLanguageIdToLocale(mLanguageSetting.getLanguageId()) );
            // Set only after the language is applied, so the first language after a connection
            // does not restart from home.
            mLanguageInitialized = true;
        }
    }

    private class ConnectionReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing extra reads as 0, which never matches 4.
            int state = intent.getIntExtra("AAMConnectionState", 0);

            // get notified when the first connect occurs
            if ( state == 4 )
            {
                mLanguageInitialized = false;
                mLanguageSetting = mMiddleware.getSettings().getLanguage();

                if ( mLanguageSetting != null )
                {
                    // Only asks for notifications; the language is applied when the following
                    // SettingsDataChanged arrives.
                    mLanguageSetting.setSendNotification(true);
                }
                else
                {
                    // use default when setting is not available
                    chooseAppLanguage(Locale.ENGLISH);
                }
            }
        }
    }
}
