package com.mellelin.emaslib.middleware.extension;

/**
 * Provide the possibility to add the current track to a playlist at a position.
 */
public interface AAMExtensionPlayAddAtPosition {

    /**
     * Store a new media source list element.
     *
     * @param listIndex The list index specified by the real media source
     * @param queuePos  Position in queue where item should be added
     */
    void addCurrentPlayback(short listIndex, long queuePos);
}
