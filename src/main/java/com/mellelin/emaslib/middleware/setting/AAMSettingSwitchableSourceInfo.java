package com.mellelin.emaslib.middleware.setting;

import android.text.TextUtils;

/**
 * Switchable Source Info
 */
public class AAMSettingSwitchableSourceInfo {
    /**
     * Setters are protected, so only this package and subclasses change these fields.
     */
    short mHandle;
    boolean mCurrentlyEnabled;
    boolean mEnabledGUI;
    String mCustomName;
    String mDefaultName;

    /**
     * AAMSettingSwitchableSourceInfo
     * @param handle Handle
     */
    public AAMSettingSwitchableSourceInfo(short handle) {
        mHandle = handle;
    }

    /**
     * Get Handle
     * @return Handle
     */
    public short getHandle() {
        return mHandle;
    }

    /**
     * Check Source is currently enabled
     * @return enabled
     */
    public boolean isCurrentlyEnabled() {
        return mCurrentlyEnabled;
    }

    /**
     * Check Source is now enabled in GUI
     * @return enabled
     */
    public boolean isEnabledGUI() {
        return mEnabledGUI;
    }

    /**
     * Get Custom name, or the default name if none is set
     * @return Custom name
     */
    public String getCustomName() {
        // Falls back to the default name when the custom name is null or empty. Passing "" to
        // setCustomName therefore shows the default name.
        return TextUtils.isEmpty(mCustomName) ? mDefaultName : mCustomName;
    }

    /**
     * Get Default name
     * @return Default name
     */
    public String getDefaultName() {
        return mDefaultName;
    }

    /**
     * SetHandle
     * @param handle Handle
     */
    protected void setHandle(short handle) {
        mHandle = handle;
    }

    /**
     * Set Currently Enabled
     * @param enabled Enabled
     */
    protected void setCurrentlyEnabled(boolean enabled) {
        mCurrentlyEnabled = enabled;
    }

    /**
     * Set Enabled GUI
     * @param enabled Enabled
     */
    protected void setEnabledGUI(boolean enabled) {
        mEnabledGUI = enabled;
    }

    /**
     * Set Custom Name
     * @param customName Custom Name
     */
    protected void setCustomName(String customName) {
        mCustomName = customName;
    }

    /**
     * Set Default Name
     * @param defaultName Default Name
     */
    protected void setDefaultName(String defaultName) {
        mDefaultName = defaultName;
    }

    /**
     * Only the exact class and the handle count. Names and enabled flags are ignored, and a
     * subclass instance never equals a base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AAMSettingSwitchableSourceInfo that = (AAMSettingSwitchableSourceInfo) o;
        // Two infos with the same handle but different names compare equal.
        return that.getHandle() == getHandle();
    }
}
