/*
 * Zoom tool that reads and writes each viewport's zoom flag and turns every ImageViewPointEvent
 * into a zoom operation built from the event's source, scale and offset; the base tool receives
 * the event type, a mammography linked-view finder, both cursors and tooltip and icon pairs for
 * linked and single-image use.
 */
package MelvaVo;

import java.awt.Cursor;
import java.util.EventObject;

import javax.swing.ImageIcon;

public class ZoomLinkTool extends BaseTool {

    private static final ImageIcon zoomLinkIcon = IconLoader.getIcon("zoomLink_24.png");
    private static final String zoomAllTooltip =  "Zoom all related images";
    private static final ImageIcon zoomIcon = IconLoader.getIcon("zoom.png");
    private static final String zoomSelectedTooltip = "Zoom selected image";
    public static final Cursor zoomCursor = UiResources.ZOOM_CURSOR;
    public ZoomLinkTool(final Viewer viewer) {
        super(viewer, ImageViewPointEvent.class, new MammographyLinkedViewFinder(), true, zoomCursor, UiResources.LINKED_ZOOM_CURSOR, MenuCategory.MANIPULATION, zoomAllTooltip, zoomLinkIcon, zoomSelectedTooltip, zoomIcon);
    }
    @Override
    public boolean isSelectedFor(ViewportTool viewport) {

        return viewport.isZoomEnabled();
    }
    @Override
    public void setSelectedFor(ViewportTool viewport, boolean active) {

        viewport.setZoomEnabled(active);
    }
    public LinkedViewHandler zoomOperation(ImageViewPointEvent event) {
        return new ZoomOperationImpl(event.getSource(), event.getScale(), event.getOffset());
    }
    @Override
    public LinkedViewHandler createHandler(EventObject event) {

        // An event of any other type throws ClassCastException at this cast.
        return zoomOperation((ImageViewPointEvent) event);
    }
}
