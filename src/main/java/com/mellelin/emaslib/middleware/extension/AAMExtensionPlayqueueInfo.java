package com.mellelin.emaslib.middleware.extension;

import com.mellelin.emaslib.tunneling.AATInfoPlayqueue;

/**
 * Current queue information.
 */
public interface AAMExtensionPlayqueueInfo {

    /**
     * Requests update for play queue content provided by AATInfoPlayqueue.
     */
    void requestPlayqueueInfo();

    /**
     * Sets the current play queue info
     *
     * @param info Complete info of the play queue
     */
    void setPlayqueueInfo(AATInfoPlayqueue info);
}
