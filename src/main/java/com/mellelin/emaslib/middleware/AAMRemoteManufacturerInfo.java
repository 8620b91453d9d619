/*
 * Holds a manufacturer's id and name resource, plus a map from product id to product name
 * resource.
 */
package com.mellelin.emaslib.middleware;

import java.util.HashMap;
import java.util.Map;

public class AAMRemoteManufacturerInfo {
    int mId;
    int mNameRes;
    Map<Integer, Integer> mProductMap;

    public AAMRemoteManufacturerInfo(int id, int name) {
        mProductMap = new HashMap<>();

        mId = id;
        mNameRes = name;
    }

    public void addProduct(int id, int name) {
        // A repeated product id replaces its earlier name resource.
        mProductMap.put(id, name);
    }

    public int getId() {
        return mId;
    }

    public int getNameRes() {
        return mNameRes;
    }

    public int getProductNameRes(int id) {
        Integer resId = mProductMap.get(id);

        // Unknown ids give 0. For example, after addProduct(5, 42), id 5 returns 42 and id 6
        // returns 0.
        if (resId != null)
            return resId;
        return 0;
    }
}
