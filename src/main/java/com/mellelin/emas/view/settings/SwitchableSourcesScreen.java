/*
 * Settings screen that lists switchable sources as checkboxes created at runtime on an empty
 * preference screen. The controller fills it through clear and addSource, each toggle is passed to
 * the controller with the source's handle, and pending changes are committed when the user presses
 * back.
 */
package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.SwitchableSourcesController;

public class SwitchableSourcesScreen extends BaseSettingsScreen {

	SwitchableSourcesController mController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences_empty);

		mController = new SwitchableSourcesController(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		mController.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		mController.stop();
	}
	
	@Override
	public void onBackPressed() {
		// Committing before the superclass call makes sure the changes are passed on before the
		// back press closes the screen.
		mController.commitChanges();
		super.onBackPressed();
	}
	
	public void addSource(String title, final short handle, boolean enabled) {
		// With no key set, the checkbox is not persisted, so its state comes only from the enabled
		// argument.
		CheckBoxPreference pref = new CheckBoxPreference(this);
		pref.setTitle(title);
		pref.setChecked(enabled);
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The final handle parameter is captured by this listener, so each checkbox
				// reports its own source.
				mController.switchSource(handle, (Boolean)newValue);
				return true;
			}
		});
		getPreferenceScreen().addPreference(pref);
	}
	
	public void clear() {
		// Removes every source checkbox so the controller can rebuild the list with addSource.
		getPreferenceScreen().removeAll();
	}
}
