/*
 * Declares the getters and setters through which the UI reads and writes stored window geometry,
 * view flags, divider positions and orders-table columns, and inherits the key constants as well.
 */
package DrariNix.Preferences;

import java.util.List;
import java.util.prefs.BackingStoreException;

public abstract interface ReportViewerPreferenceProvider extends PreferencesConstants
{
	public abstract double getMainWindowX();

	public abstract void setMainWindowX(double x);

	public abstract double getMainWindowY();

	public abstract void setMainWindowY(double y);

	public abstract double getMainWindowWidth();

	public abstract void setMainWindowWidth(double width);

	public abstract double getMainWindowHeight();

	public abstract void setMainWindowHeight(double height);

	public abstract boolean isAlwaysOnTop();

	public abstract void setAlwaysOnTop(boolean alwaysOnTop);

	public abstract boolean isSplitView();

	public abstract void setSplitView(boolean splitView);

	public abstract double getMainDividerLocation();

	public abstract void setMainDividerLocation(double location);

	/**
	 * SplitInformationArea reads and writes these two values as ratios from 0 to 1 of the movable
	 * height: Divider1 for the outer split and Divider2 for the inner one.
	 */
	public abstract double getDivider1Location();

	public abstract void setDivider1Location(double location);

	public abstract double getDivider2Location();

	public abstract void setDivider2Location(double location);

	/**
	 * Unlike the other accessors, the orders-table column list is raw-typed, and both its methods
	 * declare BackingStoreException from the preferences store.
	 */
	public abstract void setListOfOrdersColumnPreferences(List columnPreferences)
		throws BackingStoreException;

	public abstract List getListOfOrdersColumnPreferences()
		throws BackingStoreException;
}
