/*
 * Supplies a screen's name together with its serializable properties.
 */
package com.oplus.nearx.visulization_assist;

public interface TrackScreen {
    String getScreenName();

    TrackSerializable getScreenProperties();
}
