/*
 * Positions and refreshes a preview overlay beside an image view's scroller. updatePreview finds
 * the view's first SelectionOverlay layer, sizes and places it near the mouse on the scroller's
 * side, and gives it the closest stack position. A single non-repeating 100 ms Swing timer then
 * drives the overlay refresh. Views with a FilterKind dataset or without an overlay get no
 * preview, and every method returns quietly in that case.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;
import Viewer.Gui.ViewingArea.ImageView.ImageScrollerPosition;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Timer;

public class ScrollerPreviewController {
    private static final int SCROLLER_WIDTH = 28;
    private static final int MAX_PREVIEW_HEIGHT = 200;

    private final ImageView view;
    /**
     * Created on the first scheduleRefresh call and restarted on later calls. Each restart pushes
     * the refresh back another 100 ms, so a burst of updates yields one refresh.
     */
    private Timer refreshTimer;

    public ScrollerPreviewController(ImageView view) {
        this.view = view;
    }

    public void updatePreview(StackPositionIndex closest, Point imageScrollerOffset, Point mouseLocation) {
        SelectionOverlay overlay = findPreview(view);
        if (overlay == null) {
            return;
        }
        Dimension size = view.getDrawableSize();
        Rectangle displayBounds = computePreviewBounds(mouseLocation, imageScrollerOffset, view.getScrollerPosition(), size);

        overlay.setSelection(closest, displayBounds);
        this.scheduleRefresh();
    }

    public boolean hasPreview() {
        return findPreview(view) != null;
    }

    /**
     * Does nothing before the timer exists. Otherwise it stops any pending refresh and clears the
     * overlay.
     */
    public void cancelRefresh() {
        if (this.refreshTimer != null) {
            this.refreshTimer.stop();
            this.hidePreview();
        }
    }

    public void hidePreview() {
        SelectionOverlay overlay = findPreview(view);
        if (overlay != null) {
            overlay.reset();
        }
    }

    private void scheduleRefresh() {
        if (this.refreshTimer == null) {
            ActionListener listener = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Looks the overlay up again when the timer fires, since the layer may have
                    // been removed during the delay.
                    SelectionOverlay overlay = ScrollerPreviewController.findPreview(ScrollerPreviewController.this.view);
                    if (overlay != null) {
                        overlay.refresh();
                    }
                }

            };
            this.refreshTimer = new Timer(100, listener);
            this.refreshTimer.setRepeats(false);
        } else {
            this.refreshTimer.restart();
        }
    }

    private static Rectangle computePreviewBounds(Point imageScrollerOffset, Point mouseLocation, ImageScrollerPosition location, Dimension size) {
        // For example, with an 800x600 view the ratio is 1.333, the height is min(200, 300) = 200
        // and the width is 266. x is 800-266-28 = 506, or 28 when the scroller is on the LEFT.
        double ratio = (size.width / (double) size.height);
        int previewHeight = (int) Math.min(MAX_PREVIEW_HEIGHT, size.getHeight() / 2.0);
        int previewWidth = (int) (previewHeight * ratio);

        int y = mouseLocation.y + imageScrollerOffset.y;
        // If the preview would run past the bottom edge, it is placed above the pointer instead.
        if (y + previewHeight > size.height) {
            y -= previewHeight;
        }
        int x = size.width - previewWidth - SCROLLER_WIDTH;
        if (location == ImageScrollerPosition.LEFT) {
            x = SCROLLER_WIDTH;
        }
        return new Rectangle(x, y, previewWidth, previewHeight);
    }

    private static SelectionOverlay findPreview(ImageView view) {
        if (view == null) {
            return null;
        }
        ImageSeries dataset = view.getDataset();
        // Datasets of this type never get a preview, even if an overlay layer exists.
        if (dataset instanceof FilterKind) {
            return null;
        }

        List layers = view.getLayersOfType(SelectionOverlay.class);
        return layers.isEmpty() ? null : (SelectionOverlay) layers.get(0);
    }

}
