package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.ImageId;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout navigation for a film box showing a reconstructed (volume) series. Its images are
 * rendered from the volume on demand, so every view counts as ready and, unlike
 * ImageRangeSelector, no range listeners are kept and there is nothing to reset.
 */
public class VolumeLayoutController implements LayoutController {

    private final FilmBox view;

    public VolumeLayoutController(FilmBox view) {
        this.view = view;
    }

    /**
     * Paging does nothing here, since every image is rendered from the volume on demand.
     */
    @Override
    public void next() {
    }

    @Override
    public void previous() {
    }

    /**
     * The number of views to drop from the front so the target fits among start views: with 4
     * views and target 5, 2. A negative target gives 0.
     */
    @Override
    public int computeIndex(int start, int target) {
        if (target < 0) {
            return 0;
        }
        // With start 4 and target 2, 2 - 4 + 1 is -1, so the max gives 0 and nothing is dropped.
        return Math.max(0, target - start + 1);
    }

    @Override
    public void reset() {
    }

    /**
     * The images shown by the views that belong to the given controller, in view order.
     */
    @Override
    public List getLayoutItems(ImageSeriesController layout) {
        final int count = view.getViewCount();
        final List list = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            final ImageView imageView = view.getView(i);
            final ImageId id = imageView.getVisibleImageId();
            // Views with no visible image are skipped. Views are matched to the controller by
            // identity, not equals.
            if (id != null && view.getControllerFor(imageView) == layout) {
                list.add(id);
            }
        }
        return list;
    }
}
