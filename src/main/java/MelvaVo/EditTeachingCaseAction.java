/*
 * Adds an edit item to teaching-case menus and keeps it enabled only while the loaded case may be
 * modified by the viewer's current user. A viewer event listener updates the item on each
 * TeachingCaseLoadRequest, and deactivation disables it.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import com.syrobex.datamodels.teachingfile.TeachingCase;

import java.util.EventObject;

public class EditTeachingCaseAction extends TeachingCaseActions {

    private EventListener eventListener;
    /**
     * Null until createActions runs. The load-request listener, onActivate and addMenuItems all
     * dereference it, so createActions must come before any of them.
     */
    private ActionMenuItem editAction;

    public EditTeachingCaseAction(Viewer viewer, TeachingFileEditTool tool) {
        super(viewer, tool);
        this.registerEventListener(viewer);
    }

    private void registerEventListener(final Viewer viewer) {
        this.eventListener = new EventListener() {
            @Override
            public void eventReceived(EventObject eventObject) {
                if (eventObject instanceof TeachingCaseLoadRequest) {
                    TeachingCase teachingCase = ((TeachingCaseLoadRequest) eventObject).getTeachingCase();
                    final String userName = viewer.getContext().getUsername();
                    EditTeachingCaseAction.this.editAction.setEnabled(teachingCase.isModifiableBy(userName));
                }
            }
        };
        viewer.addEventListener(TeachingCaseLoadRequest.class, this.eventListener);
    }

    @Override
    public void onActivate(boolean activated) {
        super.onActivate(activated);
        if (!activated) {
            // Once disabled here, it is re-enabled only by a later load request for a case the
            // user may modify.
            this.editAction.setEnabled(false);
        }
    }

    @Override
    public void createActions() {
        super.createActions();
        this.editAction = new ActionMenuItem("EDIT-TEACHING-FILE-CASE", "Edit Teaching Case", IconLoader.getIcon("case-frame.png"), 0, this.getMenuFactory());
    }

    @Override
    public boolean addMenuItems(final MenuType type, final MinimalMenuInterface mmi) {
        final boolean created = super.addMenuItems(type, mmi);
        // For the teaching-case menu, the item is added and true is returned whatever the
        // superclass reported; other menu types get the superclass result.
        if (type == MenuCategory.TEACHING_CASE) {
            mmi.add(this.editAction);
            return true;
        }
        return created;
    }
}
