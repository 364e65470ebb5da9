/*
 * Abstract action that turns the event's action command into a ViewLinkMode via
 * ViewLinkMode.getInstance and passes it to onModeSelected. A command with no matching mode, for
 * which getInstance returns null, is ignored. Subclasses supply what selecting a mode does.
 */
package MelvaVo;

import Viewer.Session.ViewLinkMode;

import java.awt.event.ActionEvent;

/**
 * Action that switches to the {@code ViewLinkMode} named by the action command.
 */
public abstract class ViewLinkModeAction extends OsxAwareAction
{
    public Viewer viewer;

    public ViewLinkModeAction(final Viewer viewer)
    {
        this.viewer = viewer;
    }

    public abstract void onModeSelected(final ViewLinkMode viewLinkMode);

    @Override
    public void executeAction(final ActionEvent e)
    {
        final ViewLinkMode viewLinkMode = ViewLinkMode.getInstance(e.getActionCommand());
        if (viewLinkMode == null) {
            return;
        }
        this.onModeSelected(viewLinkMode);
    }
}
