/*
 * Lets a caller test whether a view is recognised, then fetch its item info.
 */
package com.oplus.nearx.visulization_assist;

import android.view.View;

public interface TrackListViewRadar {
    boolean canDiscern(View view);

    TrackItemInfo getItemInfoOf(View view);
}
