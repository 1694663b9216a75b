// Stand-in for the old HeyTap statistics service's CustomEvent (tag, id, key-values).
package com.heytap.statistics.event;

import java.util.Map;

public class CustomEvent {
  private final String tag;
  private final String id;
  private final Map<String, String> map;

  public CustomEvent(String tag, String id, Map<String, String> map) {
    this.tag = tag;
    this.id = id;
    this.map = map;
  }

  @Override public String toString() {
    return "CustomEvent{tag=" + tag + ", id=" + id + ", map=" + map + "}";
  }
}
