package MelvaVo;

import com.syrobex.datamodels.dicom.mammography.MammographyView;
import com.syrobex.datamodels.dicom.mammography.MammographyViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Finds the film boxes in a film box's viewing area that show the same mammography view, ignoring
 * laterality, and that have the same horizontal flip. A null film box, or one with no viewing
 * area, gives an empty list.
 */
public class MammographyLinkedViewFinder implements LinkedViewFinder {
    @Override
    public List findLinkedViews(FilmBox filmBox) {
        final ViewingArea viewingArea = filmBox == null ? null : filmBox.getViewingArea();

        if (filmBox == null || viewingArea == null) {
            // Collections.EMPTY_LIST is immutable, so callers must not add to the result in this
            // case.
            return Collections.EMPTY_LIST;
        } else {
            final boolean isViewFlipped = isViewFlipped(filmBox);
            final ImageSeries context = filmBox.getSeries();
            final MammographyView view = MammographyUtil.getMammographyView(new ViewContext(context));
            final List filmBoxes = new ArrayList();

            for (Iterator iter = viewingArea.getSeriesViews().iterator(); iter.hasNext();) {
                final FilmBox currentFilmBox = (FilmBox) iter.next();
                final ImageSeries currentContext = currentFilmBox.getSeries();

                // Empty series are skipped before their view is read. A box must also match the
                // source box's flipX state exactly.
                if (!currentContext.isEmpty()
                        && isViewFlipped == currentFilmBox.getCurrentView().getRenderContext().isFlipX()
                        && MammographyViewUtils.equalsIgnoreLaterality(view, MammographyUtil.getMammographyView(new ViewContext(currentContext)))) {
                    filmBoxes.add(currentFilmBox);
                }
            }
            return filmBoxes;
        }
    }

    private boolean isViewFlipped(FilmBox filmBox) {
        return filmBox.getCurrentView().getRenderContext().isFlipX();
    }

}
