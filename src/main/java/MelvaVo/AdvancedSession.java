package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.preferences.PreferenceNodeManager;
import com.syrobex.volumerendering.lib.client.VolumeLoaderManager;

/**
 * The session's part of the advanced visualization (MPR and 3D) feature: whether reformats and
 * their primary and secondary overlay items are offered (the user's settings under
 * /AdvancedVisualization, on by default), the MPR layout chosen last, and the view the MPR tools
 * act on.
 */
public class AdvancedSession extends HelpController
{
    private static final String NODE_PATH = "/AdvancedVisualization"; //$NON-NLS-1$

    private final PreferenceNodeManager preferences;
    /**
     * Held in memory for this session only, and never written to the preferences. It starts at two
     * by two.
     */
    private LayoutMode layoutMode = LayoutMode.TWO_BY_TWO;

    public AdvancedSession(ProtocolRepository context)
    {
        super(context);
        preferences = context.getPreferenceNodeManager(NODE_PATH);
    }

    public boolean isEnabled()
    {
        // The three settings are read on every call, so a changed preference takes effect at once.
        // A missing key counts as on.
        return preferences.getBoolean("Enabled", true); //$NON-NLS-1$
    }

    public boolean isPrimaryEnabled()
    {
        return preferences.getBoolean("PrimaryEnabled", true); //$NON-NLS-1$
    }

    public boolean isSecondaryEnabled()
    {
        return preferences.getBoolean("SecondaryEnabled", true); //$NON-NLS-1$
    }

    public LayoutMode getLayoutMode()
    {
        return layoutMode;
    }

    public void setLayoutMode(LayoutMode layoutMode)
    {
        this.layoutMode = layoutMode;
    }

    /** The selected image view of the session's current viewer. */
    public ImageView getCurrentView()
    {
        // If the session has no current viewer this throws NullPointerException, whereas
        // getViewerContext returns null in that case.
        return context.getWorkflowRecord().getCurrentFrame().getSelectedImageView();
    }

    /** The session's current viewer. */
    public Viewer getViewerContext()
    {
        return context.getWorkflowRecord().getCurrentFrame();
    }

    /**
     * The volume loader of the volume rendering server; the session has none, since that server
     * is not part of this program (MprUtils works without one).
     */
    public VolumeLoaderManager getVolumeLoaderManager()
    {
        return null;
    }
}
