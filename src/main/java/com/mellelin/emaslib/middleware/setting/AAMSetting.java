package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;

/**
 * Base class for settings
 */
public class AAMSetting {
    /**
     * Handle passed as the first argument of every tunnel command this setting sends; fixed at
     * construction.
     */
    protected short mHandle;
    protected short mCapabilityId;

    /**
     * Package-private and false by default; only setSendNotification changes it.
     */
    boolean mSendNotification;

    /**
     * Cleared by refreshSettingData and set true by subclasses once a reply has been parsed.
     */
    protected boolean mDataComplete;

    AAMMain mMain;

    public AAMSetting(short handle, AAMMain main, short capabilityId) {
        this.mHandle = handle;
        this.mMain = main;
        mCapabilityId = capabilityId;
    }

    /**
     * Refresh data for settings. Write your specific data refresh logic in the Override.
     */
    public void refreshSettingData() {
        // Overrides call this before sending their requests, so isDataComplete reads false until a
        // reply is parsed.
        mDataComplete = false;
    }

    /**
     * An error occured for the setting. Forwards the error to the notification handler.
     * Can be overridden by subclasses to intercept errors.
     *
     * @param command    Command on which the error occured
     * @param errorCause Cause of the error that occured
     */
    public void settingError(int command, short errorCause) {
        // Always reports error code 7 with the cause; the command is not passed on.
        mMain.getNotification().sendError(7, errorCause);
    }

    /**
     * Gives the data for the setting. Called through tunnel layer. Override this method
     * in your setting implementation to process given data.
     *
     * @param command Command of the received data
     * @param data    Data in bytes, can be processed with DataInputStream
     */
    public void settingDataArrived(int command, byte[] data) {
    }

    /**
     * Capability id of the setting
     *
     * @return Capability id of this setting
     */
    public short getCapabilityId() {
        return mCapabilityId;
    }

    /**
     * Handle of the setting
     *
     * @return Handle of this setting
     */
    public short getHandle() {
        return mHandle;
    }

    /**
     * Returns the data complete state of the setting
     *
     * @return True when all the data arrived, otherwise false
     */
    public boolean isDataComplete() {
        return mDataComplete;
    }

    /**
     * Get send notification state of this setting.
     *
     * @return Send notification state of this setting. Returns true if notifications are
     * turned on, otherwise false.
     */
    public boolean isSendNotification() {
        return mSendNotification;
    }

    /**
     * Sets send notification state
     *
     * @param mSendNotification Sets send notification state
     */
    public void setSendNotification(boolean mSendNotification) {
        this.mSendNotification = mSendNotification;
    }
}
