package com.mellelin.emaslib.middleware.extension;

/**
 * Applications providing audio provide methods to seek forward and backward.
 */
public interface AAMExtensionAudioSeek {

    /**
     * Start fast forward seek playback.
     */
    void startSeekIncreasing();

    /**
     * Start fast backward seek playback.
     */
    void startSeekDecreasing();

    /**
     * Stop seek (fast forward/backward).
     */
    void stopSeek();

    /**
     * Set the speed for seek playback.
     *
     * @param speed Seek speed
     */
    void setSeekSpeed(int speed);
}
