package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.geom.Point2D;

/**
 * Mouse handler for the magnifier glass. Each configure method assigns tools to the left, middle
 * and right buttons and a default. In every configure method the middle tool comes from the
 * factory and the default is PanTool.
 */
public class MagnifierGlassSetup extends ImageMouseHandler {

    public void configureStandard(ToolContext viewer) {
        setLeftTool(ViewerToolFactory.create(viewer));
        setMiddleTool(ViewerToolFactory.create(viewer));
        setRightTool(new PanTool(viewer));
        setDefaultTool(new PanTool(viewer));
    }

    public void configureSecondaryA(ToolContext viewer) {
        setLeftTool(new PanTool(viewer));
        setMiddleTool(ViewerToolFactory.create(viewer));
        setRightTool(ViewerToolFactory.create(viewer));
        setDefaultTool(new PanTool(viewer));
    }

    public void configureSecondaryB(ToolContext viewer) {
        setLeftTool(new ZoomTool(viewer));
        setMiddleTool(ViewerToolFactory.create(viewer));
        setRightTool(new PanTool(viewer));
        setDefaultTool(new PanTool(viewer));
    }

    public void configureSecondaryC(ToolContext viewer) {
        setLeftTool(new PanTool(viewer));
        setMiddleTool(ViewerToolFactory.create(viewer));
        setRightTool(new ZoomTool(viewer));
        setDefaultTool(new PanTool(viewer));
    }

    public void configureWithDragAndSwap(ToolContext viewer) {
        setLeftTool(new DragAndSwapTool());
        setMiddleTool(ViewerToolFactory.create(viewer));
        setRightTool(new PanTool(viewer));
        setDefaultTool(new PanTool(viewer));
    }

    /**
     * Assigns left, middle, right, then default, in argument order.
     */
    public void setCorners(ViewerMouseTool left, ViewerMouseTool mid, ViewerMouseTool right, ViewerMouseTool def) {
        setLeftTool(left);
        setMiddleTool(mid);
        setRightTool(right);
        setDefaultTool(def);
    }

    @Override
    public void hoverOutsideGraphic(ImageView imageView, int button, Point2D at) {
        // Only button 1 acts; every other button is ignored.
        if (button != 1) {
            return;
        }
        // The view's film box is selected in the layout only when its host is a Viewer; other hosts are left
        // as they are.
        if (imageView.getDataSource().getContext() instanceof Viewer) {
            ((Viewer) imageView.getDataSource().getContext()).getImageLayout().selectGridIndex(imageView.getDataSource().findIndexInArea());
        }
    }
}
