package DrariNix.Preferences;

import java.util.List;
import java.util.prefs.BackingStoreException;

/**
 * Access to stored report viewer window and layout settings.
 */
public abstract interface ReportViewerPreferenceProvider extends PreferencesConstants
{
	public abstract double getMainWindowX();

	public abstract void setMainWindowX(double paramDouble);

	public abstract double getMainWindowY();

	public abstract void setMainWindowY(double paramDouble);

	public abstract double getMainWindowWidth();

	public abstract void setMainWindowWidth(double paramDouble);

	public abstract double getMainWindowHeight();

	public abstract void setMainWindowHeight(double paramDouble);

	public abstract boolean isAlwaysOnTop();

	public abstract void setAlwaysOnTop(boolean paramBoolean);

	public abstract boolean isSplitView();

	public abstract void setSplitView(boolean paramBoolean);

	public abstract double getMainDividerLocation();

	public abstract void setMainDividerLocation(double paramDouble);

	/**
	 * Outer divider of the split layout, as a ratio from 0 to 1 of the usable height.
	 */
	public abstract double getDivider1Location();

	public abstract void setDivider1Location(double paramDouble);

	/**
	 * Inner divider of the split layout, as a ratio from 0 to 1 of the inner pane's usable height.
	 */
	public abstract double getDivider2Location();

	public abstract void setDivider2Location(double paramDouble);

	public abstract void setListOfOrdersColumnPreferences(List paramList)
		throws BackingStoreException;

	public abstract List getListOfOrdersColumnPreferences()
		throws BackingStoreException;
}
