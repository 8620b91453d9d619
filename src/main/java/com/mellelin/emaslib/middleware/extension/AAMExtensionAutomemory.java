package com.mellelin.emaslib.middleware.extension;

/**
 * Provides automemory function.
 */
public interface AAMExtensionAutomemory {

    /**
     * Requests the current automemory status from the head unit.
     */
    void requestAutomemoryStatus();

    /**
     * Store the current media as an automemory entry.
     */
    void startAutomemory();
}
