// Stand-in for Pangle's core.o (the SDK's global state): the context the SDK was given and its touch slop.
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.view.ViewConfiguration;

public class o {
  private static volatile Context a;

  /** Sets the SDK context (Pangle does this at its init). */
  public static void a(Context context) {
    a = context == null ? null : context.getApplicationContext();
  }

  /** The SDK context, or null before init. */
  public static Context a() {
    return a;
  }

  /** The touch slop in pixels of the SDK context's display (8 without a context). */
  public static int b() {
    Context context = a;
    return context == null ? 8 : ViewConfiguration.get(context).getScaledTouchSlop();
  }
}
