package MelvaVo;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.util.EventObject;

/**
 * A change to the workflow item that a viewer shows, fired by the viewer: its type (1, 3 and 4
 * bring the item into view, 2 takes it out), the item and whether more changes follow at once.
 */
public class OneViewEvent extends EventObject {
    private final int type;
    private final UniversalWorkflowItemId workflowItemId;
    /**
     * True while more changes follow at once.
     */
    private final boolean adjusting;

    public OneViewEvent(Viewer source, int type, UniversalWorkflowItemId workflowItemId, boolean adjusting) {
        super(source);
        // The type is stored as given; no range is checked here.
        this.type = type;
        this.workflowItemId = workflowItemId;
        this.adjusting = adjusting;
    }

    public Viewer getViewer() {
        // The cast holds because the constructor only accepts a Viewer source.
        return (Viewer) getSource();
    }

    public int getType() {
        return type;
    }

    public UniversalWorkflowItemId getWorkflowItemId() {
        return workflowItemId;
    }

    public boolean isAdjusting() {
        return adjusting;
    }
}
