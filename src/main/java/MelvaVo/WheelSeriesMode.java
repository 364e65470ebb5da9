/*
 * Two wheel navigation modes, each with a lowercase text label, and a reverse lookup from label to
 * constant.
 */
package MelvaVo;

import java.util.HashMap;
import java.util.Map;

public enum WheelSeriesMode {
  SERIES_IN_CURRENT_VIEWPORT("series in current viewport"),
  SERIES_IN_ALL_VIEWPORTS("series in all viewports");

  private final String label;
  private static final Map LOOKUP;

  private WheelSeriesMode(String label) {
    this.label = label;
  }

  static {
    LOOKUP = new HashMap();
    for (WheelSeriesMode mode : values()) {
      LOOKUP.put(mode.label, mode);
    }
  }

  public String getName() {
    return this.label;
  }

  public static WheelSeriesMode fromString(final String input) {
    return (WheelSeriesMode) LOOKUP.get(input);
  }

}
