/*
 * Supplies the app's activity classes, controllers, image providers, preferences and dialogs from
 * one overridable place, so a subclass can swap any of them. The abstract members name the main,
 * splash, discovery, host message and pairing request activities, the play view resource and home
 * navigation, and each concrete factory must define them. The other members return stock
 * implementations built fresh on every call, and a subclass may override them to return its own
 * types. The factory caches nothing and shares nothing between calls.
 */
package com.mellelin.emas;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import com.mellelin.emas.controller.BrowseController;
import com.mellelin.emas.controller.SourceController;
import com.mellelin.emas.controller.settings.DeviceSettingsController;
import com.mellelin.emas.util.BrowseImageProvider;
import com.mellelin.emas.util.SourceImageProvider;
import com.mellelin.emas.view.BrowseScreen;
import com.mellelin.emas.view.FormActivity;
import com.mellelin.emas.view.SearchFragment;
import com.mellelin.emas.view.SourceScreen;
import com.mellelin.emas.view.dialog.BrowseListInfoDialog;
import com.mellelin.emas.view.settings.DeviceSettingsScreen;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class UiFactory {

    /**
     * Resource id used for the play view; each subclass picks its own.
     */
    public abstract int getPlayViewResId();

    public abstract void goHome(final Context context);

    public abstract Class<?> getMainActivityClass();

    public abstract Class<?> getSplashActivityClass();

    public abstract Class<?> getDiscoveryActivityClass();

    public abstract Class<?> getHostMessageActivityClass();

    public abstract Class<?> getPairingRequestActivityClass();

    /**
     * Returned as a Class rather than an instance, so the caller decides how to launch it.
     */
    public Class<?> getFormActivityClass() {
        return FormActivity.class;
    }

    public AlertDialog.Builder getAlertDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public SourceImageProvider getSourceImageProvider() {
        return new SourceImageProvider();
    }

    /**
     * Each call builds a new controller bound to the given screen; the factory keeps no reference
     * to it, so the caller owns its lifecycle.
     */
    public DeviceSettingsController getDeviceSettingsController(DeviceSettingsScreen screen) {
        return new DeviceSettingsController(screen);
    }

    public BrowseController getBrowseController(BrowseScreen screen) {
        return new BrowseController(screen);
    }

    public BrowseImageProvider getBrowseImageProvider() {
        return new BrowseImageProvider();
    }

    public SourceController getSourceController(SourceScreen screen) {
        return new SourceController(screen);
    }

    public EditTextPreference getEditTextPreference(Context context) {
        return new EditTextPreference(context);
    }

    public ListPreference getListPreference(Context context) {
        return new ListPreference(context);
    }

    /**
     * Wraps the platform time picker and titles it from a string resource; hourOfDay runs 0 to 23,
     * and is24HourView changes only how the picker displays the time.
     */
    public Dialog getTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        TimePickerDialog dialog = new TimePickerDialog(context, listener, hourOfDay, minute, is24HourView);
        dialog.setTitle(context.getString(R.string.settings_setup_set_time));
        return dialog;
    }

    /**
     * monthOfYear follows the platform DatePickerDialog convention of counting from 0, so March is
     * passed as 2; the title comes from a string resource.
     */
    public Dialog getDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog(context, listener, year, monthOfYear, dayOfMonth);
        dialog.setTitle(context.getString(R.string.settings_setup_set_date));
        return dialog;
    }

    public Fragment getSearchFragment() {
        return new SearchFragment();
    }

    /**
     * Returns the browse screen type itself, not an instance, unlike getSearchFragment, which
     * builds one.
     */
    public Class<?> getBrowseFragmentClass() {
        return BrowseScreen.class;
    }

    public BrowseListInfoDialog getBrowseListInfoFragment() {
        return new BrowseListInfoDialog();
    }

    /**
     * Builds a new mutable set on each call, so a caller may add to it without affecting later
     * calls. Locale.ENGLISH and Locale.GERMAN carry no country, only a language.
     */
    public Set<Locale> getSupportedLanguages() {
        Set<Locale> languages = new HashSet<Locale>();
        languages.add(Locale.ENGLISH);
        languages.add(Locale.GERMAN);
        return languages;
    }
}
