package MelvaVo;

/**
 * Marks the source (SessionSeries.getReader) of a series whose views are made up of elements that may
 * each fail on their own; while one of them is invalid, the series' thumbnails are split
 * (SeriesChecks, SplitDatasetLoader) instead of taken from its views.
 */
public interface SpecialSeriesSource
{
}
