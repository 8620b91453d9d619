/*
 * Local source that, when selected, points the first UPnP source's browse path at the media
 * server's UDN.
 */
package com.mellelin.emaslib.middleware;

import com.mellelin.emaslib.R;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

public class AAMSourceMyFiles extends AAMSourceLocal {
	/**
	 * %s is replaced with the media server's UDN.
	 */
	public static final String UPNP_PATH_FORMAT = "/4/uuid:%s/-1";
	
	public AAMSourceMyFiles(AAMMain aam) {
        super((short)1, 159, aam.getContext().getString(R.string.source_my_files), null, aam);
    }

    @Override
	public void select() {
    	Log.d("AAMSourceMyFiles", "browseMyFiles");
    	 // Does nothing when no UPnP source exists; setBrowsePath on that source also sends only
    	 // if it supports get/set path.
    	 AAMSource upnpSource = mMain.getSources().getFirstSourceByCap(AATEnum.CAP_ID_SRC_UPNP);
         if (upnpSource != null) {
             String path = String.format(UPNP_PATH_FORMAT, mMain.getMediaServer().getUdn());
        	 Log.d("AAM", path);
        	 upnpSource.setBrowsePath(path);
         }
    }
}
