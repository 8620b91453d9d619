package com.mellelin.emaslib.middleware.extension;

/**
 * The current application playback needs to be stored on the head unit.
 */
public interface AAMExtensionPlayAdd {

    /**
     * The current application playback needs to be stored on the head unit.
     *
     * @param shortkey The short key index the current application track should be stored.
     */
    void addCurrentPlayback(short shortkey);
}
