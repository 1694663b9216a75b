/*
 * Exposes an object's text as a CharSequence for reading.
 */
package com.oplus.nearx.visulization_assist;

public interface TrackTextView {
    CharSequence getText();
}
