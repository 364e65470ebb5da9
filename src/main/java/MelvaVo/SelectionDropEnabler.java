package MelvaVo;

import com.syrobex.lib.guiutilities.dnd.DraggableComponent;
import com.syrobex.lib.guiutilities.dnd.DropEnabler;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.JComponent;

/**
 * Makes a step list (a DraggableStepListPane) take steps dragged from another list: a copy of the dropped
 * step goes in at the drop place, when the list's step views can show it.
 */
public class SelectionDropEnabler {

    public static DropEnabler create(final ViewerComponentFactory views) {
        return new DropEnabler() {
            @Override
            public void enableDropSupport(JComponent component) {
                // The component must be a DraggableStepListPane, or this cast throws.
                final DraggableStepListPane pane = (DraggableStepListPane) component;
                DragUtilities.enableDropSupport(pane, new DragUtilities.StepDropHandler() {
                    @Override
                    public boolean handleDrop(DropTargetDropEvent event) {
                        DraggableComponent dragged = DragUtilities.getDraggable(event.getTransferable());
                        // Drops that are not steps, or come from this pane itself, are refused and
                        // left unaccepted.
                        if (dragged == null || DragUtilities.isOwnStep(pane, dragged)) {
                            return false;
                        }
                        KeyedSet step = ((ViewStateHolder) dragged.getModel()).getSource();
                        // Steps the list's views cannot show are refused before the drop is
                        // accepted.
                        if (!views.canHandle(step)) {
                            return false;
                        }
                        // Accepted as a copy, so the step also stays in its source list.
                        event.acceptDrop(DnDConstants.ACTION_COPY);
                        // The copy from StepPanel.copyStep goes in, not the dragged step, at the
                        // index under the drop point.
                        pane.getPanelModel().insertStep(StepPanel.copyStep(step), DragUtilities.getDropIndex(pane, event.getLocation()));
                        return true;
                    }
                });
            }
        };
    }
}
