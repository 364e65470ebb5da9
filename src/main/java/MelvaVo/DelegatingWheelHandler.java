/*
 * Wraps another mouse tool. Wheel events over tiles whose context is a Viewer become navigate
 * calls that use the viewer's image loader chain. All other events, the icon and the cursor come
 * from the wrapped tool, and a null wrapped tool turns those events into no-ops and makes the icon
 * and cursor null.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Cursor;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

public abstract class DelegatingWheelHandler extends ViewerMouseTool {
    private final ViewerMouseTool nextHandler;

    public DelegatingWheelHandler(ViewerMouseTool nextHandler) {
        this.nextHandler = nextHandler;
    }

    public abstract void navigate(FilmBox imageStack, ProcessorChain processorChain, boolean forwards);

    @Override
    public void onMouseWheel(ImageView tile, MouseWheelEvent event) {
        FilmBox dataset = tile.getDataSource();
        ToolContext toolHandle = dataset.getContext();
        // Contexts that are not a Viewer go to the wrapped tool unchanged, so it keeps its normal
        // wheel behaviour there.
        if (!(toolHandle instanceof Viewer)) {
            if (this.nextHandler != null) {
                this.nextHandler.onMouseWheel(tile, event);
            }

        } else {
            Viewer viewer = (Viewer) toolHandle;
            ProcessorChain processorChain = viewer.getHangingProtocolController().getImageLoader();
            // A negative rotation such as -1 counts as forwards; zero or a positive rotation
            // counts as backwards.
            boolean up = event.getWheelRotation() < 0;
            this.navigate(tile.getDataSource(), processorChain, up);
        }
    }

    @Override
    public void onMousePress(ImageView tile, Point2D start) {
        if (this.nextHandler != null) {
            this.nextHandler.onMousePress(tile, start);
        }

    }

    @Override
    public void onMouseDrag(ImageView tile, Point2D start, Point2D end) {
        if (this.nextHandler != null) {
            this.nextHandler.onMouseDrag(tile, start, end);
        }

    }

    @Override
    public ImageIcon getIcon() {
        return this.nextHandler != null ? this.nextHandler.getIcon() : null;
    }

    @Override
    public Cursor getDefaultCursor() {
        return this.nextHandler != null ? this.nextHandler.getDefaultCursor() : null;
    }
}
