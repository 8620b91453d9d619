package com.mellelin.emaslib.middleware;

import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.tunneling.AATInfoSingleSource;
import com.mellelin.emaslib.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps sources reported by the device and local sources in separate lists. Each lookup by handle
 * searches only one of them.
 */
public class AAMSources {
	
	/** The reference to AAMMain */
	AAMMain mMain;
	
	/** The source data validity indicator */
	boolean mSourceDataValid;
	
	/** The list of sources received from device */
	ArrayList<AAMSource> mSourceArray;
	
	/** Sources not received from the device */
    ArrayList<AAMSourceLocal> mLocalSourceArray;

	/** The reference to playqueue source */
	AAMSourcePlayqueue mPlayqueueSource;
  AAMSourceMyFiles mSourceMyFiles;

	public AAMSources(AAMMain main) {
		mMain = main;
		mSourceArray = new ArrayList<AAMSource>();
		mLocalSourceArray = new ArrayList<AAMSourceLocal>();
	}
	
	/**
	 * Selects the given source.
	 * @param source The source to select.
	 */
	public void selectSource(AAMSource source) {
	    // Device sources are selected with a tunnel command and local ones directly. A source in
	    // neither list is ignored.
	    if (mSourceArray.contains(source)) {
	      mMain.getTunnelMain().sendCommandWithoutParams(source.getHandle(), AATEnum.CMD_SELECT_SOURCE);
      } else if (mLocalSourceArray.contains(source)) {
      	((AAMSourceLocal) source).select();
      }
	}

	/**
	 * Searches device sources only; the first match wins, and an unknown handle is logged and
	 * gives null.
	 */
	public AAMSource getSourceForHandle(short handle) {
		AAMSource result = null;
    	for (AAMSource source : mSourceArray) {
        	if ((source.getHandle() == handle)) {
        		result = source;
        		break;
        	}
	    }
    	if (result == null) {
    		Log.e("AAMSources", "unknown source " + handle);
    	}
    	return result;
    }

	/**
     * Get the local source by given handle
     * @param sourceHandle source handle
     * @return local source for given source handle or <b>null</b> if there is none
     */
    public AAMSourceLocal getLocalSourceForHandle(short sourceHandle) {
        for (AAMSourceLocal local : mLocalSourceArray) {
            if (local.getHandle() == sourceHandle) {
                return local;
            }
        }
        return null;
    }

    public List<AAMSource> getSourcesByExtension(int extension) {
        List<AAMSource> result = new ArrayList<AAMSource>();
        for (AAMSource source : mSourceArray) {
            if (source.containExtension(extension)) {
                result.add(source);
            }
        }
        return result;
    }
	
	public List<AAMSource> getSourcesByCap(int capability) {
		List<AAMSource> result = new ArrayList<AAMSource>();
    for (AAMSource source : mSourceArray) {
    	if (source.getCapabilityId() == capability) {
    		result.add(source);
    	}
    }
		return result;
	}
	
	public AAMSource getFirstSourceByCap(int capability) {
		List<AAMSource> sources = getSourcesByCap(capability);
		return (sources.size() > 0) ? sources.get(0) : null;
	}

    
    protected void notifyDataSourceChanged() {
    	mMain.getNotification().send("DataSourceChanged");
    }

	/**
	 * @return the sourceDataValid
	 */
	public boolean isSourceDataValid() {
		return mSourceDataValid;
	}

	/**
	 * @return the sourceArray
	 */
	public List<AAMSource> getSourceArray() {
		// Returns the internal list itself, so changes made by callers change this object.
		return mSourceArray;
	}
	
	/**
	 * @return local sources array list
	 */
	public List<AAMSourceLocal> getLocalSourceArray() {
	    return mLocalSourceArray;
	}
	
	/**
	 * Return the all sources.
	 * @return the all sources.
	 */
	public List<AAMSource> getAllSourceArray() {
	    // Builds a new list on each call: device sources first, then local sources.
	    List<AAMSource> allSources = new ArrayList<AAMSource>(mSourceArray);
	    allSources.addAll(mLocalSourceArray);
	    return allSources;
	}
	
	/**
	 * Return the visible sources list.
	 * @return the visible sources list.
	 */
	public List<AAMSource> getVisibleSourceArray() {
	    List<AAMSource> visibleSources = new ArrayList<AAMSource>();
	    // adding native sources
	    if (mSourceArray != null) {
    	    for (AAMSource source : mSourceArray) {
    	        // Only device sources with visibility 1 are shown; local sources are always
    	        // included.
    	        if (source.getSourceVisibility() == 1) {
    	            visibleSources.add(source);
    	        }
    	    }
	    }
	    // adding local source
	    visibleSources.addAll(mLocalSourceArray);
        return visibleSources;
    }
	
    /** @return {@link AAMSourcePlayqueue} */
  public AAMSourcePlayqueue getPlayqueueSource() {
    return mPlayqueueSource;
  }
	
	/**
	 * Add new local source to the sources list
	 * @param source added local source
	 */
	public void addLocalSource(AAMSourceLocal source) {
	    // Removing first keeps at most one local source per handle. When one is replaced,
	    // DataSourceChanged is sent twice.
	    removeLocalSource(source.getHandle());
	    getLocalSourceArray().add(source);
	    notifyDataSourceChanged();
	}
	
	/**
	 * Remove a local source from the sources list
	 * @param sourceHandle the handle of the source
	 */
	public void removeLocalSource(short sourceHandle) {
    AAMSourceLocal currentLocalSource = getLocalSourceForHandle(sourceHandle);
    if (currentLocalSource != null) {
        getLocalSourceArray().remove(currentLocalSource);
        notifyDataSourceChanged();
    }
  }

	/**
     * @param singleDataSourcesArray the infoSingleDataSources to set
     */
    protected void setSourceArray(AATInfoSingleSource[] singleDataSourcesArray) {
        // The playqueue reference is cleared and set again only if the new array contains
        // capability 5; otherwise getPlayqueueSource returns null.
        mSourceArray.clear();
        mPlayqueueSource = null;
        for (AATInfoSingleSource source : singleDataSourcesArray) {
            AAMSource builtSource = constructSource(source);
            mSourceArray.add(builtSource);
        }     	
        notifyDataSourceChanged();
    }

	/**
	 * @param sourceDataValid the sourceDataValid to set
	 */
	protected void setSourceDataValid(boolean sourceDataValid) {
		this.mSourceDataValid = sourceDataValid;
	} 
	
	/**
	 * Construct source due to capability value
	 * @param source source to construct
	 * @return Built source
	 */
	private AAMSource constructSource(AATInfoSingleSource source) {
	    switch (source.getCapabilityId()) {
        case AATEnum.CAP_ID_SRC_UPNP:
            return new AAMSourceUPnP(source.getHandle(), source.getCapabilityId(),
                    source.getDefaultName(),
                    source.getCustomName(), mMain);

        case AATEnum.CAP_ID_SRC_DAB_RADIO:
            return new AAMSourceDAB(source.getHandle(), source.getCapabilityId(),
                    source.getDefaultName(),
                    source.getCustomName(), mMain);

        // Capability 5 also becomes the playqueue source. If several are reported, the last one is
        // kept.
        case AATEnum.CAP_ID_SRC_PLAYLIST:
            mPlayqueueSource = new AAMSourcePlayqueue(source.getHandle(), source.getCapabilityId(),
                        source.getDefaultName(),
                        source.getCustomName(), mMain);
            return mPlayqueueSource;
        case AATEnum.CAP_ID_SRC_AUX_INPUT:
          return new AAMSourceAuxInput(source.getHandle(), source.getCapabilityId(),
              source.getDefaultName(),
              source.getCustomName(), mMain);
        case AATEnum.CAP_ID_SRC_BLUETOOTH:
          return new AAMSourceBluetooth(source.getHandle(), source.getCapabilityId(),
              source.getDefaultName(),
              source.getCustomName(), mMain);
        // Capabilities not listed above get a plain AAMSource.
        default:
            return new AAMSource(source.getHandle(), source.getCapabilityId(),
                     source.getDefaultName(),
                     source.getCustomName(), mMain);
        }
	}
	
	/**
	 * Resets only device sources; local sources are not touched.
	 */
	public void clearIsPlaySource() {
		for (AAMSource source : mSourceArray) {
			source.setIsPlaySource(false);
    }
	}
}
