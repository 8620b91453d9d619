package com.mellelin.emaslib.middleware.extension;

/**
 * Repeat only capability.
 */
public interface AAMExtensionExtendedTransportRepeat {

    /**
     * Set current repeat mode for the media source.
     *
     * @param repeatMode The new repeat mode
     */
    void setRepeatOnly(int repeatMode);
}
