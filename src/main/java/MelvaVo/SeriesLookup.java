package MelvaVo;

/**
 * Finds the series for a series UID.
 */
public interface SeriesLookup
{
   public Series2 findSeries(String seriesUid);
}
