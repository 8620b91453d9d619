/*
 * Wraps an AAMRowMetadataInfo so it can be sent through an Android Parcel. write puts its fields
 * into the parcel in a fixed order, and read takes them back in the same order. An
 * IdentityCollection is passed through both, so an instance already handled is written only as its
 * integer key and is restored as that same object. The CREATOR and writeToParcel each start with a
 * fresh collection, so these back-references only span a single write or read pass.
 */
package com.mellelin.emaslib.middleware;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class AAMRowMetadataInfo$$Parcelable implements Parcelable, ParcelWrapper<com.mellelin.emaslib.middleware.AAMRowMetadataInfo> {
private com.mellelin.emaslib.middleware.AAMRowMetadataInfo info;
	public static final android.os.Parcelable.Creator<AAMRowMetadataInfo$$Parcelable> CREATOR = new Creator<AAMRowMetadataInfo$$Parcelable>() {
		@SuppressWarnings({
"unchecked"
})				@Override		public AAMRowMetadataInfo$$Parcelable createFromParcel(android.os.Parcel parcel) {
			return new AAMRowMetadataInfo$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
		}		@Override		public AAMRowMetadataInfo$$Parcelable[] newArray(int size) {
			return new AAMRowMetadataInfo$$Parcelable[size];
		}};
	public AAMRowMetadataInfo$$Parcelable(com.mellelin.emaslib.middleware.AAMRowMetadataInfo info) {
		this.info = info;
	}
	@Override
	public void writeToParcel(android.os.Parcel parcel, int flags) {
		write(info, parcel, flags, new org.parceler.IdentityCollection());
	}
	public static void write(com.mellelin.emaslib.middleware.AAMRowMetadataInfo info, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
		// getKey returns -1 for an instance the collection has not seen yet. For a known instance
		// only its key is written and all fields are skipped.
		int key = identityMap.getKey(info);
		if (key != -1) {
			parcel.writeInt(key);
		} else {
			// The new key goes first so that read can tell a full entry from a back-reference. The
			// field order below must match read exactly, because a Parcel carries no field names.
			parcel.writeInt(identityMap.put(info));
			parcel.writeString(info.mAlbumDescr);
			parcel.writeString(info.mPlace);
			parcel.writeString(info.mAlbum);
			parcel.writeString(info.mSlogan);
			parcel.writeString(info.mPerformer);
			parcel.writeInt(info.mReliability);
			parcel.writeString(info.mComposer);
			// The boolean is written as an int: 1 for true, 0 for false.
			parcel.writeInt(info.mLivestream ? 1 : 0);
			parcel.writeString(info.mGenre);
			parcel.writeInt(info.mType);
			parcel.writeString(info.mAlbumArtUrl);
			parcel.writeString(info.mLanguage);
			parcel.writeString(info.mConductor);
			parcel.writeString(info.mDescr);
			parcel.writeString(info.mArtist);
			parcel.writeString(info.mDate);
			parcel.writeString(info.mArtistDescr);
			parcel.writeInt(info.mUpnpClass);
		}
	}
	@Override
	public com.mellelin.emaslib.middleware.AAMRowMetadataInfo getParcel() {
		return info;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static com.mellelin.emaslib.middleware.AAMRowMetadataInfo read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
		int key = parcel.readInt();
		// A key already in the collection refers to an object read earlier, so its fields are not
		// in the parcel again.
		if (identityMap.containsKey(key)) {
			// A key still marked as reserved is treated as an instance loop, and reading stops
			// with an exception.
			if (identityMap.isReserved(key)) {
				throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (com.mellelin.emaslib.middleware.AAMRowMetadataInfo) identityMap.get(key);
		} else {
			// The empty object is stored under a reserved slot before its fields are read. Once
			// filled in, it is stored again under the key taken from the parcel.
			int reservation = identityMap.reserve();
			com.mellelin.emaslib.middleware.AAMRowMetadataInfo info = new com.mellelin.emaslib.middleware.AAMRowMetadataInfo();
			identityMap.put(reservation, info);
			info.mAlbumDescr = parcel.readString();
			info.mPlace = parcel.readString();
			info.mAlbum = parcel.readString();
			info.mSlogan = parcel.readString();
			info.mPerformer = parcel.readString();
			info.mReliability = parcel.readInt();
			info.mComposer = parcel.readString();
			// Any value other than 1 reads as false.
			info.mLivestream = parcel.readInt() == 1;
			info.mGenre = parcel.readString();
			info.mType = parcel.readInt();
			info.mAlbumArtUrl = parcel.readString();
			info.mLanguage = parcel.readString();
			info.mConductor = parcel.readString();
			info.mDescr = parcel.readString();
			info.mArtist = parcel.readString();
			info.mDate = parcel.readString();
			info.mArtistDescr = parcel.readString();
			info.mUpnpClass = parcel.readInt();
			identityMap.put(key, info);
			return info;
		}
	}
}
