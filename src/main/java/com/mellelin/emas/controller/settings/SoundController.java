/*
 * Binds the sound settings screen to the middleware's current setting group. reinitCurrentSetting
 * picks up to seven child settings out of the group by fixed ids, and a missing child leaves its
 * field null, meaning that feature is unsupported. updateScreen pushes each supported, complete
 * setting into the view and rebuilds the extended-sound and level-adjustment lists from scratch.
 * User changes flow back through the public update, set and enable methods, called directly or via
 * SoundSeekBarPreferenceHandler instances from the handler getters. Those write methods do no null
 * check, so they must only be reached for features reported as supported.
 */
package com.mellelin.emas.controller.settings;

import com.mellelin.emas.R;
import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.SeekBarPreference;
import com.mellelin.emas.view.settings.SoundScreen;
import com.mellelin.emaslib.middleware.AAMSource;
import com.mellelin.emaslib.middleware.setting.AAMSettingAdjustableSourceInfo;
import com.mellelin.emaslib.middleware.setting.AAMSettingAppVolumeLimitation;
import com.mellelin.emaslib.middleware.setting.AAMSettingBalanceControl;
import com.mellelin.emaslib.middleware.setting.AAMSettingBasicSound;
import com.mellelin.emaslib.middleware.setting.AAMSettingDefaultVolume;
import com.mellelin.emaslib.middleware.setting.AAMSettingExtendedSound1;
import com.mellelin.emaslib.middleware.setting.AAMSettingExtendedSound1OptionInfo;
import com.mellelin.emaslib.middleware.setting.AAMSettingGroup;
import com.mellelin.emaslib.middleware.setting.AAMSettingLevelAdjustment;
import com.mellelin.emaslib.middleware.setting.AAMSettingSwitchableDefaultVolume;
import com.mellelin.emaslib.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 音量調整ビューへコントロールを行うクラス
 * 
 */
public class SoundController extends BaseSettingsController {

    SoundScreen mView;

    /**
     * Each of these fields is null when the current group has no child with its id;
     * reinitCurrentSetting replaces all seven together.
     */
    AAMSettingBalanceControl mBalanceControlSetting;
    AAMSettingBasicSound mBasicSoundSetting;
    AAMSettingExtendedSound1 mExtendedSoundSetting;
    AAMSettingAppVolumeLimitation mVolumeLimitationSetting;
    AAMSettingDefaultVolume mDefaultVolumeSetting;
    AAMSettingSwitchableDefaultVolume mSwitchableDefaultVolumeSetting;
    AAMSettingLevelAdjustment mLevelAdjustmentSetting;

    public SoundController(SoundScreen view) {
        mView = view;
        // Filled here so the isXSupported checks already give answers before the first
        // updateScreen.
        reinitCurrentSetting();
    }

    @Override
    BaseSettingsScreen getView() {
        return mView;
    }

    @Override
    protected void reinitCurrentSetting() {
        // The group is read fresh on each call, so after a reinit the fields point at the new
        // group's children, and any the new group lacks become null.
        AAMSettingGroup root = mMiddleware.getSettings().<AAMSettingGroup>getCurrentSetting();
        mBalanceControlSetting = root
                .getChildByCapId((short) 561);
        mBasicSoundSetting = root
                .getChildByCapId((short) 562);
        mExtendedSoundSetting = root
                .getChildByCapId((short) 563);
        mVolumeLimitationSetting = root
                .getChildByCapId((short) 566);
        mDefaultVolumeSetting = root
                .getChildByCapId((short) 570);
        mSwitchableDefaultVolumeSetting = root.getChildByCapId(
                (short) 571);
        mLevelAdjustmentSetting = root
                .getChildByCapId((short) 572);
    }

    /**
     * Runs the base refresh first, then each feature in a fixed order; the switchable default
     * volume runs after the plain one, so if both exist its values are the last written to the
     * default-volume control.
     */
    protected void updateScreen() {
        super.updateScreen();
        updateBalanceControl();
        updateBasicSound();
        updateExtendedSound();
        updateVolumeLimitation();
        updateDefaultVolume();
        updateSwitchableDefaultVolume();
        updateLevelAdjustment();
    }

    private void updateBalanceControl() {
        // Skipped silently while data is incomplete, so the view keeps whatever it showed before.
        if (isBalanceControlSupported() && mBalanceControlSetting.isDataComplete()) {
            short max = mBalanceControlSetting.getDeviationMax();
            // The range is symmetric around zero: a deviation max of 10 gives a min of -10, so the
            // slider spans -10 to 10.
            short min = (short) -max;
            // setBalance takes max before min, unlike setBass and the other calls here, which take
            // value, min, max.
            mView.setBalance(max, min, mBalanceControlSetting.getBalance());
        }
    }

    private void updateBasicSound() {
        if (isBasicSoundSupported() && mBasicSoundSetting.isDataComplete()) {
            mView.setBass(
                    mBasicSoundSetting.getBass(),
                    mBasicSoundSetting.getBassMin(),
                    mBasicSoundSetting.getBassMax());

            // 中音Availableの2が渡されている場合のみ
            if (mBasicSoundSetting.getAvailableSettings() == 2) {
                mView.setMiddle(
                        mBasicSoundSetting.getMiddle(),
                        mBasicSoundSetting.getMiddleMin(),
                        mBasicSoundSetting.getMiddleMax());
            }

            // Treble is set whether or not the middle band was shown.
            mView.setTreble(
                    mBasicSoundSetting.getTreble(),
                    mBasicSoundSetting.getTrebleMin(),
                    mBasicSoundSetting.getTrebleMax());
        }
    }

    private void updateExtendedSound() {
        if (isExtendedSoundSupported() && mExtendedSoundSetting.isDataComplete()) {
            // Cleared before re-adding so repeated refreshes do not stack duplicate entries.
            mView.clearSoundSettings();

            // The string resource passed as the description is also the key that
            // changeSoundSetting switches on, so each entry's resource must match a case there.
            addSoundSetting(
                    R.string.settings_ex_sound_settings_subwoofer,
                    mExtendedSoundSetting.getSubwooferId(),
                    mExtendedSoundSetting.getSubwooferIdMin(),
                    mExtendedSoundSetting.getSubwooferIdMax(),
                    mExtendedSoundSetting.getSubwooferOptions());
            addSoundSetting(
                    R.string.settings_ex_sound_settings_position,
                    mExtendedSoundSetting.getPositionId(),
                    mExtendedSoundSetting.getPositionIdMin(),
                    mExtendedSoundSetting.getPositionIdMax(),
                    mExtendedSoundSetting.getPositionOptions());
            addSoundSetting(
                    R.string.settings_ex_sound_settings_loudspeaker,
                    mExtendedSoundSetting.getLoudspeakerId(),
                    mExtendedSoundSetting.getLoudspeakerIdMin(),
                    mExtendedSoundSetting.getLoudspeakerIdMax(),
                    mExtendedSoundSetting.getLoudspeakerOptions());
            addSoundSetting(
                    R.string.settings_ex_sound_settings_limiter,
                    mExtendedSoundSetting.getLimiterId(),
                    mExtendedSoundSetting.getLimiterIdMin(),
                    mExtendedSoundSetting.getLimiterIdMax(),
                    mExtendedSoundSetting.getLimiterOptions());
            addSoundSetting(
                    R.string.settings_ex_sound_settings_ambient_sound,
                    mExtendedSoundSetting.getAmbientSoundId(),
                    mExtendedSoundSetting.getAmbientSoundIdMin(),
                    mExtendedSoundSetting.getAmbientSoundIdMax(),
                    mExtendedSoundSetting.getAmbientSoundOptions());
        }
    }

    private void updateVolumeLimitation() {
        if (isAppVolumeLimitationSupported() && mVolumeLimitationSetting.isDataComplete()) {
            mView.setLimitationEnabled(mVolumeLimitationSetting.isEnabled());

            // The slider range comes from the global volume control, not from the limitation
            // setting; only the current maximum comes from the setting itself.
            int minVol =
                    (int) mMiddleware.getSettings().getVolumeControl().getVolumeMin();
            int maxVol =
                    (int) mMiddleware.getSettings().getVolumeControl().getVolumeMax();
            int maxAppVolume =
                    mVolumeLimitationSetting.getMaxAppVolume();
            mView.setMaxAppVolume(minVol, maxVol, maxAppVolume);
        }
    }

    private void updateDefaultVolume() {
        if (isDefaultVolumeSupported() && mDefaultVolumeSetting.isDataComplete()) {
            doUpdateDefaultVolume(mDefaultVolumeSetting);
        }
    }

    private void updateSwitchableDefaultVolume() {
        // Unlike the plain default volume, this one also carries an on/off state, shown before the
        // level.
        if (isSwitchableDefaultVolumeSupported() && mSwitchableDefaultVolumeSetting.isDataComplete()) {
            mView.setDefaultVolumeEnabled(mSwitchableDefaultVolumeSetting.isEnabled());
            doUpdateDefaultVolume(mSwitchableDefaultVolumeSetting);
        }
    }

    /**
     * Accepts either default-volume setting, since the switchable one is passed as the same type,
     * and copies its min, max and current level into the view.
     */
    private void doUpdateDefaultVolume(AAMSettingDefaultVolume mSetting) {
        int minDef = mSetting.getDefaultVolumeMin();
        int maxDef = mSetting.getDefaultVolumeMax();
        int cruVol = mSetting.getDefaultVolume();
        mView.setDefaultVolume(minDef, maxDef, cruVol);
    }

    private void updateLevelAdjustment() {
        if (isLevelAdjustmentSupported() && mLevelAdjustmentSetting.isDataComplete()) {
            // Cleared first so each refresh rebuilds the rows from the current source infos.
            mView.clearAdjustmentSources();
            for(final AAMSettingAdjustableSourceInfo info : mLevelAdjustmentSetting.getAdjustableSourceInfoList()) {
                AAMSource source = mMiddleware.getSources().getSourceForHandle(info.getHandle());
                // Handles that no longer resolve to a source are skipped, so the view can have
                // fewer rows than the setting has infos.
                if(source != null) {
                    addLevelAdjustment(source.getCustomName(), info);
                }
            }
         }
    }

    /**
     * Each row gets its own handler whose listener captures that row's handle, so moving one
     * slider writes only that source's level through setLevelAdjustmentValue.
     */
    private void addLevelAdjustment(
            String name,
            final AAMSettingAdjustableSourceInfo sourceInfo) {
        SoundSeekBarPreferenceHandler handler =
                createSoundSeekBarPreferenceHandler(new SoundSeekBarPreferenceHandler.OnValueChangeListener() {
                    public void onNewValue(int value) {
                        setLevelAdjustmentValue(sourceInfo.getHandle(), value);
                    }
                });
        mView.addAdjustmentSource(name, sourceInfo, handler);
    }

    /**
     * Keeps only options whose id lies within minId..maxId inclusive, pairing each kept
     * description with its id as a decimal string key at the same index. Example: options with ids
     * 0, 1, 2 and 5 and a range of 1 to 2 give keys "1" and "2" and their two descriptions. If
     * nothing falls in range, the entry is left out entirely. currentId is passed on without
     * checking it against the range.
     */
    private void addSoundSetting(
            int description,
            int currentId,
            int minId,
            int maxId,
            List<AAMSettingExtendedSound1OptionInfo> extendedSoundOptions) {
        List<String> list = new ArrayList<String>();
        List<String> keys = new ArrayList<String>();
        for (AAMSettingExtendedSound1OptionInfo info : extendedSoundOptions) {
            if ((info.getId() >= minId) && info.getId() <= maxId) {
                keys.add(Integer.toString(info.getId()));
                list.add(info.getDescription());
            }
        }

        if(keys.size() > 0) {
            mView.addSoundSetting(
                    description,
                    currentId,
                    list,
                    keys);
        }
    }

    /**
     * newValue is a key string built in addSoundSetting, parsed back to the option id; a
     * non-numeric string makes Integer.parseInt throw NumberFormatException before any setting
     * changes. An id matching none of the five resources changes nothing.
     */
    public void changeSoundSetting(int id, String newValue) {
        int iNewValue = Integer.parseInt(newValue);
        switch (id) {
        case R.string.settings_ex_sound_settings_subwoofer:
            mExtendedSoundSetting.setSubwooferId(iNewValue);
            break;
        case R.string.settings_ex_sound_settings_position:
            mExtendedSoundSetting.setPositionId(iNewValue);
            break;
        case R.string.settings_ex_sound_settings_loudspeaker:
            mExtendedSoundSetting.setLoudspeakerId(iNewValue);
            break;
        case R.string.settings_ex_sound_settings_limiter:
            mExtendedSoundSetting.setLimiterId(iNewValue);
            break;
        case R.string.settings_ex_sound_settings_ambient_sound:
            mExtendedSoundSetting.setAmbientSoundId(iNewValue);
            break;
        }
    }

    /*
     * Listener
     */
    public void updateBalance(int newValue) {
        Log.d("SoundController", "updateBalance " + newValue);
        // The slider's int is narrowed to short, so values outside -32768..32767 wrap around.
        mBalanceControlSetting.setBalance((short) newValue);
    }

    public void updateBass(int newValue) {
        mBasicSoundSetting.setBass(newValue);
    }

    public void updateMiddle(int newValue) {
        mBasicSoundSetting.setMiddle(newValue);
    }

    public void updateTreble(int newValue) {
        mBasicSoundSetting.setTreble(newValue);
    }

    public void updateMaxAppVolume(int newValue) {
        // Moving the slider always passes true, so it turns the limitation on as well as setting
        // its value.
        mVolumeLimitationSetting.setMaxAppVolume(true, (short) newValue);
    }

    public void enableMaxAppVolume(boolean enabled) {
        // Resends the setting's current maximum unchanged, so only the enabled flag changes.
        mVolumeLimitationSetting.setMaxAppVolume(enabled, mVolumeLimitationSetting.getMaxAppVolume());
    }

    private AAMSettingDefaultVolume getDefultVolumeSetting() {
        // Prefers the plain default volume and falls back to the switchable one; if both are null,
        // setDefaultVolume throws NullPointerException.
        return (mDefaultVolumeSetting == null) ? mSwitchableDefaultVolumeSetting : mDefaultVolumeSetting;
    }

    public void setDefaultVolume(int newValue) {
        getDefultVolumeSetting().setDefaultVolume(newValue);
    }

    public void enableDefaultVolume(boolean enabled) {
        // Only the switchable setting has an enabled state, so this writes there even when a plain
        // default volume also exists.
        mSwitchableDefaultVolumeSetting.setEnabled(enabled);
    }

    public void setLevelAdjustmentValue(short handle, int newValue) {
        Log.d("SoundController", "setLevelAdjustmentValue");
        Log.d("SoundController", "handle " + handle);
        Log.d("SoundController", "value " + newValue);
        // The level is narrowed to a byte, so only -128..127 passes through intact; 200 would
        // arrive as -56.
        mLevelAdjustmentSetting.setLevelAdjustment(handle, (byte) newValue);
    }

    /*
     * View
     */
    public boolean isBalanceControlSupported() {
        // Support here only means reinitCurrentSetting found the child; it says nothing about
        // whether its data is complete yet.
        return (mBalanceControlSetting != null);
    }

    public boolean isBasicSoundSupported() {
        return (mBasicSoundSetting != null);
    }

    public boolean isExtendedSoundSupported() {
        return (mExtendedSoundSetting != null);
    }

    public boolean isAppVolumeLimitationSupported() {
        return (mVolumeLimitationSetting != null);
    }

    public boolean isDefaultVolumeSupported() {
        return (mDefaultVolumeSetting != null);
    }

    public boolean isSwitchableDefaultVolumeSupported() {
        return (mSwitchableDefaultVolumeSetting != null);
    }

    public boolean isLevelAdjustmentSupported() {
        return (mLevelAdjustmentSetting != null);
    }

    /**
     * Each call builds a new handler with its own timer and values, so separate calls share no
     * drag state.
     */
    public SeekBarPreference.SeekBarPreferenceListener getBalanceHandler() {
        return createSoundSeekBarPreferenceHandler(new SoundSeekBarPreferenceHandler.OnValueChangeListener() {
            public void onNewValue(int value) {
                updateBalance(value);
            }
        });
    }

    public SeekBarPreference.SeekBarPreferenceListener getBassHandler() {
        return createSoundSeekBarPreferenceHandler(new SoundSeekBarPreferenceHandler.OnValueChangeListener() {
            public void onNewValue(int value) {
                updateBass(value);
            }
        });
    }

    public SeekBarPreference.SeekBarPreferenceListener getTrebleHandler() {
        return createSoundSeekBarPreferenceHandler(new SoundSeekBarPreferenceHandler.OnValueChangeListener() {
            public void onNewValue(int value) {
                updateTreble(value);
            }
        });
    }

    public SeekBarPreference.SeekBarPreferenceListener getMiddleHandler() {
        return createSoundSeekBarPreferenceHandler(new SoundSeekBarPreferenceHandler.OnValueChangeListener() {
            public void onNewValue(int value) {
                updateMiddle(value);
            }
        });
    }

    private SoundSeekBarPreferenceHandler createSoundSeekBarPreferenceHandler(
            SoundSeekBarPreferenceHandler.OnValueChangeListener handler) {
        return new SoundSeekBarPreferenceHandler(handler);
    }

}
