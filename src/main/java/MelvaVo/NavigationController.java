package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.dicomtools.SeriesSplittingPolicy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Moves film boxes and image views through their image stacks, and the viewer through its
 * hanging protocol layouts. A film box's views show positions relative to its render context's
 * sequence, so moving that sequence moves every view of the box.
 */
public final class NavigationController {

    /**
     * Only static helpers, so it is never instantiated.
     */
    private NavigationController() {
    }

    /** One image back. */
    public static void scrollUp(FilmBox filmBox) {
        moveBy(filmBox, -1);
    }

    /** One image on. */
    public static void scrollDown(FilmBox filmBox) {
        moveBy(filmBox, 1);
    }

    /** One page (the film box's view count) back. */
    public static void pageUp(FilmBox filmBox) {
        // Math.max keeps a page at least one image, so a film box with no views still moves by
        // one.
        moveBy(filmBox, -Math.max(1, filmBox.getViewCount()));
    }

    /** One page (the film box's view count) on. */
    public static void pageDown(FilmBox filmBox) {
        moveBy(filmBox, Math.max(1, filmBox.getViewCount()));
    }

    /** To the first image of the stack. */
    public static void scrollHome(FilmBox filmBox) {
        moveTo(filmBox, 0);
    }

    /** To the last page of the stack. */
    public static void scrollEnd(FilmBox filmBox) {
        RenderContext context = filmBox.getRenderContext();
        if (context != null) {
            // The last page starts so that it ends on the last image. For example, 20 images and 4
            // views give position 16. A stack shorter than a page gives a negative start, which
            // moveTo clamps to 0.
            moveTo(filmBox, context.getSortedStack().size() - Math.max(1, filmBox.getViewCount()));
        }
    }

    /** Shows the stack position index (as the view's primary image reference counts it) in the view. */
    public static void setImageIndex(ImageView view, int index) {
        RenderContext context = view.getViewport();
        // The sequence takes positions relative to the stack offset. For example, index 12 with
        // offset 10 applies position 2.
        int position = index - view.getRenderContext().getStackOffset();
        if (context != null && context.getSortedStack().isValidPosition(new StackPositionIndex(index))) {
            context.getSequence().applyTransform(new StackPositionIndex(position));
            view.getDataSource().refreshAll();
        }
    }

    public static void navigateTo(ImageView view, StackPositionIndex stackIndex) {
        setImageIndex(view, stackIndex.getPosition());
    }

    public static void selectFrame(ImageView view, StackPositionIndex frame) {
        setImageIndex(view, frame.getPosition());
    }

    /** The selected film box of the viewer, one image back. */
    public static void stepBackward(Viewer viewer) {
        FilmBox filmBox = viewer.getSelectedFilmBox();
        if (filmBox != null) {
            scrollUp(filmBox);
        }
    }

    /** The selected film box of the viewer, one image on. */
    public static void stepForward(Viewer viewer) {
        FilmBox filmBox = viewer.getSelectedFilmBox();
        if (filmBox != null) {
            scrollDown(filmBox);
        }
    }

    /** The viewer of the film box goes to the previous layout of its hanging protocol. */
    public static void previousSequence(FilmBox filmBox) {
        // Only a film box whose context is a Viewer has layouts to move. Any other context does
        // nothing.
        if (filmBox.getContext() instanceof Viewer) {
            navigatePrevious((Viewer) filmBox.getContext());
        }
    }

    /** The viewer of the film box goes to the next layout of its hanging protocol. */
    public static void nextSequence(FilmBox filmBox) {
        if (filmBox.getContext() instanceof Viewer) {
            navigateNext((Viewer) filmBox.getContext());
        }
    }

    public static void navigateNext(Viewer viewer) {
        viewer.getHangingProtocolController().moveNextLayout();
    }

    public static void navigatePrevious(Viewer viewer) {
        viewer.getHangingProtocolController().movePreviousLayout();
    }

    /** A film box can be navigated when it is live and shows images. */
    public static boolean canNavigate(FilmBox filmBox) {
        return filmBox != null && !filmBox.isDisposed() && filmBox.getViewCount() != 0 && !filmBox.getSeries().isEmpty();
    }

    /** Whether the series' modality is split into single image datasets under the policy. */
    public static boolean canSplit(ImageSeries series, SeriesSplittingPolicy policy) {
        Modality modality = series.getDataset().getModality();
        // A series without a modality is never split.
        return modality != null && Modality.wantsSingleImageDatasets(modality, policy);
    }

    /** The keys (series UID, view index) of every series of the area's session, in the session's order. */
    public static List getSeriesKeys(ViewingArea area) {
        List keys = new ArrayList();
        // Each series gives one key per index below its series count. For example, a count of 3
        // gives indices 0, 1 and 2.
        for (Iterator i = StudyList.removeFiltered(area.getContext().getModel().getSeriesList(), true).iterator(); i.hasNext();) {
            SessionSeries series = (SessionSeries) i.next();
            for (int index = 0; index < series.getSeriesCount(); index++) {
                keys.add(new DatasetKey(series.getSeriesUid(), index));
            }
        }
        return keys;
    }

    private static void moveBy(FilmBox filmBox, int offset) {
        RenderContext context = filmBox.getRenderContext();
        if (context != null) {
            // The offset is added to the sequence's current position. moveTo clamps the result.
            moveTo(filmBox, context.getSequence().getRange().getPosition() + offset);
        }
    }

    private static void moveTo(FilmBox filmBox, int position) {
        RenderContext context = filmBox.getRenderContext();
        // A missing context or an empty stack leaves the sequence untouched. Otherwise the clamp
        // would apply position 0 to a stack with no images.
        if (context == null || context.getSortedStack().size() == 0) {
            return;
        }
        // The position is clamped to 0 through size - 1. With 10 images, -3 becomes 0 and 12
        // becomes 9.
        int clamped = Math.max(0, Math.min(context.getSortedStack().size() - 1, position));
        context.getSequence().applyTransform(new StackPositionIndex(clamped));
        // The refresh follows the move so that every view of the box shows its new image.
        filmBox.refreshAll();
    }
}
