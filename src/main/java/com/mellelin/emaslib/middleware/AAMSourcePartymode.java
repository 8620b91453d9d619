/*
 * Party-mode source with a fixed handle and a resource name, whose refresh only updates play data
 * when it is the play source.
 */
package com.mellelin.emaslib.middleware;

import com.mellelin.emaslib.R;

public class AAMSourcePartymode extends AAMSource {

    public AAMSourcePartymode(AAMMain aam) {
        super((short)0, 152, aam.getContext().getString(R.string.source_party), null, aam);
    }

    @Override
    public void refreshSourceData() {
	   	// Does not call super, so no extension flags or status requests are processed and
	   	// mSourceVisibility keeps its initial 0.
	   	if (mIsPlaySource) {
       		mMain.getPlay().refreshPlayData();
	   		mMain.getPlay().notifyDataPlayChanged();
	    }
    }
}
