/*
 * Static checks on session series: the reader type, and whether a loaded series holds only valid
 * image series.
 */
package MelvaVo;

public class SeriesChecks {
  public static boolean isSpecialSeries(final SessionSeries seriesInfo) {
    return seriesInfo.getReader() instanceof SpecialSeriesSource;
  }

  public static boolean allElementsValid(final SessionSeries series) {
    if (!series.isLoaded()) {
      return false;
    }
    // A loaded series with zero image series counts as valid.
    for (int i = 0; i < series.getSeriesCount(); ++i) {
      if (!series.getImageSeries(i).isValid()) {
        return false;
      }
    }
    return true;
  }
}
