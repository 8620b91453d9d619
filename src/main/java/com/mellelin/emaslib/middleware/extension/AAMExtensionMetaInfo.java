package com.mellelin.emaslib.middleware.extension;

/**
 * Media meta information.
 */
public interface AAMExtensionMetaInfo {

    /**
     * Request the current meta info.
     */
    void requestMetaInfo();
}
