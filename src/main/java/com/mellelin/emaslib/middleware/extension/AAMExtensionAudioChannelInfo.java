package com.mellelin.emaslib.middleware.extension;

/**
 * Specifies if the media source sends AudioChannel information or not.
 */
public interface AAMExtensionAudioChannelInfo {

    /**
     * Specifies if the media source sends AudioChannel information or not.
     *
     * @param channelPreference Preference-bitfield
     */
    void setChannelPreference(short channelPreference);
}
