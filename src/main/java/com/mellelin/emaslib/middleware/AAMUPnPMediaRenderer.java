package com.mellelin.emaslib.middleware;

import android.text.TextUtils;

import com.mellelin.emaslib.netapi.AANUPnPMediaRenderer;

/**
 * Container object for a {@link AANUPnPMediaRenderer}.
 */
public class AAMUPnPMediaRenderer {

  /** see {@link #getIndex() } */
  int mIndex;

  /** see {@link #getUdn() } */
  String mUdn;

  /** see {@link #getName() } */
  String mName;

  /** see {@link #getModel() } */
  String mModel;

  /** see {@link #getAddress() } */
  String mAddress;

  /** see {@link #isPmSupport() } */
  boolean mPmSupport;

  /** see {@link #isClient() } */
  boolean mClient;
  
  /** see {@link #isCanControlVolume() } */
  boolean mCanControlVolume;
  
  /** see {@link #getVolume() } */
  int mVolume;
  
  /** see {@link #getMaxVolume() } */
  int mMaxVolume;
  
  /** see {@link #isMute() } */
  boolean mMute;
  
  /** Shows is volume limit supported on current source or not. */
  boolean mVolumeLimitEnabled;
  
  /** see {@link #getVolumeLimit() } */
  int mVolumeLimit;
  
  /**
   * Only stored and returned here. No method of this class reads or sets it on its own.
   */
  boolean mVolumeRequestRunning;
  
  /** Creates a new UPnP media renderer container. */
  public AAMUPnPMediaRenderer() {
    // Strings stay null, numbers 0 and flags false until set.
    super();
  }

  /**
   * Creates a new UPnP media renderer from the api object.
   * 
   * @param apiRenderer
   *          The api object to copy from.
   */
  public AAMUPnPMediaRenderer(AANUPnPMediaRenderer apiRenderer) {
    // Copies only the identity and group fields. Volume, mute and limit fields stay 0 or false
    // until set separately.
    super();
    setIndex(apiRenderer.getIndex());
    setUdn(apiRenderer.getUdn());
    setName(apiRenderer.getName());
    setModel(apiRenderer.getModel());
    setAddress(apiRenderer.getAddress());
    setIsPmSupport(apiRenderer.isPmSupport());
    setIsClient(apiRenderer.isClient());
  }

  /**
   * Map index number.
   * 
   * @return The index number.
   */
  public int getIndex() {
    return mIndex;
  }

  /**
   * Unique device number of the renderer.
   * 
   * @return The UDN of the renderer.
   */
  public String getUdn() {
    return mUdn;
  }

  /**
   * A-String defining the map's location e.g. "Kitchen"
   * 
   * @return The name of the renderer.
   */
  public String getName() {
    return mName;
  }

  /**
   * A-String defining the Renderer's Model
   * 
   * @return The model of the renderer.
   */
  public String getModel() {
    return mModel;
  }

  /**
   * Returns the map's IP address.
   * 
   * @return The IP address of the renderer.
   */
  public String getAddress() {
    return mAddress;
  }

  /**
   * Device is part of the PM group.
   * 
   * @return TRUE if PM is supported, FALSE otherwise
   */
  public boolean isPmSupport() {
    return mPmSupport;
  }

  /**
   * Device is a client.
   * 
   * @return TRUE = device is a client, FALSE = device is a master
   */
  public boolean isClient() {
    return mClient;
  }

  /**
   * @return TRUE = This Renderer can control electronic volume of all member
   *         Renderers FALSE = This Renderer has to manipulate its own
   *         electronic volume
   */
  public boolean isCanControlVolume() {
    return mCanControlVolume;
  }

  /**
   * @return volume for the renderer.
   */
  public int getVolume() {
    return mVolume;
  }
  
  /**
   * @return maximum volume for the renderer.
   */
  public int getMaxVolume() {
    return mMaxVolume;
  }
  
  /**
   * @return mute state
   */
  public boolean isMute() {
    return mMute;
  }
  
  /**
   * @return true if volume limit enabled otherwise false
   */
  public boolean isVolumeLimitEnabled() {
    return mVolumeLimitEnabled;
  }
  
  /**
   * @return volume limit for the renderer.
   */
  public int getVolumeLimit() {
    return mVolumeLimit;
  }
    
  public boolean isVolumeRequestRunning() {
    return mVolumeRequestRunning;
  }

  /**
   * Set the index.
   * 
   * @param index
   *          The index.
   */
  public void setIndex(int index) {
    this.mIndex = index;
  }

  /**
   * Set the renderer's UDN.
   * 
   * @param udn
   *          The renderer's UDN.
   */
  public void setUdn(String udn) {
    this.mUdn = udn;
  }

  /**
   * Set the name.
   * 
   * @param name
   *          The name.
   */
  public void setName(String name) {
    this.mName = name;
  }

  /**
   * Set the model.
   * 
   * @param model
   *          The model.
   */
  public void setModel(String model) {
    this.mModel = model;
  }

  /**
   * Set the renderer's address.
   * 
   * @param address
   *          The renderer's address.
   */
  public void setAddress(String address) {
    this.mAddress = address;
  }

  /**
   * Set PM "all" support for this device.
   * 
   * @param pmSupport
   *          PM support.
   */
  public void setIsPmSupport(boolean pmSupport) {
    this.mPmSupport = pmSupport;
  }

  /**
   * Set client flag.
   * 
   * @param client
   *          Client flag.
   */
  public void setIsClient(boolean client) {
    this.mClient = client;
  }

  /**
   * Set volume control flag.
   * 
   * @param canControlVolume
   *          volume control flag.
   */
  public void setCanControlVolume(boolean canControlVolume) {
    this.mCanControlVolume = canControlVolume;
  }
  
  /**
   * @param volume to be set
   */
  public void setVolume(int volume) {
    this.mVolume = volume;
  }

  /**
   * @param maxVolume to be set
   */
  public void setMaxVolume(int maxVolume) {
    this.mMaxVolume = maxVolume;
  }
  
  /**
   * @param mute is volume muted
   */
  public void setMute(boolean mute) {
    this.mMute = mute;
  }
  
  /**
   * @param enabled is volume limit enabled
   */
  public void setVolumeLimitEnabled(boolean enabled) {
    this.mVolumeLimitEnabled = enabled;
  }
  
  /**
   * @param volumeLimit - volume limit
   * The value of volume limit is used with property volumeLimitEnabled
   * and only if volumeLimitEnabled equal true this value can be used
   */
  public void setVolumeLimit(int volumeLimit) {
    this.mVolumeLimit = volumeLimit;
  }
  
  public void setVolumeRequestRunning(boolean volumeRequestRunning) {
    this.mVolumeRequestRunning = volumeRequestRunning;
  }
  
  /**
   * Equality depends only on the UDN, so renderers with the same UDN are equal even if index, name
   * or volume differ. TextUtils.equals treats two null UDNs as equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // getClass comparison means an instance of a subclass is never equal to a plain
    // AAMUPnPMediaRenderer.
    if (null == o || getClass() != o.getClass()) return false;
    AAMUPnPMediaRenderer that = (AAMUPnPMediaRenderer) o;
    return TextUtils.equals(mUdn, that.mUdn);
  }

  @Override
  public int hashCode() {
    return mUdn == null ? 0 : mUdn.hashCode();
  }
}
