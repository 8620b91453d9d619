package com.mellelin.emaslib.middleware.extension;

/**
 * The new name will be changed for the media source and stored.
 */

public interface AAMExtensionCustomizableName {

    /**
     * The new name will be changed for the media source and stored.
     *
     * @param customizedName The new name for the media source
     */
    void setCustomizedName(String customizedName);
}
