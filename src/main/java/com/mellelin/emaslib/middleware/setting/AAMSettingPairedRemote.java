package com.mellelin.emaslib.middleware.setting;

/**
 * Paired Remote
 */
public class AAMSettingPairedRemote {
    /**
     * No setters, so values are fixed at construction. Nothing here checks their ranges.
     */
    int mManufacturerId;
    int mProductId;
    long mSerial;

    /**
     * AAMSettingPairedRemote
     * @param manufacturerId Manufacturer ID
     * @param productId Product ID
     * @param serial Serial
     */
    public AAMSettingPairedRemote(int manufacturerId, int productId, long serial) {
        this.mManufacturerId = manufacturerId;
        this.mProductId = productId;
        this.mSerial = serial;
    }

    /**
     * Get Manufacturer ID
     * @return Manufacturer ID
     */
    public int getManufacturerId() {
        return mManufacturerId;
    }

    /**
     * Get Product ID
     * @return Product ID
     */
    public int getProductId() {
        return mProductId;
    }

    /**
     * Get Serial
     * @return serial
     */
    public long getSerial() {
        return mSerial;
    }
}
