package com.mellelin.emaslib.middleware.extension;

import com.mellelin.emaslib.middleware.AAMInfoSingleRow;

import java.util.List;

/**
 * Adds all items of a browse list to the play queue.
 */
public interface AAMExtensionBrowseAddAll {

    /**
     * Add a list with possibly more than one element to the play queue.
     *
     * @param infoList     Information list with items added to play queue
     * @param browseHandle Given browse handle which contains the handled list
     */
    void addCompleteList(List<AAMInfoSingleRow> infoList, short browseHandle);
}
