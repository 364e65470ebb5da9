/*
 * Frame hosting the protocol manager. It registers with the context's window manager on creation.
 * On close it asks before discarding unsaved edits, detaches the open panels' listeners, and
 * stores its geometry as screen fractions that SequenceProtocolManager.createDialog reads back.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.logging.DebugUtilities;

import java.awt.Dimension;
import java.util.Collection;

import javax.swing.WindowConstants;

public class ProtocolManagerFrame extends HelpSource {

    private final SequenceProtocolManager owner;

    public ProtocolManagerFrame(ProtocolRepository aContext, SequenceProtocolManager aOwner) {
        super(FrameType.PROTOCOL_MANAGER, aContext);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setReady(true);
        getContext().getWindowManager().addWindow(this);
        owner = aOwner;
    }

    @Override
    public String getWindowName() {
        return SequenceProtocolManager.getTitleFor(getContext());
    }

    /**
     * Goes through the same discard confirmation as closing, so the frame can stay open here.
     */
    @Override
    public void setUpContent() {
        dispose();
    }

    @Override
    public void dispose() {
        // While the manager has editing flags raised, a declined confirmation returns early and
        // the frame stays open.
        if (SequenceProtocolManager.isSuppressedFor(owner)
                && !SequenceProtocolManager.confirmDiscard(getContext(), "Close Manager")) {
            return;
        }
        Collection<RepositoryPanel> panels = owner.getOpenPanels();
        for (final RepositoryPanel panel : panels) {
            panel.detachListener();
        }
        initCloseWindowAction();
        DebugUtilities.printTrace("Dispose[" + buildTitle() + "]");
        getContext().getWindowManager().removeWindow(this);
        super.dispose();
    }

    /**
     * Stores size and position as fractions of the screen: a 960 pixel wide frame on a 1920 pixel
     * screen stores 0.5. Non-positive screen dimensions are replaced by 1.0 so the divisions below
     * never divide by zero.
     */
    private void initCloseWindowAction() {
        Dimension screen = GuiUtilities.getScreenSize();
        double screenWidth = screen.getWidth();
        if (screenWidth <= 0.0) {
            screenWidth = 1.0;
        }
        double screenHeight = screen.getHeight();
        if (screenHeight <= 0.0) {
            screenHeight = 1.0;
        }
        DisplaySettings dispSettings = getContext().getDisplaySettings();
        dispSettings.setManagerWidth(getWidth() / screenWidth);
        dispSettings.setManagerHeight(getHeight() / screenHeight);
        dispSettings.setManagerX(getX() / screenWidth);
        dispSettings.setManagerY(getY() / screenHeight);
        dispSettings.setManagerMaximized(GuiUtilities.isMaximized(this));
    }

}
