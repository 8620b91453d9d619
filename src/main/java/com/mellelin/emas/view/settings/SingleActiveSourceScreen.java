/*
 * Settings screen with one checkbox for the single-active-source option. User changes go to the
 * controller, and the controller's state comes back through setSingleActiveSource, which sets the
 * checkbox and enables it.
 */
package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.SingleActiveSourceController;

public class SingleActiveSourceScreen extends BaseSettingsScreen {

	SingleActiveSourceController mController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences_single_active_source);

		mController = new SingleActiveSourceController(this);

		final Preference singleActiveSourcePref = findPreference("singleActiveSource");
		singleActiveSourcePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// A CheckBoxPreference always reports its new state as a Boolean.
				Boolean singleActiveSource = (Boolean)newValue;
				mController.updateSingleActiveSource(singleActiveSource);
				// Returning true lets the checkbox take and store the new state.
				return true;
			}
		});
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

	/**
	 * Setting the checkbox from code does not run its change listener, so pushing state here does
	 * not echo back to the controller.
	 */
	public void setSingleActiveSource(boolean state) {
		CheckBoxPreference singleActiveSourcePref =
			(CheckBoxPreference)findPreference("singleActiveSource");
		singleActiveSourcePref.setChecked(state);
		singleActiveSourcePref.setEnabled(true);
	}
}
