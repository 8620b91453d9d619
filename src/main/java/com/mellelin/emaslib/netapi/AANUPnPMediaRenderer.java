/*
 * Describes one media renderer from a renderer list entry. The constructor copies every value from
 * a GetUPnPMediaRendererList.MediaRenderer, and the getters read them back. The setters are
 * public, so any caller can change a value after construction.
 */
package com.mellelin.emaslib.netapi;

import com.mellelin.emaslib.netapi.core.function.GetUPnPMediaRendererList;

public class AANUPnPMediaRenderer {
	int mIndex;
	String mUdn;
	String mName;
	String mModel;
	String mAddress;
	boolean mPmSupport;
	boolean mClient;
	
	/**
	 * Takes a snapshot of the values at call time. Later changes to info are not seen here.
	 */
	public AANUPnPMediaRenderer(GetUPnPMediaRendererList.MediaRenderer info) {
		setIndex(info.getIndex());
		setUdn(info.getUdn());
		setName(info.getName());
		setModel(info.getModel());
		setAddress(info.getAddress());
		// The support and client flags are stored as booleans through setIsPmSupport and
		// setIsClient.
		setIsPmSupport(info.getPmSupport());
		setIsClient(info.getClient());
	}

	public int getIndex() {
		return mIndex;
	}

	public String getUdn() {
		return mUdn;
	}

	public String getName() {
		return mName;
	}

	public String getModel() {
		return mModel;
	}

	public String getAddress() {
		return mAddress;
	}

	public boolean isPmSupport() {
		return mPmSupport;
	}

	public boolean isClient() {
		return mClient;
	}

	public void setIndex(int index) {
		this.mIndex = index;
	}

	public void setUdn(String udn) {
		this.mUdn = udn;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public void setModel(String model) {
		this.mModel = model;
	}

	public void setAddress(String address) {
		this.mAddress = address;
	}

	public void setIsPmSupport(boolean pmSupport) {
		this.mPmSupport = pmSupport;
	}

	public void setIsClient(boolean client) {
		this.mClient = client;
	}
}
