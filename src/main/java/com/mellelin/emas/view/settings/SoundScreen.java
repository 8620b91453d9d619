/*
 * Builds a sound settings screen only from the parts the controller reports as supported, adding
 * each part's preference resource in a fixed order. Seek bar controls hand their result to the
 * controller when their dialog closes with OK, and several also pass the controller a live handler
 * for dragging. The controller later calls back into the set methods with ranges and current
 * values, which also enable the controls. Extended settings and level adjustment sources are
 * created at runtime as ListPreference and SeekBarPreference items inside their categories. Each
 * set, clear and add method uses the field set by its matching init method.
 */
package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.SoundController;
import com.mellelin.emas.controller.settings.SoundSeekBarPreferenceHandler;
import com.mellelin.emaslib.middleware.setting.AAMSettingAdjustableSourceInfo;

import java.util.List;

@SuppressWarnings("deprecation")
public class SoundScreen extends BaseSettingsScreen {

	SoundController mController;

	PreferenceCategory mBasicSound;
	PreferenceCategory mExtendedSound;
	PreferenceCategory mAdjustableSources;

	SeekBarPreference mBalanceControl;
	SeekBarPreference mBassControl;
	SeekBarPreference mTrebleControl;
	SeekBarPreference mMiddleControl;
	SeekBarPreference mMaxAppVolumeControl;
	SeekBarPreference mDefaultVolumeControl;
	CheckBoxPreference mLimitationEnabledControl;
	CheckBoxPreference mDefaultVolumeEnabledControl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The controller must exist before the init calls, since each block is chosen by one of
		// its capability checks.
		mController = new SoundController(this);

		if (mController.isBalanceControlSupported()) {
			initBalanceControl();
		}

		if (mController.isBasicSoundSupported()) {
			initBasicSoundSetting();
		}

		if (mController.isExtendedSoundSupported()) {
			initExtendedSoundSetting();
		}
		
		if (mController.isAppVolumeLimitationSupported()) {
			initAppVolumeLimitation();
		}
		
		// Plain and switchable default volume are alternatives; the switchable form is tried only
		// when the plain one is not supported, and both share doInitDefaultVolume.
		if (mController.isDefaultVolumeSupported()) {
			initDefaultVolume();
		} else if (mController.isSwitchableDefaultVolumeSupported()) {
			initSwitchableDefaultVolume();
		}
		
		if (mController.isLevelAdjustmentSupported()) {
			initLevelAdjustment();
		}
	}

	private void initBalanceControl() {
		addPreferencesFromResource(R.xml.preferences_balance_control);

		mBalanceControl = (SeekBarPreference)findPreference("balanceControl");
		mBalanceControl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is not used; getCurrentValue returns the value the seek bar last
				// produced, which equals the value SeekBarPreference passed to callChangeListener.
				mController.updateBalance(mBalanceControl.getCurrentValue());
				return true;
			}
		});
		// The handler receives progress changes during dragging plus dialog show and cancel,
		// separate from the final change above.
		mBalanceControl.setListener(mController.getBalanceHandler());
	}

	private void initBasicSoundSetting() {
		addPreferencesFromResource(R.xml.preferences_basic_sound);
		mBasicSound = (PreferenceCategory)findPreference("basicSound");

		mBassControl = (SeekBarPreference)findPreference("bass");
		mBassControl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				mController.updateBass(mBassControl.getCurrentValue());
				return true;
			}
		});
		mBassControl.setListener(mController.getBassHandler());

		mTrebleControl = (SeekBarPreference)findPreference("treble");
		mTrebleControl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				mController.updateTreble(mTrebleControl.getCurrentValue());
				return true;
			}
		});
		mTrebleControl.setListener(mController.getTrebleHandler());

		mMiddleControl = (SeekBarPreference)findPreference("middle");
		mMiddleControl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				mController.updateMiddle(mMiddleControl.getCurrentValue());
				return true;
			}
		});
		mMiddleControl.setListener(mController.getMiddleHandler());

		// The three controls stay referenced in fields after the category is emptied; setBass,
		// setTreble and setMiddle add each one back once its values arrive, so a control appears
		// only after the controller reports it.
		mBasicSound.removeAll();
	}

	private void initExtendedSoundSetting() {
		addPreferencesFromResource(R.xml.preferences_extended_sound);
		mExtendedSound = (PreferenceCategory)findPreference("extendedSound");
	}
	
	private void initAppVolumeLimitation() {
		addPreferencesFromResource(R.xml.preferences_volume_limitation);
		
		mLimitationEnabledControl = (CheckBoxPreference)findPreference("limitationEnabled");
		// This checkbox may be absent from the resource, so it is null-checked here and again in
		// setLimitationEnabled.
		if (mLimitationEnabledControl != null) {
			mLimitationEnabledControl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					mController.enableMaxAppVolume((Boolean)newValue);
					return true;
				}
			});
		}
		
		// Unlike the balance and tone controls, no live listener is set, so only the confirmed
		// value reaches the controller.
		mMaxAppVolumeControl = (SeekBarPreference)findPreference("maxAppVolume");
		mMaxAppVolumeControl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				mController.updateMaxAppVolume(mMaxAppVolumeControl.getCurrentValue());
				return true;
			}
		});
	}
	
	private void initDefaultVolume() {
		addPreferencesFromResource(R.xml.preferences_default_volume);
		doInitDefaultVolume();
	}
	
	private void doInitDefaultVolume() {
		mDefaultVolumeControl = (SeekBarPreference)findPreference("defaultVolume");
		mDefaultVolumeControl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				mController.setDefaultVolume(mDefaultVolumeControl.getCurrentValue());
				return true;
			}
		});
	}
	
	private void initSwitchableDefaultVolume() {
		addPreferencesFromResource(R.xml.preferences_switchable_default_volume);
		
		mDefaultVolumeEnabledControl = (CheckBoxPreference)findPreference("defaultVolumeEnabled");
		mDefaultVolumeEnabledControl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				mController.enableDefaultVolume((Boolean)newValue);
				return true;
			}
		});
		
		doInitDefaultVolume();
	}
	
	private void initLevelAdjustment() {
		addPreferencesFromResource(R.xml.preferences_level_adjustment);
		mAdjustableSources = (PreferenceCategory)findPreference("adjustableSources");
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

	public void clearSoundSettings() {
		// Valid only when extended sound is supported, since mExtendedSound is set only by
		// initExtendedSoundSetting.
		mExtendedSound.removeAll();
	}

	public void addSoundSetting(int soundSettingId,
			int currentValue,
			List<String> possibleValues,
			List<String> possibleValueStrings) {

		ListPreference soundPreference = new ListPreference(this);
		// The key carries the setting id as text, which the change listener parses back to an int.
		soundPreference.setKey(Integer.toString(soundSettingId));
		// The int overloads of setTitle and setDialogTitle take a string resource id, so
		// soundSettingId must also name a string resource.
		soundPreference.setTitle(soundSettingId);
		soundPreference.setDialogTitle(soundSettingId);
		// possibleValues are the labels shown and possibleValueStrings the matching values;
		// currentValue must equal one of those value strings, otherwise getEntry returns null and
		// the summary stays empty.
		soundPreference.setEntries(possibleValues.toArray(new String[]{}));
		soundPreference.setEntryValues(possibleValueStrings.toArray(new String[]{}));
		soundPreference.setValue(Integer.toString(currentValue));
		soundPreference.setSummary(soundPreference.getEntry());
		// Not persisted; the current value is always supplied by the controller when the item is
		// added.
		soundPreference.setPersistent(false);
		soundPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				mController.changeSoundSetting(Integer.parseInt(preference.getKey()), (String)newValue);
				return true;
			}
		});
		mExtendedSound.addPreference(soundPreference);
	}

	/**
	 * Argument order here is highest, lowest, value, unlike setBass and the others. The new range
	 * and value apply the next time the dialog opens.
	 */
	public void setBalance(int highestValue, int lowestValue, short balanceValue) {
		mBalanceControl.setMaxValue(highestValue);
		mBalanceControl.setMinValue(lowestValue);
		mBalanceControl.setDefaultValue(balanceValue);
		mBalanceControl.setSummary(Short.toString(balanceValue));
		mBalanceControl.setEnabled(true);
	}

	public void setBass(int currentBass, int lowestBass, int highestBass) {
		mBassControl.setDefaultValue(currentBass);
		mBassControl.setMinValue(lowestBass);
		mBassControl.setMaxValue(highestBass);
		mBassControl.setSummary(Integer.toString(currentBass));
		mBassControl.setEnabled(true);
		// Adds the control back into the category emptied in initBasicSoundSetting, making it
		// visible.
		mBasicSound.addPreference(mBassControl);
	}

	public void setTreble(int currentTreble, int lowestTreble, int highestTreble) {
		mTrebleControl.setDefaultValue(currentTreble);
		mTrebleControl.setMinValue(lowestTreble);
		mTrebleControl.setMaxValue(highestTreble);
		mTrebleControl.setSummary(Integer.toString(currentTreble));
		mTrebleControl.setEnabled(true);
		mBasicSound.addPreference(mTrebleControl);
	}
	
	public void setMiddle(int currentMiddle, int lowestMiddle, int highestMiddle) {
		mMiddleControl.setDefaultValue(currentMiddle);
		mMiddleControl.setMinValue(lowestMiddle);
		mMiddleControl.setMaxValue(highestMiddle);
		mMiddleControl.setSummary(Integer.toString(currentMiddle));
		mMiddleControl.setEnabled(true);
		mBasicSound.addPreference(mMiddleControl);
	}
	
	public void setLimitationEnabled(boolean limitationEnabled) {
		if (mLimitationEnabledControl == null) {
			return;
		}
		mLimitationEnabledControl.setChecked(limitationEnabled);
		mLimitationEnabledControl.setEnabled(true);
	}
	
	public void setMaxAppVolume(int lowestValue, int highestValue, int defaultValue) {
		mMaxAppVolumeControl.setMaxValue(highestValue);
		mMaxAppVolumeControl.setMinValue(lowestValue);
		mMaxAppVolumeControl.setDefaultValue(defaultValue);
		mMaxAppVolumeControl.setSummary(Integer.toString(defaultValue));
		mMaxAppVolumeControl.setEnabled(true);
	}
	
	public void setDefaultVolumeEnabled(boolean defaultVolumeEnabled) {
		// Requires the switchable default volume variant, because only initSwitchableDefaultVolume
		// sets mDefaultVolumeEnabledControl.
		mDefaultVolumeEnabledControl.setChecked(defaultVolumeEnabled);
		mDefaultVolumeEnabledControl.setEnabled(true);
	}
	
	public void setDefaultVolume(int lowestValue, int highestValue, int defaultValue) {
		mDefaultVolumeControl.setMaxValue(highestValue);
		mDefaultVolumeControl.setMinValue(lowestValue);
		mDefaultVolumeControl.setDefaultValue(defaultValue);
		mDefaultVolumeControl.setSummary(Integer.toString(defaultValue));
		mDefaultVolumeControl.setEnabled(true);
	}
	
	public void clearAdjustmentSources() {
		// Requires level adjustment support, since mAdjustableSources is set only by
		// initLevelAdjustment.
		mAdjustableSources.removeAll();
	}
	
	public void addAdjustmentSource(String title,
			AAMSettingAdjustableSourceInfo sourceInfo,
			SoundSeekBarPreferenceHandler handler) {
		// The one-argument constructor takes the default min, max and value and leaves the min/max
		// texts null, so range and labels come from the setters below.
		SeekBarPreference preference = new SeekBarPreference(this);
		// The source handle becomes the key so the change listener can recover it with
		// Short.parseShort.
		preference.setKey(Short.toString(sourceInfo.getHandle()));
		preference.setTitle(title);
		preference.setDialogTitle(title);
		preference.setDefaultValue(sourceInfo.getCurrentAdjustment());
		preference.setMinValue(sourceInfo.getMinAdjustment());
		preference.setMaxValue(sourceInfo.getMaxAdjustment());
		// adjustment unit 2 means steps of 0.5, 3 means steps of 0.25
		switch (sourceInfo.getAdjustmentUnit()) {
			case 2:
				preference.setValueUnit(SeekBarPreference.ValueUnit.UNIT_05);
				break;
			case 3:
				preference.setValueUnit(SeekBarPreference.ValueUnit.UNIT_025);
				break;
		}
		// The unit must be set first so the summary uses the same format as the dialog: a current
		// adjustment of 3 with unit 2 shows "1.5".
		preference.setSummary(getString(R.string.setting_level_adjustment_value,
				preference.getDisplayValue(sourceInfo.getCurrentAdjustment())));
		preference.setListener(handler);
		
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is the Integer that SeekBarPreference passed to callChangeListener, so
				// the cast holds.
				mController.setLevelAdjustmentValue(
						Short.parseShort(preference.getKey()),
						(Integer)newValue);
				return true;
			}
		});
		
		mAdjustableSources.addPreference(preference);
	}
}
