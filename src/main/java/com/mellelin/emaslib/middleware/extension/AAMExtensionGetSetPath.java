package com.mellelin.emaslib.middleware.extension;

/**
 * Path based browsing and playback for media sources.
 */
public interface AAMExtensionGetSetPath {

    /**
     * Get information about the currently played element of the list in form of a path.
     */
    void getCurrentPlayPath();

    /**
     * Get information about the selected element of the list in form of a path.
     */
    void getCurrentBrowsePath();

    /**
     * Get information about the lastly playable position.
     */
    void getLastValidPlayPath();

    /**
     * Get information about the lastly selected list position.
     */
    void getLastValidBrowsePath();

    /**
     * Set and start playing the element at the given play path.
     *
     * @param playPath The play path to the element
     */
    void setPlayPath(String playPath);

    /**
     * Select the element at the given browse path.
     *
     * @param browsePath The browse path to the element
     */
    void setBrowsePath(String browsePath);
}
