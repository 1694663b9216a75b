// Stand-in for SafeDK's CreativeInfoManager (ad creative monitoring): logs the clicks and touches it is told of.
package com.safedk.android.analytics.brandsafety.creatives;

import android.view.MotionEvent;
import android.view.View;

import com.safedk.android.utils.Logger;

public class CreativeInfoManager {
  public static void onViewClicked(String sdk, View view) {
    Logger.d("CreativeInfoManager: " + sdk + " clicked " + view);
  }

  public static void onViewTouched(String sdk, View view, MotionEvent event) {
    Logger.d("CreativeInfoManager: " + sdk + " touched " + view + " " + MotionEvent.actionToString(event.getActionMasked()));
  }
}
