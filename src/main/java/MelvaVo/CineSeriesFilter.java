/*
 * Predicate over image views that passes a view when the cine status of its dataset equals the
 * flag fixed at construction. SeriesHeaderUtils judges cine status from the series header and
 * image id, and the two shared instances cover both answers.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.series.SeriesHeaderUtils;

import org.apache.commons.collections.Predicate;

public class CineSeriesFilter implements Predicate {

    public static final Predicate cineFilter = new CineSeriesFilter(true);
    public static final Predicate stillFilter = new CineSeriesFilter(false);

    private boolean expectCine;

    private CineSeriesFilter(boolean expectCine) {
        this.expectCine = expectCine;
    }

    @Override
    public boolean evaluate(Object object) {
        // Any argument that is not an ImageView throws ClassCastException.
        ImageView view = (ImageView)object;
        ImageSeries series = view.getDataset();
        return this.expectCine == SeriesHeaderUtils.isCine(series.getSeriesHeader(), series.getSeriesImageId());
    }

}
