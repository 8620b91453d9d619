package com.mellelin.emaslib.middleware.extension;

import com.mellelin.emaslib.middleware.AAMInfoSingleRow;

import java.util.List;

/**
 * Adds all items of a browse list to the play queue at a given position.
 */
public interface AAMExtensionBrowseAddAllAtPosition {

    /**
     * Add a list with possibly more than one element to the play queue at a position.
     *
     * @param infoList     Information list with items added to play queue
     * @param browseHandle Given browse handle which contains the handled list
     * @param queuePos     Position in queue where list should be inserted at
     */
    void addCompleteListAtPosition(List<AAMInfoSingleRow> infoList, short browseHandle, int queuePos);
}
