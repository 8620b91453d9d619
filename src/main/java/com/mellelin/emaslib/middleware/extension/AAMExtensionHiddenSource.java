package com.mellelin.emaslib.middleware.extension;

/**
 * Provides a possibility for an App to be excluded from App Mode Selection.
 */
public interface AAMExtensionHiddenSource {

    /**
     * Set the given source hidden state for the specified source.
     *
     * @param hidden New hidden state for the media source
     */
    void setSourceHidden(boolean hidden);

    /**
     * Requests the hidden state of the source.
     */
    void isSourceHidden();
}
