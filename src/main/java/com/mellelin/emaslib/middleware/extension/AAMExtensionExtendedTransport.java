package com.mellelin.emaslib.middleware.extension;

/**
 * Advanced transport capability.
 * For the other methods see AAMExtensionBasicTransport.
 */
public interface AAMExtensionExtendedTransport {

    /**
     * Set current repeat mode for the media source.
     *
     * @param repeatMode The new repeat mode
     */
    void setRepeat(int repeatMode);

    /**
     * Set current random mode for the media source.
     *
     * @param randomMode The new random mode
     */
    void setRandom(int randomMode);

}
