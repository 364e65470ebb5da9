/*
 * Looks up a session series by a series UID string.
 */
package MelvaVo;

public interface SeriesLookup
{
   public SessionSeries findSeries(String seriesUid);
}
