package com.mellelin.emaslib.middleware.extension;

/**
 * Provide status and control about a removable media source.
 */
public interface AAMExtensionRemovableMedia {

    /**
     * Requests the current removable media status of the source.
     */
    void getRemovableMediaStatus();

    /**
     * Specifies the System Use State of a removable media from the specified source.
     *
     * @param SystemUseState the System Use State of a removable media from the specified source.
     */
    void setRemovableMediaSystemState(short SystemUseState);
}
