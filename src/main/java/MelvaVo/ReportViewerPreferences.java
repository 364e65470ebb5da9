package MelvaVo;

import DrariNix.Preferences.ReportViewerPreferenceProvider;

import com.syrobex.lib.preferences.AtomicCommitter;
import com.syrobex.lib.preferences.PreferenceNodeManager;
import com.syrobex.lib.preferences.PreferenceUtilities;

import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Keeps Report Viewer window, divider and orders-table settings in three nodes under the assigned
 * preferences, and copies settings over from the older per-user tree.
 */
public class ReportViewerPreferences implements ReportViewerPreferenceProvider, PreferencesFlusher
{
    private PreferenceNodeManager reportViewerNodes = null;
    private PreferenceNodeManager guiNodes = null;
    private PreferenceNodeManager ordersTableNodes = null;
	private final String userName ;
	private AtomicCommitter committer;

    public ReportViewerPreferences(AtomicCommitter committer, Preferences assignedPreferences, String userName)
    {
		this.userName = userName;
		this.committer = committer;
        reportViewerNodes = new PreferenceNodeManager(assignedPreferences, "/Report Viewer", committer);
        guiNodes = new PreferenceNodeManager(assignedPreferences, "/Report Viewer/Gui", committer);
        ordersTableNodes = new PreferenceNodeManager(assignedPreferences, "/Report Viewer/Gui/OrdersTable", committer);
    }

    @Override
    public void flushPreferences() throws BackingStoreException
    {
    	// Returns early when the stored Version key is compatible with 3, so the legacy copy below
    	// is skipped.
    	if (PreferenceUtilities.isVersionKeyCompatible(reportViewerNodes.getUserNode(), 3, "Version")) return;
    	// The version is stored before any legacy value is read, so an exception in the copy below
    	// does not undo it.
    	reportViewerNodes.putInt("Version", 3, -1);

		//
		// Load the old legacy preferences if they exist
		//
		if (!legacyNodeExists()) return;

		// In the old tree, settings are kept per user under "/Users/<userName>".
		final Preferences oldPreferencesRoot =
				Preferences.userRoot().node("/Syrobex Medical Systems/Report Viewer");
		PreferenceNodeManager guiNodesOld = new PreferenceNodeManager(oldPreferencesRoot, "/Users/" + userName + "/Gui", committer);
		PreferenceNodeManager ordersTableNodesOld = new PreferenceNodeManager(oldPreferencesRoot, "/Users/" + userName + "/Gui" + "/OrdersTable", committer);

		// Each legacy read falls back to the current value, so a key missing from the old tree
		// leaves the new value as it is.
		setMainWindowX(guiNodesOld.getDouble("Main Window X", getMainWindowX()));
		setMainWindowY(guiNodesOld.getDouble("Main Window Y", getMainWindowY()));
		setMainWindowHeight(guiNodesOld.getDouble("Main Window Height", getMainWindowHeight()));
		setMainWindowWidth(guiNodesOld.getDouble("Main Window Width", getMainWindowWidth()));
		setAlwaysOnTop(guiNodesOld.getBoolean("Always On Top", isAlwaysOnTop()));
		setSplitView(guiNodesOld.getBoolean("Split View", isSplitView()));
		setMainDividerLocation(guiNodesOld.getDouble("Divider Location", getMainDividerLocation()));
		setDivider1Location(guiNodesOld.getDouble("Divider1 Location", getDivider1Location()));
		setDivider2Location(guiNodesOld.getDouble("Divider2 Location", getDivider2Location()));

		//
		// Finally copy the old list of orders settings if there are any
		//
		try
		{
			// An empty legacy list is not copied, so any existing orders columns are kept. A read
			// failure is only logged; the window and divider values already copied stay.
			List ordersList = PreferenceUtilities.getList(ordersTableNodesOld.getUserNode());
			if (ordersList.size() != 0)
            {
				saveOrdersColumns(ordersList);
            }
		}
		catch (BackingStoreException e)
		{
            Log.exception("Error migrating Report Viewer list of orders preferences.", e);
		}
    }

	/**
	 * A backing-store failure counts as "no legacy node", so the copy is skipped rather than
	 * thrown.
	 */
	private boolean legacyNodeExists()
	{
		try
		{
			return Preferences.userRoot().nodeExists("/Syrobex Medical Systems/Report Viewer");
		}
		catch (BackingStoreException e)
		{
			return false;
		}
	}

    /**
     * Returns the given position unchanged.
     *
     * @param position the x or y position
     * @return the same value
     */
    private static double scalePosition(double position)
    {
        return position;
    }

    /**
     * Returns the given size unchanged.
     *
     * @param size the width or height
     * @return the same value
     */
    private static double scaleSize(double size)
    {
        return size;
    }

	/**
     * Get the main window x position.
     *
     * @return the current x location
     */
    @Override
    public double getMainWindowX()
    {
        return scalePosition(guiNodes.getDouble("Main Window X", 0.1));
    }

    /**
     * Save the main window x position.
     *
     * @param mainWindowX the x location
     */
    @Override
    public void setMainWindowX(double mainWindowX)
    {
        guiNodes.putDouble("Main Window X", scalePosition(mainWindowX), getMainWindowX());
    }

    /**
     * Get the main window y position.
     *
     * @return the current y location
     */
    @Override
    public double getMainWindowY()
    {
        return scalePosition(guiNodes.getDouble("Main Window Y", 0.1));
    }

    /**
     * Save the main window y position.
     *
     * @param mainWindowY the y location
     */
    @Override
    public void setMainWindowY(double mainWindowY)
    {
        guiNodes.putDouble("Main Window Y", scalePosition(mainWindowY), getMainWindowY());
    }

    /**
     * Get the main window Width.
     *
     * @return the current width
     */
    @Override
    public double getMainWindowWidth()
    {
        return scaleSize(guiNodes.getDouble("Main Window Width", 0.5));
    }

    /**
     * Set the main window Width.
     *
     * @param mainWindowWidth the width to set
     */
    @Override
    public void setMainWindowWidth(double mainWindowWidth)
    {
        guiNodes.putDouble("Main Window Width", scaleSize(mainWindowWidth), getMainWindowWidth());
    }

    /**
     * Get the main window Height.
     *
     * @return the current height
     */
    @Override
    public double getMainWindowHeight()
    {
        return scaleSize(guiNodes.getDouble("Main Window Height", 0.7));
    }

    /**
     * Set the main window Height.
     *
     * @param mainWindowHeight the height to set
     */
    @Override
    public void setMainWindowHeight(double mainWindowHeight)
    {
        guiNodes.putDouble("Main Window Height", scaleSize(mainWindowHeight), getMainWindowHeight());
    }

    /**
     * Is the window always on top.
     *
     * @return true if always on top
     */
    @Override
    public boolean isAlwaysOnTop()
    {
        return guiNodes.getBoolean("Always On Top", false);
    }

    /**
     * Set the "always on top" state.
     *
     * @param alwaysOnTop
     */
    @Override
    public void setAlwaysOnTop(boolean alwaysOnTop)
    {
        guiNodes.putBoolean("Always On Top", alwaysOnTop, isAlwaysOnTop());
    }

    /**
     * @return if the results are split between right and left panes.
     */
    @Override
    public boolean isSplitView()
    {
        return guiNodes.getBoolean("Split View", false);
    }

    /**
     * @param splitView if the results are split between right and left panes.
     */
    @Override
    public void setSplitView(boolean splitView)
    {
        guiNodes.putBoolean("Split View", splitView, isSplitView());
    }

    @Override
    public double getMainDividerLocation()
    {
        return getFractionOrDefault("Divider Location", 0.5);
    }

    @Override
    public void setMainDividerLocation(double fraction)
    {
        // The setters do not range-check; an out-of-range fraction is stored and is only replaced
        // by the default when it is read back.
        guiNodes.putDouble("Divider Location", fraction, getMainDividerLocation());
    }

    @Override
    public double getDivider1Location()
    {
        return getFractionOrDefault("Divider1 Location", 0.333);
    }

    @Override
    public void setDivider1Location(double fraction)
    {
        guiNodes.putDouble("Divider1 Location", fraction, getDivider1Location());
    }

    @Override
    public double getDivider2Location()
    {
        return getFractionOrDefault("Divider2 Location", 0.5);
    }

    @Override
    public void setDivider2Location(double fraction)
    {
        guiNodes.putDouble("Divider2 Location", fraction, getDivider2Location());
    }

    /**
     * Values outside [0, 1] read back as the default. For example, a stored 1.2 for "Divider1
     * Location" gives 0.333. The bounds are inclusive, so 0 and 1 are kept.
     */
    private double getFractionOrDefault(String guiKey, double defaultValue)
    {
        double fraction = guiNodes.getDouble(guiKey, defaultValue);
        if (fraction < 0 || fraction > 1.0)
        {
            fraction = defaultValue;
        }
        return fraction;
    }

    @Override
    public void setListOfOrdersColumnPreferences(final List list) throws BackingStoreException
    {
        // A Runnable cannot throw checked exceptions, so the error is held in a one-element array
        // and rethrown once the atomic commit returns.
        final BackingStoreException[] errors = new BackingStoreException[1];
        committer.runAtomicCommit(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    saveOrdersColumnsFor(ReportViewerPreferences.this, list);
                }
                catch (BackingStoreException e)
                {
                    errors[0] = e;
                }
            }
        });
        if (errors[0] != null)
        {
            throw errors[0];
        }
    }

    private void saveOrdersColumns(List list) throws BackingStoreException
    {
        PreferenceUtilities.setList(ordersTableNodes.getUserNode(), list);
    }

    @Override
    public List getListOfOrdersColumnPreferences() throws BackingStoreException
    {
        return PreferenceUtilities.getList(ordersTableNodes.getUserNode());
    }

    /**
     * Saves the list into the orders table node of the given preferences.
     */
    public static void saveOrdersColumnsFor(ReportViewerPreferences preferences, List list) throws BackingStoreException
    {
        preferences.saveOrdersColumns(list);
    }

}
