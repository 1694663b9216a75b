// Stand-in for Pangle's core.b.b (view helpers): whether a view takes clicks.
package com.bytedance.sdk.openadsdk.core.b;

import android.view.View;

public class b {
  public static boolean c(View view) {
    return view != null && view.isClickable();
  }
}
