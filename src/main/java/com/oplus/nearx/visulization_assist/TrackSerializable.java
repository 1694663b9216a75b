/*
 * Empty marker type used for item data and screen property values.
 */
package com.oplus.nearx.visulization_assist;

public interface TrackSerializable {
}
