/*
 * Carries a Bluetooth device address and friendly name so they can pass between Android components
 * as a Parcelable. writeToParcel writes the address bytes and then the name. The private Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two must change
 * together.
 */
package com.mellelin.emaslib.middleware;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellelin.emaslib.tunneling.AATInfoBTDevice;

public class AAMInfoBTDevice implements Parcelable {
	public static final int BD_ADDR_SIZE = 6;
	
	// Fields
	private byte[] mBdAddr = new byte[BD_ADDR_SIZE];
	private String mFriendlyName;
	
	// ------------------------------------------------------------
	// ---- Constructors
	// ------------------------------------------------------------
	
	private AAMInfoBTDevice(Parcel source) {
		// readByteArray fills the preallocated 6-byte array and throws if the parcel holds an
		// array of another length. Only addresses of BD_ADDR_SIZE bytes survive a round trip.
		source.readByteArray(mBdAddr);
		mFriendlyName = source.readString();
	}
	
	public AAMInfoBTDevice(AATInfoBTDevice btDevice) {
		mBdAddr = btDevice.getBdAddr();
		mFriendlyName = btDevice.getFriendlyName();
	}
	
	public AAMInfoBTDevice(byte[] bdAddr, String friendlyName) {
		// The preallocated array is replaced by the caller's array reference, and getBdAddr
		// returns the field itself, so changes made on either side are seen by both.
		mBdAddr = bdAddr;
		mFriendlyName = friendlyName;
	}
	
	// ------------------------------------------------------------
	// ---- Getters
	// ------------------------------------------------------------
	
	public byte[] getBdAddr() {
		return mBdAddr;
	}
	
	public String getFriendlyName() {
		return mFriendlyName;
	}
	
	
	// ------------------------------------------------------------
	// ---- Parcelable
	// ------------------------------------------------------------
	
	public static final Parcelable.Creator<AAMInfoBTDevice> CREATOR = new Parcelable.Creator<AAMInfoBTDevice>() {
		@Override
		public AAMInfoBTDevice createFromParcel(Parcel source) {
			return new AAMInfoBTDevice(source);
		}

		@Override
		public AAMInfoBTDevice[] newArray(int size) {
			return new AAMInfoBTDevice[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(mBdAddr);
		dest.writeString(mFriendlyName);
	}

}
