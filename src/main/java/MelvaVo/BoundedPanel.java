/*
 * Abstract ViewerContext that records where its frame sits: updateBounds passes the current bounds
 * of the frame returned by the subclass's getPanel() to saveRelativeFrame.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeManager;

public abstract class BoundedPanel extends ViewerContext
{
    public BoundedPanel(ProtocolRepository eventBus, PreferenceNodeManager preferenceNodeManager)
    {
        super(eventBus, preferenceNodeManager);
    }

    public void updateBounds()
    {
        saveRelativeFrame(getPanel().getBounds());
    }
                
    public abstract ViewerFrame getPanel();
}
