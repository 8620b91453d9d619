package com.mellelin.emaslib.middleware.extension;

/**
 * Basic transport capability.
 */
public interface AAMExtensionBasicTransport {

    /**
     * Stop playback media.
     */
    void stop();

    /**
     * Pause playback media.
     */
    void pause();

    /**
     * Start playback media.
     */
    void play();

    /**
     * Previous track/chapter in the queue.
     */
    void previous();

    /**
     * Next track/chapter in the queue.
     */
    void next();
}
