// Stand-in for the old HeyTap statistics service (NearMeStatistics): logs the event it is given.
package com.heytap.statistics;

import android.content.Context;
import android.util.Log;

import com.heytap.statistics.event.CustomEvent;

public class NearMeStatistics {
  public static void onBaseEvent(Context context, int appId, CustomEvent event) {
    Log.i("NearMeStatistics", "appId=" + appId + " " + event);
  }
}
