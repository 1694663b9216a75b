/*
 * Fluent holder pairing one serializable item with a map of extra key-value data. add and
 * setItemData return this so calls chain, and getExtData returns the live map itself.
 */
package com.oplus.nearx.visulization_assist;

import java.util.HashMap;
import java.util.Map;

public class TrackItemInfo {
    private final Map<String, Object> mExtData = new HashMap<>();
    private TrackSerializable mItemData = null;

    public TrackItemInfo add(String key, Object value) {
        this.mExtData.put(key, value);
        return this;
    }

    public TrackItemInfo setItemData(TrackSerializable itemData) {
        this.mItemData = itemData;
        return this;
    }

    public Map<String, Object> getExtData() {
        return this.mExtData;
    }

    public TrackSerializable getItemData() {
        return this.mItemData;
    }
}
