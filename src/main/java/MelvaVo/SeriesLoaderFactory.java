package MelvaVo;

import com.google.common.collect.ImmutableMap;

/**
 * Makes the states of a series' thumbnail provider (SeriesThumbnailProvider): while the series
 * loads, once it is loaded (with the image ids kept per view, or none), and split into datasets.
 */
public interface SeriesLoaderFactory
{
    EntryRegistry createLoading();

    EntryRegistry createDefault();

    /**
     * images holds the image ids kept per view. createDefault is the loaded state with none.
     */
    EntryRegistry createWith(ImmutableMap images);

    EntryRegistry createSplit();
}
