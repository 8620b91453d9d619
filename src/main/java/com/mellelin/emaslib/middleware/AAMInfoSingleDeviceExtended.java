/*
 * Extends a discovered device with connection details (net API version, port, tunnel versions) and
 * the capability descriptors it reports. The protected setters fill these fields. setDescriptors
 * also rebuilds the settings held by the main module, so it has an effect beyond this object.
 * getDescriptor finds a descriptor by capability id.
 */
package com.mellelin.emaslib.middleware;

import com.mellelin.emaslib.middleware.setting.AAMSetting;
import com.mellelin.emaslib.middleware.setting.AAMSettingGroup;

import java.util.List;

public class AAMInfoSingleDeviceExtended extends AAMInfoSingleDevice {
	AAMMain mMiddleware;
	
	String mVersionNetAPI;
	int mPort;
	
	short mVersionTunnelMajor;
	short mVersionTunnelMinor;
	short mVersionTunnelDescriptorFormat;
	
	int mDescriptorId;
	List<AAMDescriptor> mDescriptors;
	
	// ------------------------------------------------------------
	// ---- Constructors
	// ------------------------------------------------------------
	
	public AAMInfoSingleDeviceExtended(AAMMain middleware, AAMInfoSingleDevice original) {
		// The parent's copy constructor copies the MAC but not the unexpected-IP flag.
		super(original);
		
		mMiddleware = middleware;
	}
	
	// ------------------------------------------------------------
	// ---- Getters
	// ------------------------------------------------------------
	
	public String getVersionNetAPI() {
		return mVersionNetAPI;
	}
	
	public int getPort() {
		return mPort;
	}
	
	public short getVersionTunnelMajor() {
		return mVersionTunnelMajor;
	}
	
	public short getVersionTunnelMinor() {
		return mVersionTunnelMinor;
	}
	
	public short getVersionTunnelDescriptorFormat() {
		return mVersionTunnelDescriptorFormat;
	}
	
	public int getDescriptorId() {
		return mDescriptorId;
	}

	public List<AAMDescriptor> getDescriptors() {
		return mDescriptors;
	}
	
	public AAMDescriptor getDescriptor(int capabilityId) {
		AAMDescriptor descriptorFound = null;
		
		// Returns null when no descriptors have been set or none match. The loop does not break,
		// so the last matching descriptor wins if several share the capability id.
		if(mDescriptors != null) {
			for(AAMDescriptor descriptor: mDescriptors) {
				if(descriptor.getCapabilityId() == capabilityId) {
					descriptorFound = descriptor;
				}
			}
		}
		
		return descriptorFound;
	}

	
	// ------------------------------------------------------------
	// ---- Protected setters
	// ------------------------------------------------------------
	
	protected void setVersionNetAPI(String version) {
		mVersionNetAPI = version;
	}
	
	protected void setPort(int port) {
		mPort = port;
	}
	
	protected void setVersionTunnelMajor(short version) {
		mVersionTunnelMajor = version;
	}
	
	protected void setVersionTunnelMinor(short version) {
		mVersionTunnelMinor = version;
	}
	
	protected void setVersionTunnelDescriptorFormat(short version) {
		mVersionTunnelDescriptorFormat = version;
	}
	
	protected void setDescriptorId(int aiDescriptorId) {
		mDescriptorId = aiDescriptorId;
	}
	
	protected void setDescriptors(List<AAMDescriptor> descriptors) {
		// descriptors must be non-null, since the loop below iterates it. The list is stored
		// before the settings are reset and refilled.
		mDescriptors = descriptors;
		
		// Reset settings
		mMiddleware.getSettings().reset();
		
		// Add each descriptor
		for(AAMDescriptor descriptor: descriptors) {
			mMiddleware.getSettings().addSetting(descriptor);
		}
		
		// Reinit the current setting group
		AAMSetting currentSetting = mMiddleware.getSettings().getCurrentSetting();
		if(currentSetting instanceof AAMSettingGroup) {
			((AAMSettingGroup)currentSetting).reinitChildrenSettings();
		}
	}
	
}
