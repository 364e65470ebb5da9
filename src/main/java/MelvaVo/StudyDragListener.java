/*
 * Shows a popup while a study is dragged from its panel and hides it when the drag ends. The popup
 * is placed at the drag point converted to screen coordinates of the header or footer the drag is
 * attributed to.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.dnd.DragSupportListener;
import com.syrobex.lib.logging.DebugUtilities;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JComponent;

public class StudyDragListener implements DragSupportListener {
    public final DragSpecification owner;

    public StudyDragListener(DragSpecification owner) {
        this.owner = owner;
    }

    public void dragStarted(Point location) {
        DebugUtilities.printTrace("Drag started for study " + DragSpecification.getView(owner).getStudy().getStudyUid());
        JComponent sourceComponent;
        // location is in the header's coordinates. A point outside the header is attributed to
        // the footer, the other drag source of the study panel.
        if (DragSpecification.getView(owner).getHeader().contains(location)) {
            sourceComponent = DragSpecification.getView(owner).getHeader();
        }
        else {
            sourceComponent = DragSpecification.getView(owner).getFooter();
        }
        DragSpecification.getDropTarget(owner).showPopup(toScreenPoint(location, sourceComponent), sourceComponent);
    }

    private Point toScreenPoint(Point componentCoords, Component parent) {
        // getLocationOnScreen throws IllegalComponentStateException unless the component is
        // showing on screen.
        Point contentScreenshot = parent.getLocationOnScreen();
        // Coordinates are truncated to int and offset by the component's screen origin: for
        // example, (12, 5) on a component at (100, 200) gives (112, 205).
        return new Point(Double.valueOf(componentCoords.getX()).intValue() + contentScreenshot.x,
            Double.valueOf(componentCoords.getY()).intValue() + contentScreenshot.y);
    }

    public void dragEnded() {
        DebugUtilities.printTrace("Drag ended for study " + DragSpecification.getView(owner).getStudy().getStudyUid());
        DragSpecification.getDropTarget(owner).hidePopup();
    }
}
