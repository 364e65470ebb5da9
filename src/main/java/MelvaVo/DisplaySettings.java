package MelvaVo;

import TimeUtilities.TimeFormat;

import com.syrobex.lib.preferences.AtomicCommitter;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.PreferenceNodeManager;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The display preferences of a session's viewer windows, kept under the viewer's root preference
 * node through AppearancePreferenceStore: where the toolbar goes, whether the toolbar, status bar
 * and tool tips show, and the bounds of the protocol manager window. Whether the toolbar and the
 * status bar float is kept for the running session only.
 */
public class DisplaySettings
{
    private final PreferenceNodeInterface viewerRootNode;
    /**
     * Both floating flags live only in these fields. The preference node never sees them, and they
     * start false for each instance.
     */
    private boolean toolbarFloating;
    private boolean statusBarFloating;

    /**
     * writeTo, the account check times and save cast this node to PreferenceNodeManager, so any
     * other implementation throws ClassCastException there.
     */
    public DisplaySettings(PreferenceNodeInterface viewerRootNode)
    {
        this.viewerRootNode = viewerRootNode;
    }

    public PreferenceNodeInterface getPreferenceNode()
    {
        return viewerRootNode;
    }

    /** NORTH, SOUTH, WEST or EAST. */
    public String getToolbarLocation()
    {
        return AppearancePreferenceStore.getToolbarLocation(viewerRootNode);
    }

    public void setToolbarLocation(String location)
    {
        AppearancePreferenceStore.setToolbarLocation(viewerRootNode, location);
    }

    public boolean isToolbarVisible()
    {
        return AppearancePreferenceStore.isShowToolbar(viewerRootNode);
    }

    public void setToolbarVisible(boolean visible)
    {
        AppearancePreferenceStore.setShowToolbar(viewerRootNode, visible);
    }

    public boolean isStatusBarVisible()
    {
        return AppearancePreferenceStore.isShowStatusbar(viewerRootNode);
    }

    public void setStatusBarVisible(boolean visible)
    {
        AppearancePreferenceStore.setShowStatusbar(viewerRootNode, visible);
    }

    public boolean isToolTipsEnabled()
    {
        return AppearancePreferenceStore.isTooltipEnabled(viewerRootNode);
    }

    public boolean isNavigatorVertical()
    {
        return AppearancePreferenceStore.isShowVerticalThumbnailNavigator(viewerRootNode);
    }

    public void setNavigatorVertical(boolean vertical)
    {
        AppearancePreferenceStore.setShowVerticalThumbnailNavigator(viewerRootNode, vertical);
    }

    /** Whether the thumbnail navigator lists every study, not only the relevant ones. */
    public boolean isShowAllStudies()
    {
        return AppearancePreferenceStore.isShowAllSeriesInThumbnailNavigator(viewerRootNode);
    }

    public void setShowAllStudies(boolean showAll)
    {
        AppearancePreferenceStore.setShowAllSeriesInThumbnailNavigator(viewerRootNode, showAll);
    }

    /** A java.text.DateFormat style. */
    public int getDateFormatStyle()
    {
        // The date style read here is the same one getDateFormatter builds its date format from.
        return AppearancePreferenceStore.getDateFormatStyle(viewerRootNode);
    }

    public boolean isToolbarFloating()
    {
        return toolbarFloating;
    }

    public void setToolbarFloating(boolean floating)
    {
        toolbarFloating = floating;
    }

    public boolean isStatusBarFloating()
    {
        return statusBarFloating;
    }

    public void setStatusBarFloating(boolean floating)
    {
        statusBarFloating = floating;
    }

    /** The view link mode's action command (ViewLinkMode.getInstance reads it back). */
    public String getLinkModeSetting()
    {
        return AppearancePreferenceStore.getViewLinkMode(viewerRootNode);
    }

    public void setLinkModeSetting(String linkMode)
    {
        AppearancePreferenceStore.setViewLinkMode(viewerRootNode, linkMode);
    }

    /** How many monitors the viewer's windows are laid out on. */
    public int getMonitorCount()
    {
        return AppearancePreferenceStore.getNumberOfMonitors(viewerRootNode);
    }

    public int getToolBarIconSize()
    {
        return AppearancePreferenceStore.getToolbarIconSize(viewerRootNode);
    }

    /** The protocol manager window's bounds, as fractions of the screen. */
    public double getManagerX()
    {
        return AppearancePreferenceStore.getProtocolWindowX(viewerRootNode);
    }

    public double getManagerY()
    {
        return AppearancePreferenceStore.getProtocolWindowY(viewerRootNode);
    }

    public double getManagerWidth()
    {
        return AppearancePreferenceStore.getProtocolWindowWidth(viewerRootNode);
    }

    public double getManagerHeight()
    {
        return AppearancePreferenceStore.getProtocolWindowHeight(viewerRootNode);
    }

    public boolean isManagerMaximized()
    {
        return AppearancePreferenceStore.isProtocolWindowMaximized(viewerRootNode);
    }

    public void setManagerX(double x)
    {
        AppearancePreferenceStore.setProtocolWindowX(viewerRootNode, x);
    }

    public void setManagerY(double y)
    {
        AppearancePreferenceStore.setProtocolWindowY(viewerRootNode, y);
    }

    public void setManagerWidth(double width)
    {
        AppearancePreferenceStore.setProtocolWindowWidth(viewerRootNode, width);
    }

    public void setManagerHeight(double height)
    {
        AppearancePreferenceStore.setProtocolWindowHeight(viewerRootNode, height);
    }

    public void setManagerMaximized(boolean maximized)
    {
        AppearancePreferenceStore.setProtocolWindowMaximized(viewerRootNode, maximized);
    }

    /** The display settings of the named user, kept in that user's preferences as a session keeps them. */
    public static DisplaySettings fromUsername(String username)
    {
        // A new instance on every call: its floating flags start false, whatever another instance
        // holds.
        return new DisplaySettings(new PreferenceNodeManager(Preferences.userRoot().node(UserPreferenceUtilities.getUserPath(username)),
            AtomicCommitter.TRIVIAL_COMMITER));
    }

    /** The layout protocols and settings kept for one modality. */
    public ViewerSettings getModalitySettings(NameFormatter modality)
    {
        return new ModalityProtocolPreferences(viewerRootNode, modality);
    }

    /** The preferences of one modality's layouts, the node of its label (LayoutProtocolStore.getModalityLabel). */
    public PreferenceNodeInterface getLayoutPreferences(String modalityLabel)
    {
        return viewerRootNode.preferenceNodeInterface(PreferenceNodeManager.createNodePath("Modality", modalityLabel, null, null));
    }

    /** The spine labeling position mode's name (LabelingPositionMode). */
    public String getPositionModeName()
    {
        return AppearancePreferenceStore.getSpineLabelingPositionMode(viewerRootNode);
    }

    public void setPositionModeName(String modeName)
    {
        AppearancePreferenceStore.setSpineLabelingPositionMode(viewerRootNode, modeName);
    }

    /** The spine label set's name (SpineLabelSet.typeForName), or null when none is saved. */
    public String getLabelTypeName()
    {
        return AppearancePreferenceStore.getSpineLabelingScheme(viewerRootNode);
    }

    /** Writes the display preferences out as a preferences XML document, with their subnodes when subtree is set. */
    public void writeTo(boolean subtree, OutputStream out) throws IOException
    {
        Preferences node = ((PreferenceNodeManager) viewerRootNode).getUserNode();
        try
        {
            // exportNode writes this node's own keys only; exportSubtree adds every descendant
            // node.
            if (subtree)
                node.exportSubtree(out);
            else
                node.exportNode(out);
        }
        catch (BackingStoreException e)
        {
            // The backing store failure is wrapped so callers handle a single IOException type.
            throw new IOException(e);
        }
    }

    /**
     * Dates and times in the user's date and time format styles (the overlay preferences, as
     * OverlaySettingsAdapter reads them); the short form is the locale's short date.
     */
    public DateTextFormatter getDateFormatter()
    {
        // Both styles are read once, here. A formatter keeps the styles it was made with, so a
        // later preference change needs a new call.
        final DateFormat dateFormat = DateFormat.getDateInstance(AppearancePreferenceStore.getDateFormatStyle(viewerRootNode));
        // The stored time style is an index into TimeFormat's constants. A value outside their
        // range throws ArrayIndexOutOfBoundsException when the formatter is made.
        final DateFormat timeFormat = TimeFormat.values()[AppearancePreferenceStore.getTimeFormatStyle(viewerRootNode)].getTimeInstance();
        return new DateTextFormatter()
        {
            @Override
            public String formatShort(Date date)
            {
                // Ignores the stored date style: a new SHORT instance in the default locale is
                // made on every call.
                return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
            }

            @Override
            public String formatDate(Date date)
            {
                return dateFormat.format(date);
            }

            @Override
            public String formatTime(Date date)
            {
                return timeFormat.format(date);
            }
        };
    }

    /** The colour of the overlays' text (the overlay preferences). */
    public Color getTextColor()
    {
        return AppearancePreferenceStore.getTextOverlayColour(viewerRootNode);
    }

    /** The size of the overlays' text (the overlay preferences). */
    public int getFontSize()
    {
        return AppearancePreferenceStore.getFontSize(viewerRootNode);
    }

    /** The overlay preferences hold no halo around the overlays' text: it is drawn without one. */
    public int getLineWidth()
    {
        return 0;
    }

    /** The overlay preferences hold no transparency: the box behind the overlays' text is opaque. */
    public double getOpacity()
    {
        return 1.0;
    }

    /** The box behind the overlays' text is black, as the image area. */
    public Color getBackgroundColor()
    {
        return Color.BLACK;
    }

    /** When the account status was last checked on each host (host to milliseconds, as text). */
    public Map getAccountCheckTimes() throws BackingStoreException
    {
        // Reads only the keys directly under AccountCheckTimes; values come back as the stored
        // strings.
        Preferences node = ((PreferenceNodeManager) viewerRootNode).getUserNode().node("AccountCheckTimes");
        Map times = new HashMap();
        // A node with no keys yields an empty map.
        String[] hosts = node.keys();
        for (int i = 0; i < hosts.length; i++)
            times.put(hosts[i], node.get(hosts[i], null));
        return times;
    }

    public void saveAccountCheckTimes(Map times) throws BackingStoreException
    {
        Preferences node = ((PreferenceNodeManager) viewerRootNode).getUserNode().node("AccountCheckTimes");
        for (Iterator it = times.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            // Keys and values must be Strings, and Preferences.put throws NullPointerException on
            // a null key or value. Hosts missing from the map keep their stored times, because
            // nothing is removed.
            node.put((String) entry.getKey(), (String) entry.getValue());
        }
        // Flushed at once, whether or not persisting is enabled.
        node.flush();
    }

    /**
     * Starts on, so save writes until the preferences dialog turns it off.
     */
    private boolean persistEnabled = true;

    /** While off (the preferences dialog is open), save and flush write nothing to the store. */
    public void setPersistEnabled(boolean enabled)
    {
        persistEnabled = enabled;
    }

    /** Writes the display preferences to their backing store; the listener hears how it went. */
    public void save(CallListener listener)
    {
        // While persisting is off, the listener still hears success, though nothing was written.
        if (persistEnabled)
        {
            try
            {
                ((PreferenceNodeManager) viewerRootNode).flush();
            }
            catch (BackingStoreException e)
            {
                listener.handleException(e);
                // Returning here keeps the listener from hearing success after the failure.
                return;
            }
        }
        listener.handleSuccess(null);
    }

    /** As save, a failure is logged. */
    public void flush()
    {
        // A failure goes to the log instead of reaching the caller.
        save(new CallAdapter()
        {
            public void handleException(Exception exception)
            {
                Log.exception("Error saving the display preferences", exception);
            }
        });
    }

    /** The display preferences and their subnodes as a preferences XML document. */
    public String getPreferencesAsString()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            writeTo(true, out);
        }
        catch (IOException e)
        {
            // A failed export returns the exception's text in place of the document instead of
            // throwing.
            return e.toString();
        }
        return out.toString();
    }

    /** The widest slice spacing, in mm, a series may have to be reformatted (10 unless set). */
    public float getMaxSliceThickness()
    {
        // The default applies only when the key is absent from the node.
        return viewerRootNode.getFloat("MaxSliceThickness", 10.0F); //$NON-NLS-1$
    }
}
