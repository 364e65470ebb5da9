/*
 * Collects the preference node paths and key names under which the report viewer stores its
 * window, view, divider and orders-table settings.
 */
package DrariNix.Preferences;

public abstract interface PreferencesConstants
{
	/**
	 * The entries starting with a slash are node paths that can be joined to form a location; the
	 * entries without a slash are key names stored within a node.
	 */
	public static final String OLD_SYROBEX_REPORT_VIEWER = "/Syrobex Medical Systems/Report Viewer";

	public static final String SYROBEX_CLINICAL_VIEWER = "/Syrobex Medical Systems/Clinical Viewer";

	public static final String REPORT_VIEWER = "/Report Viewer";

	public static final String USERS = "/Users";

	public static final String SITE_USER_DEFAULT = "/Site User Default";

	public static final String GUI = "/Gui";

	public static final String ORDERS_TABLE = "/OrdersTable";

	public static final String MAIN_WINDOW_X_KEY = "Main Window X";

	public static final String MAIN_WINDOW_Y_KEY = "Main Window Y";

	public static final String MAIN_WINDOW_WIDTH_KEY = "Main Window Width";

	public static final String MAIN_WINDOW_HEIGHT_KEY = "Main Window Height";

	public static final String ALWAYS_ON_TOP = "Always On Top";

	public static final String SPLIT_VIEW = "Split View";

	/**
	 * This single divider key is separate from the two numbered divider keys below, which
	 * SplitInformationArea's outer and inner split panes use through the provider.
	 */
	public static final String MAIN_WINDOW_DIVIDER_LOCATION = "Divider Location";

	public static final String DIVIDER1_LOCATION = "Divider1 Location";

	public static final String DIVIDER2_LOCATION = "Divider2 Location";

	/**
	 * Integer value associated with the report viewer node, alongside the "Version" key name
	 * below.
	 */
	public static final int REPORT_VIEWER_NODE_PREFERENCE_VERSION = 3;

	public static final String PREFERENCES_VERSION_KEY = "Version";
}
