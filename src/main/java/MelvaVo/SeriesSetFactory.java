/*
 * Turns each ResliceSource in a collection into a set of AssociationResult handles. It reuses a
 * FilterKind already in the viewer whose series instance UID equals the source's UID. If there is
 * none, it builds a new oblique reformat from the image series that the source's label names. Each
 * chosen FilterKind is passed to the source's header callback before its handle is added to the
 * set.
 */
package MelvaVo;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.Sets;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;

import java.util.Iterator;
import java.util.Set;

public class SeriesSetFactory {

    public static Set buildSeriesSet(Viewer viewer, ImmutableCollection seriesInfo, boolean forceLoad) {
        Set seriesSet = Sets.newHashSet();
        for (Iterator it = seriesInfo.iterator(); it.hasNext();) {
            ResliceSource source = (ResliceSource) it.next();
            // findMatch uses the matcher built below, so only FilterKind series can match here;
            // null means no such series exists yet.
            FilterKind existingPlaceholder =
                    (FilterKind) DicomSeriesUtils.findMatch(viewer, seriesMatcher(source.getUid()));
            SeriesCallback callback = source.getHeader();
            if (existingPlaceholder == null) {
                ImageSeries series = (ImageSeries) DicomSeriesUtils.findMatch(viewer,
                        DicomSeriesUtils.bySeriesUid(source.getSourceLabel()));
                // The new reformat uses MPR average filtering and the internalVisible category,
                // and forceLoad is passed straight through.
                FilterKind placeholder = ReformatHelper.createObliqueReformat(viewer, series,
                        source.getImageId(series), source.getUid(), VolumeRenderParameters.FilterType.MPR_AVERAGE,
                        SeriesCategory.internalVisible, forceLoad);
                callback.accept(placeholder);
                seriesSet.add(makeSeriesHandle(placeholder, true));
            } else {
                callback.accept(existingPlaceholder);
                seriesSet.add(makeSeriesHandle(existingPlaceholder, false));
            }
        }
        return seriesSet;
    }

    /**
     * The handle's replacement flag is true only when a new reformat was just created, and false
     * when an existing one was reused.
     */
    private static AssociationResult makeSeriesHandle(final FilterKind placeholder, final boolean replacement) {
        return new AssociationResult() {
            @Override
            public boolean isReplacement() {
                return replacement;
            }

            @Override
            public FilterKind getSeries(){
                return placeholder;
            }
        };
    }

    private static SeriesMatcher seriesMatcher(final String seriesUid) {
        return new SeriesMatcher() {
            @Override
            public boolean matches(ImageSeries series) {
                if (!(series instanceof FilterKind)) return false;
                return series.getSeriesHeader().getSeriesInstanceUid().equals(seriesUid);
            }

            @Override
            public FilterKind extract(ImageSeries series) {
                return (FilterKind) series;
            }
        };
    }
}
