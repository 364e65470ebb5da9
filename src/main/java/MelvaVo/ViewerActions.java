/*
 * Accessor contract for the viewer's Swing actions, covering session, layout, rotation, menu,
 * toolbar, zoom, pan and close commands.
 */
package MelvaVo;

import javax.swing.Action;

public interface ViewerActions
{
    Action getNewSessionAction();
    Action getAdvancedLayoutAction();
    Action getRotateAction();
    Action getMenuAction();
    Action getToolbarAction();
    Action getLayoutAction();
    Action getZoomAction();
    Action getPanAction();
    Action getCloseAction();
}
