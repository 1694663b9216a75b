/*
 * Returns the serializable item addressed by a variable number of int arguments.
 */
package com.oplus.nearx.visulization_assist;

public interface TrackItemDataSource {
    TrackSerializable getItem(int... iArr);
}
