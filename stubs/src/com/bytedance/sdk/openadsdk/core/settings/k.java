// Stand-in for Pangle's core.settings.k (the SDK's remote settings): clicks are enabled.
package com.bytedance.sdk.openadsdk.core.settings;

public class k {
  /** Whether ad clicks are handled. */
  public static boolean a() {
    return true;
  }
}
