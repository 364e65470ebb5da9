/*
 * Reads and writes the viewer's user-interface settings through static methods that work on a root
 * preference node the caller passes in. The only shared state is the windowStats field and two
 * numeric constants. Each getter resolves a sub-node path such as "/Gui", "/Gui/Tools" or
 * "/Gui/Overlay" on that root, then reads one fixed key with a built-in default. Most setters call
 * the matching getter first and pass its result as the third argument to put, so the value from
 * before the write goes along with the new one. Enums, colours and fonts are stored as names,
 * packed ints or sizes, and are turned back into objects with fallbacks. Values that span several
 * keys are written inside runAtomicCommit.
 */
package MelvaVo;

import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;
import GuiUtilities.LookAndFeel.Theme.MetalThemeFactoryTheme;
import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.WindowStats;

import StringUtilities.StringCheck;

import TimeUtilities.TimeFormat;

import Viewer.Gui.ViewingArea.UpdateViewedStatusStrategy;
import Viewer.Imaging.Annotation.SpineLabeling.LabelingPositionMode;
import Viewer.Preferences.SeriesMonitorLayoutPolicy;

import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.PreferenceNodeUtilities;
import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.plaf.FontUIResource;

/** Static accessors for the viewer's stored user interface preferences. */

public class AppearancePreferenceStore implements PreferencesAccess {

	/**
	 * getMaximumSliceThicknessForReformat returns this value whenever the "Maximum Slice Thickness
	 * for Reformat" key is absent, so a store that never had it set reports 10.0.
	 */
	public static final float MAX_REFORMAT_SLICE_THICKNESS = 10.0f;
	/**
	 * The initializer reads the composite screen once, when the class is first initialized.
	 * isMainWindowMaximized and getMainWindowBounds take their defaults from this single instance.
	 */
	private static final WindowStats windowStats = new WindowStats(
			GuiUtilities.getScreenConfiguration().getCompositeScreen());

	/**
	 * Default for both the protocol window X and Y keys when nothing has been stored.
	 */
	private static final double ZERO = 0.0d;

	/**
	 * Reads a key directly on the root node with a null default, so the result is null until
	 * setLastDicomPrinter has stored something.
	 */
	public static String getLastDicomPrinter(
			final PreferenceNodeInterface mViewerRootNode) {
		return mViewerRootNode.get("Last Dicom Printer", null);
	}

	/**
	 * Java evaluates getLastDicomPrinter before put runs, so the third argument is the value
	 * stored before this write, or null if there was none. The setters below follow this same
	 * read-then-put pattern.
	 */
	public static void setLastDicomPrinter(
			final PreferenceNodeInterface mViewerRootNode, final String printer) {
		mViewerRootNode.put("Last Dicom Printer", printer,
				getLastDicomPrinter(mViewerRootNode));
	}

	/**
	 * Like the printer key, this key sits on the root node itself and reads as null when it was
	 * never set.
	 */
	public static String getLastPrintProtocol(
			final PreferenceNodeInterface mViewerRootNode) {
		return mViewerRootNode.get("Last Print Protocol", null);
	}

	public static void setLastPrintProtocol(
			final PreferenceNodeInterface mViewerRootNode, final String protocol) {
		mViewerRootNode.put("Last Print Protocol", protocol,
				getLastPrintProtocol(mViewerRootNode));
	}

	/**
	 * The default here is the empty string, not null, so callers get a non-null result when no
	 * language has been chosen.
	 */
	public static String getApplicationLanguage(
			final PreferenceNodeInterface mViewerRootNode) {
		return mViewerRootNode.get("Application language", "");
	}

	public static void setApplicationLanguage(
			final PreferenceNodeInterface mViewerRootNode, final String lang) {
		mViewerRootNode.put("Application language", lang,
				getApplicationLanguage(mViewerRootNode));
	}

	/**
	 * All tool-related keys live under "/Gui/Tools" below the given root. The path is resolved
	 * again on every call, and the class keeps no reference to the node.
	 */
	private static PreferenceNodeInterface getToolsPreferences(
			final PreferenceNodeInterface mViewerRootNode) {
		return mViewerRootNode.preferenceNodeInterface("/Gui/Tools");
	}

	/**
	 * Returns the raw stored choice, which may be the literal "Last Measurement Tool Used". Use
	 * getEffectiveMeasurementTool to get a concrete tool name.
	 */
	public static String getDefaultMeasurementTool(
			final PreferenceNodeInterface mViewerRootNode) {
		return getToolsPreferences(mViewerRootNode).get(
				"Default Measurement Tool", "Linear Measurement Tool");
	}

	/**
	 * Resolves the sentinel value. When the stored default is exactly "Last Measurement Tool
	 * Used", the result is whatever getLastMeasurementTool holds, and that in turn falls back to
	 * "Linear Measurement Tool". Example: with the sentinel stored and no last tool saved, the
	 * result is "Linear Measurement Tool". Any other stored name is returned unchanged.
	 */
	public static String getEffectiveMeasurementTool(
			final PreferenceNodeInterface mViewerRootNode) {
		String tool = getToolsPreferences(mViewerRootNode).get(
				"Default Measurement Tool", "Linear Measurement Tool");
		// Exact, case-sensitive comparison against the sentinel string. A differently cased
		// variant is returned as though it were a tool name.
		if (tool.equals("Last Measurement Tool Used")) {
			tool = getLastMeasurementTool(mViewerRootNode);
		}
		return tool;
	}

	/**
	 * Accepts a tool name or the sentinel "Last Measurement Tool Used". When the
	 * IllegalArgumentException is thrown, nothing is written, because the check runs before the
	 * put.
	 */
	public static void setDefaultMeasurementTool(
			final PreferenceNodeInterface mViewerRootNode, final String tool) {
		final PreferenceNodeInterface node = getToolsPreferences(mViewerRootNode);
		if (StringCheck.isStringEmpty(tool)
				&& !tool.equals("Last Measurement Tool Used")) {
			throw new IllegalArgumentException(
					"Illegal default measurement tool value: " + tool);
		}
		node.put("Default Measurement Tool", tool,
				getDefaultMeasurementTool(mViewerRootNode));
	}

	/**
	 * Holds the tool that getEffectiveMeasurementTool falls back to when the default choice is the
	 * sentinel. It defaults to "Linear Measurement Tool" as well.
	 */
	public static String getLastMeasurementTool(
			final PreferenceNodeInterface mViewerRootNode) {
		return getToolsPreferences(mViewerRootNode).get(
				"Last Measurement Tool", "Linear Measurement Tool");
	}

	/**
	 * Records the most recently used measurement tool under the tools node. It has no validation,
	 * so any string is stored as given.
	 */
	public static void setLastMeasurementTool(
			final PreferenceNodeInterface mViewerRootNode,
			final String lastMeasTool) {
		final PreferenceNodeInterface node = getToolsPreferences(mViewerRootNode);

		node.put("Last Measurement Tool", lastMeasTool,
				getLastMeasurementTool(node));
	}

	/**
	 * The stored string defaults to "Series Stickiness". It is returned as text, and callers do
	 * the interpretation.
	 */
	public static String getMeasurementToolStickiness(
			final PreferenceNodeInterface mViewerRootNode) {
		return getToolsPreferences(mViewerRootNode).get(
				"Measurement Tool Stickiness",
				"Series Stickiness");
	}

	public static void setMeasurementToolStickiness(
			final PreferenceNodeInterface mViewerRootNode,
			final String wlStickiness) {
		final PreferenceNodeInterface node = getToolsPreferences(mViewerRootNode);
		node.put("Measurement Tool Stickiness", wlStickiness,
				getMeasurementToolStickiness(mViewerRootNode));
	}

	/**
	 * Units are free text with a default of "cm". The setter stores whatever string it is given.
	 */
	public static String getMeasurementToolUnits(
			final PreferenceNodeInterface mViewerRootNode) {
		return getToolsPreferences(mViewerRootNode).get(
				"Measurement Tool Units", "cm");
	}

	public static void setMeasurementToolUnits(
			final PreferenceNodeInterface mViewerRootNode, final String units) {
		final PreferenceNodeInterface node = getToolsPreferences(mViewerRootNode);
		node.put("Measurement Tool Units", units,
				getMeasurementToolUnits(mViewerRootNode));
	}

	/**
	 * Stored as a plain string with the default "STACK". The setter takes it as imageMode.
	 */
	public static String getLastToolUsed(
			final PreferenceNodeInterface mViewerRootNode) {
		return getToolsPreferences(mViewerRootNode).get("Last Tool Used",
				"STACK");
	}

	public static void setLastToolUsed(
			final PreferenceNodeInterface mViewerRootNode, final String imageMode) {
		final PreferenceNodeInterface node = getToolsPreferences(mViewerRootNode);
		node.put("Last Tool Used", imageMode, getLastToolUsed(mViewerRootNode));
	}

	/**
	 * Null default, and this key has no setter of its own. It is written only by setSpineLabels,
	 * together with the labeling scheme.
	 */
	public static String getFirstSpineLabel(
			final PreferenceNodeInterface mViewerRootNode) {
		return getToolsPreferences(mViewerRootNode)
				.get("First Spine Label", null);
	}

	/**
	 * Null default as well. Both spine keys stay null until setSpineLabels has run once.
	 */
	public static String getSpineLabelingScheme(
			final PreferenceNodeInterface mViewerRootNode) {
		return getToolsPreferences(mViewerRootNode).get(
				"Spine Labeling Scheme", null);
	}


	/**
	 * Stored as the name string of a LabelingPositionMode, with the name of LABEL_AND_MARKER as
	 * the default. It is returned as a string, so callers convert it back to the enum.
	 */
	public static String getSpineLabelingPositionMode(PreferenceNodeInterface mViewerRootNode)
	{
		return getToolsPreferences(mViewerRootNode).get(
				"Spine Labeling Position Mode",
				LabelingPositionMode.LABEL_AND_MARKER.getName());

	}

	/**
	 * Writes whatever string it is given. Nothing here checks that it names a
	 * LabelingPositionMode.
	 */
	public static void setSpineLabelingPositionMode(
			PreferenceNodeInterface mViewerRootNode, String labelMode) {
		final PreferenceNodeInterface node = getToolsPreferences(mViewerRootNode);

		node.put(
				"Spine Labeling Position Mode",
				labelMode,
				getSpineLabelingPositionMode(mViewerRootNode));
	}

	/**
	 * The auto-hide flag for spine annotation markers is kept under the tools node and defaults to
	 * false.
	 */
	public static void setAutoHideSpineAnnotationMarkers(PreferenceNodeInterface mViewerRootNode, boolean autoHide) {
		final PreferenceNodeInterface node = getToolsPreferences(mViewerRootNode);

		node.putBoolean(
				"Auto-Hide Spine Annotation Markers",
				autoHide,
				isAutoHideSpineAnnotationMarkers(mViewerRootNode));
	}

	public static boolean isAutoHideSpineAnnotationMarkers(PreferenceNodeInterface mViewerRootNode) {
		return getToolsPreferences(mViewerRootNode).getBoolean(
				"Auto-Hide Spine Annotation Markers", false);
	}

	/**
	 * The parameters come in the order scheme then first label, but the writes go first label then
	 * scheme. Each put receives the old value of its own key, read just before that put.
	 */
	public static void setSpineLabels(
			final PreferenceNodeInterface mViewerRootNode,
			final String labelingScheme, final String firstLabel) {
		final PreferenceNodeInterface node = getToolsPreferences(mViewerRootNode);
		node.put("First Spine Label", firstLabel,
				getFirstSpineLabel(mViewerRootNode));
		node.put("Spine Labeling Scheme", labelingScheme,
				getSpineLabelingScheme(mViewerRootNode));
	}

	/**
	 * The image scroller is shown by default (true) until a value is stored.
	 */
	public static boolean isShowImageScroller(
			final PreferenceNodeInterface mViewerRootNode) {
		return getToolsPreferences(mViewerRootNode).getBoolean(
				"Show Image Scroller", true);
	}

	public static void setShowImageScroller(
			final PreferenceNodeInterface mViewerRootNode,
			final boolean showImageScroller) {
		final PreferenceNodeInterface node = getToolsPreferences(mViewerRootNode);
		node.putBoolean("Show Image Scroller", showImageScroller,
				isShowImageScroller(mViewerRootNode));
	}

	/**
	 * Turns the stored name back into a mode with LoopMode.fromName. Whenever fromName returns
	 * null, for example for a name no mode matches, the method returns DEFAULT_MODE instead.
	 */
	public static LoopMode getCineMode(
			final PreferenceNodeInterface mViewerRootNode)
	{
		LoopMode mode = LoopMode.fromName(getCineModeName(mViewerRootNode));
		if (mode == null) {
			mode = LoopMode.DEFAULT_MODE;
		}
		return mode;
	}

	/**
	 * Returns the raw stored name, so setCineMode can pass the old value in the same string form
	 * it writes.
	 */
	private static String getCineModeName(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return getToolsPreferences(mViewerRootNode).get("Cine Mode",
				LoopMode.DEFAULT_MODE.getName());
	}

	/**
	 * A null mode is ignored without any error, and the stored cine mode is left as it was.
	 */
	public static void setCineMode(final PreferenceNodeInterface mViewerRootNode,
			final LoopMode mode)
	{
		if (mode == null) {
			return;
		}
		final PreferenceNodeInterface node = getToolsPreferences(mViewerRootNode);
		node.put("Cine Mode", mode.getName(), getCineModeName(mViewerRootNode));
	}

	/**
	 * Stored as a double with a default speed of 1.0.
	 */
	public static double getCineSpeed(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return getToolsPreferences(mViewerRootNode).getDouble("Cine Speed", 1.0d);
	}

	public static void setCineSpeed(
			final PreferenceNodeInterface mViewerRootNode, final double cineSpeed)
	{
		final PreferenceNodeInterface node = getToolsPreferences(mViewerRootNode);
		node.putDouble("Cine Speed", cineSpeed, getCineSpeed(mViewerRootNode));
	}

	/**
	 * Integer pixel size with a default of 24, kept under the tools node rather than under "/Gui".
	 */
	public static int getToolbarIconSize(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return getToolsPreferences(mViewerRootNode).getInt("Toolbar Icon Size",
				24);
	}

	public static void setToolbarIconSize(
			final PreferenceNodeInterface mViewerRootNode, final int iconSize) {
		final PreferenceNodeInterface node = getToolsPreferences(mViewerRootNode);
		node.putInt("Toolbar Icon Size", iconSize, getToolbarIconSize(mViewerRootNode));
	}

	/**
	 * This key and the rest of the thumbnail and navigator settings live under "/Gui", not
	 * "/Gui/Tools". The default is 160.
	 */
	public static int getThumbnailViewSizePixels(
			final PreferenceNodeInterface mViewerRootNode) {
		return getGuiPreferences(mViewerRootNode).getInt(
				"Thumbnail View Size Pixels",
				160);
	}

	public static void setThumbnailViewSizePixels(
			final PreferenceNodeInterface mViewerRootNode, final int sizePixels) {
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putInt("Thumbnail View Size Pixels", sizePixels,
				getThumbnailViewSizePixels(mViewerRootNode));
	}

	/**
	 * Float split position with a default of 0.5f. The setter writes any float without checking
	 * its range.
	 */
	public static float getThumbnailsProtocolSplitbarLocation(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return getGuiPreferences(mViewerRootNode).getFloat(
				"Thumbnails Protocol Splitbar Location", 0.5f);
	}

	public static void setThumbnailsProtocolSplitbarLocation(
			final PreferenceNodeInterface mViewerRootNode,
			final float splitbarLocation)
	{
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putFloat("Thumbnails Protocol Splitbar Location", splitbarLocation,
				getThumbnailsProtocolSplitbarLocation(mViewerRootNode));
	}

	/**
	 * Builds one key per column by appending the number with no separator. Column 2, for example,
	 * reads "Vertical Navigator Splitbar Location2". Columns are independent, and a column that
	 * was never saved returns -1.
	 */
	public static int getVerticalNavigatorSplitbarLocation(
			final PreferenceNodeInterface mViewerRootNode, final int column) {
		return getGuiPreferences(mViewerRootNode).getInt(
				"Vertical Navigator Splitbar Location" + column, -1);
	}

	public static void setVerticalNavigatorSplitbarLocation(
			final PreferenceNodeInterface mViewerRootNode, final int column,
			final int splitbarLocation)
	{
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putInt("Vertical Navigator Splitbar Location" + column,
				splitbarLocation, getVerticalNavigatorSplitbarLocation(mViewerRootNode, column));
	}

	/**
	 * One key per row, built the same way, such as "Show Thumbnail Navigator0" for row 0. Every
	 * row defaults to shown (true).
	 */
	public static boolean isThumbnailNavigatorShown(
			final PreferenceNodeInterface mViewerRootNode, final int row)
	{
		return getGuiPreferences(mViewerRootNode).getBoolean(
				"Show Thumbnail Navigator" + row, true);
	}

	public static void setThumbnailNavigatorShown(
			final PreferenceNodeInterface mViewerRootNode, final int row,
			final boolean thumbnailNavigatorShown)
	{
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putBoolean("Show Thumbnail Navigator" + row,
				thumbnailNavigatorShown, isThumbnailNavigatorShown(mViewerRootNode, row));
	}

	/**
	 * Defaults to false, so the navigator does not show all series until this is set.
	 */
	public static boolean isShowAllSeriesInThumbnailNavigator(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return getGuiPreferences(mViewerRootNode).getBoolean(
				"Show All Series in Thumbnail Navigator", false);
	}

	public static void setShowAllSeriesInThumbnailNavigator(
			final PreferenceNodeInterface mViewerRootNode,
			final boolean showAllSeriesInThumbnailNavigator)
	{
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putBoolean("Show All Series in Thumbnail Navigator",
				showAllSeriesInThumbnailNavigator,
				isShowAllSeriesInThumbnailNavigator(mViewerRootNode));
	}

	/**
	 * The vertical thumbnail navigator defaults to shown (true).
	 */
	public static boolean isShowVerticalThumbnailNavigator(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return getGuiPreferences(mViewerRootNode).getBoolean("Show Vertical Thumbnail Navigator",
				true);
	}

	public static void setShowVerticalThumbnailNavigator(
			final PreferenceNodeInterface mViewerRootNode,
			final boolean showVertThumbNavValue)
	{
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putBoolean("Show Vertical Thumbnail Navigator", showVertThumbNavValue,
				isShowVerticalThumbnailNavigator(mViewerRootNode));
	}

	/**
	 * The three Duplicate flags (toolbar, statusbar, thumbnails) are separate keys under "/Gui",
	 * and each defaults to true.
	 */
	public static boolean isDuplicateToolbar(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return getGuiPreferences(mViewerRootNode).getBoolean("Duplicate Toolbar",
				true);
	}

	public static void setDuplicateToolbar(
			final PreferenceNodeInterface mViewerRootNode, final boolean value) {
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putBoolean("Duplicate Toolbar", value, isDuplicateToolbar(mViewerRootNode));
	}

	public static boolean isDuplicateStatusbar(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return getGuiPreferences(mViewerRootNode).getBoolean("Duplicate Statusbar",
				true);
	}

	public static void setDuplicateStatusbar(
			final PreferenceNodeInterface mViewerRootNode, final boolean value) {
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putBoolean("Duplicate Statusbar", value, isDuplicateStatusbar(mViewerRootNode));
	}

	public static boolean isDuplicateThumbnails(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return getGuiPreferences(mViewerRootNode).getBoolean("Duplicate Thumbnails",
				true);
	}

	public static void setDuplicateThumbnails(
			final PreferenceNodeInterface mViewerRootNode, final boolean value) {
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putBoolean("Duplicate Thumbnails", value,
				isDuplicateThumbnails(mViewerRootNode));
	}

	/**
	 * Linking viewports to thumbnails defaults to true.
	 */
	public static boolean isLinkViewportsToThumbnails(
			final PreferenceNodeInterface mViewerRootNode) {
		return getGuiPreferences(mViewerRootNode).getBoolean(
				"Link Viewports to Thumbnails", true);
	}

	public static void setLinkViewportsToThumbnails(
			final PreferenceNodeInterface mViewerRootNode, final boolean value) {
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putBoolean("Link Viewports to Thumbnails", value,
				isLinkViewportsToThumbnails(mViewerRootNode));
	}

	/**
	 * Stores whichever boolean it receives under "Show Protocol Preview Panel". The panel defaults
	 * to shown.
	 */
	public static boolean isShowProtocolPreviewPanel(
			final PreferenceNodeInterface mViewerRootNode) {
		return getGuiPreferences(mViewerRootNode).getBoolean(
				"Show Protocol Preview Panel",
				true);
	}

	public static void setShowProtocolPreviewPanel(
			final PreferenceNodeInterface mViewerRootNode,
			final boolean spaceSensitivity) {
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putBoolean("Show Protocol Preview Panel", spaceSensitivity,
				isShowProtocolPreviewPanel(mViewerRootNode));
	}

	/**
	 * The view link mode is kept under the tools node as a string, with "3D-CURSOR" as the
	 * default.
	 */
	public static String getViewLinkMode(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return getToolsPreferences(mViewerRootNode).get(
				"View Link Mode", "3D-CURSOR");
	}

	public static void setViewLinkMode(
			final PreferenceNodeInterface mViewerRootNode,
			final String viewLinkMode)
	{
		final PreferenceNodeInterface node = getToolsPreferences(mViewerRootNode);
		node.put("View Link Mode", viewLinkMode, getViewLinkMode(mViewerRootNode));
	}

	/**
	 * Stored as a float with a default of 1.0f. The setter reads the old value through the getter
	 * before writing.
	 */
	public static void setMeasurementToolLineThickness(
			final PreferenceNodeInterface mViewerRootNode,
			final float lineThickness)
	{
		final PreferenceNodeInterface node = getToolsPreferences(mViewerRootNode);
		node.putFloat("Measurement Tool Line Thickness", lineThickness,
				getMeasurementToolLineThickness(mViewerRootNode));
	}

	public static float getMeasurementToolLineThickness(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return getToolsPreferences(mViewerRootNode).getFloat(
				"Measurement Tool Line Thickness", 1.0f);
	}

	/**
	 * The colour is stored as the packed int from Color.getRGB. A null colour throws
	 * NullPointerException before anything is written.
	 */
	public static void setMeasurementToolSelectedPointColor(
			final PreferenceNodeInterface mViewerRootNode,
			final Color selectedPointColor)
	{
		final PreferenceNodeInterface node = getToolsPreferences(mViewerRootNode);

		node.putInt("Measurement Tool Selected Point Color",
				selectedPointColor.getRGB(),
				getMeasurementToolSelectedPointColor(mViewerRootNode).getRGB());
	}

	/**
	 * new Color(int) ignores the alpha byte of the stored int, so a translucent colour saved here
	 * comes back opaque. When the key is absent, the default is the RGB of
	 * Measurement.HIGHLIGHT_COLOR.
	 */
	public static Color getMeasurementToolSelectedPointColor(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return new Color(getToolsPreferences(mViewerRootNode).getInt(
				"Measurement Tool Selected Point Color",
				Measurement.HIGHLIGHT_COLOR.getRGB()));
	}

	/**
	 * Uses the same packed-int storage as the selected point colour, under its own key,
	 * "Measurement Tool Selected Colour".
	 */
	public static void setMeasurementToolSelectedColour(
			final PreferenceNodeInterface mViewerRootNode,
			final Color selectedColour)
	{
		final PreferenceNodeInterface node = getToolsPreferences(mViewerRootNode);

		node.putInt("Measurement Tool Selected Colour", selectedColour.getRGB(),
				getMeasurementToolSelectedColour(mViewerRootNode).getRGB());
	}

	/**
	 * Defaults to Measurement.SELECTED_COLOR. As with the other colours read through new
	 * Color(int), the alpha is dropped.
	 */
	public static Color getMeasurementToolSelectedColour(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return new Color(getToolsPreferences(mViewerRootNode).getInt(
				"Measurement Tool Selected Colour",
				Measurement.SELECTED_COLOR.getRGB()));
	}

	/**
	 * Unselected measurements are stored as a packed RGB int under a separate key.
	 */
	public static void setMeasurementToolUnselectedColour(
			final PreferenceNodeInterface mViewerRootNode,
			final Color unselectedColour)
	{
		final PreferenceNodeInterface node = getToolsPreferences(mViewerRootNode);

		node.putInt("Measurement Tool Unselected Colour",
				unselectedColour.getRGB(),
				getMeasurementToolUnselectedColour(mViewerRootNode).getRGB());
	}

	/**
	 * Defaults to Measurement.NORMAL_COLOR. The result is always opaque because new Color(int)
	 * discards alpha.
	 */
	public static Color getMeasurementToolUnselectedColour(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return new Color(getToolsPreferences(mViewerRootNode).getInt(
				"Measurement Tool Unselected Colour",
				Measurement.NORMAL_COLOR.getRGB()));
	}

	/**
	 * The dashed-line flag applies to the linear measurement tool and defaults to true.
	 */
	public static void setLinearMeasurementToolDashedLine(
			final PreferenceNodeInterface mViewerRootNode,
			final boolean dashedLine)
	{
		final PreferenceNodeInterface node = getToolsPreferences(mViewerRootNode);
		node.putBoolean("Linear Measurement Tool Dashed Line", dashedLine,
				isLinearMeasurementToolDashedLine(mViewerRootNode));
	}

	public static boolean isLinearMeasurementToolDashedLine(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return getToolsPreferences(mViewerRootNode).getBoolean(
				"Linear Measurement Tool Dashed Line", true);
	}

	/**
	 * The base "/Gui" node. The tools and overlay helpers each resolve their own deeper path from
	 * the root instead of going through this node.
	 */
	private static PreferenceNodeInterface getGuiPreferences(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return mViewerRootNode.preferenceNodeInterface("/Gui");
	}

	/**
	 * Holds the reformat slice-thickness limit.
	 */
	private static PreferenceNodeInterface getAdvancedVisualizationPreferences(
			final PreferenceNodeInterface mViewerRootNode) {
		return mViewerRootNode.preferenceNodeInterface("/AdvancedVisualization");
	}

	/**
	 * Unless a value has been stored, the method returns true exactly when
	 * windowStats.getMaximizedBounds() is null, and false otherwise.
	 */
	public static boolean isMainWindowMaximized(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return getGuiPreferences(mViewerRootNode).getBoolean(
				"Main Window Maximized", windowStats.getMaximizedBounds() == null);
	}

	public static void setMainWindowMaximized(
			final PreferenceNodeInterface mViewerRootNode, final boolean b)
	{
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putBoolean("Main Window Maximized", b, isMainWindowMaximized(mViewerRootNode));
	}

	/**
	 * Each default is the matching windowStats default bound divided by the screen dimension.
	 * Example: a default x of 192 on a 1920-pixel-wide screen gives 0.1, and a default height of
	 * 540 on a 1080-pixel-high screen gives 0.5. Values saved by setMainWindowBounds come back
	 * exactly as stored. Because this is floating-point division, a zero screen dimension yields
	 * infinity or NaN instead of an exception.
	 */
	public static Rectangle2D.Double getMainWindowBounds(
			final PreferenceNodeInterface mViewerRootNode)
	{
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		final double x = node.getDouble("Main Window X",
				windowStats.getDefaultBounds().getX() / GuiUtilities.getScreenSize().getWidth());
		final double y = node.getDouble("Main Window Y",
				windowStats.getDefaultBounds().getY() / GuiUtilities.getScreenSize().getHeight());
		final double width = node.getDouble("Main Window Width",
				windowStats.getDefaultBounds().getWidth() / GuiUtilities.getScreenSize().getWidth());
		final double height = node.getDouble("Main Window Height",
				windowStats.getDefaultBounds().getHeight() / GuiUtilities.getScreenSize().getHeight());
		return new Rectangle2D.Double(x, y, width, height);
	}

	/**
	 * The four coordinates are written together inside one runAtomicCommit on the root. They are
	 * not scaled, so callers must store values in the same form getMainWindowBounds returns.
	 */
	public static void setMainWindowBounds(
			final PreferenceNodeInterface mViewerRootNode,
			final Rectangle2D.Double bounds)
	{
		mViewerRootNode.runAtomicCommit(new Runnable() {
					@Override
                    public void run() {
						// getGuiNode returns the same "/Gui" node that getMainWindowBounds reads,
						// so the keys written here are the ones read back there.
						final PreferenceNodeInterface node = getGuiNode(mViewerRootNode);
						// The previous bounds are read inside run, before any put. One read
						// supplies the old value for all four keys; a default comes back for any
						// key not yet stored.
						final Rectangle2D.Double prev = getMainWindowBounds(mViewerRootNode);
						node.putDouble("Main Window X", bounds.getX(),
								prev.getX());
						node.putDouble("Main Window Y", bounds.getY(),
								prev.getY());
						node.putDouble("Main Window Width", bounds.getWidth(),
								prev.getWidth());
						node.putDouble("Main Window Height", bounds.getHeight(),
								prev.getHeight());
					}
				});
	}

	/**
	 * Integer monitor count that defaults to 1.
	 */
	public static int getNumberOfMonitors(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return getGuiPreferences(mViewerRootNode).getInt("Number of Monitors",
				1);
	}

	public static void setNumberOfMonitors(
			final PreferenceNodeInterface mViewerRootNode,
			final int numberOfMonitors)
	{
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putInt("Number of Monitors", numberOfMonitors,
				getNumberOfMonitors(mViewerRootNode));
	}

	/**
	 * True only when more than one monitor has been stored. With the default of 1, a store that
	 * was never set reports false.
	 */
	public static boolean isMultiMonitor(
			final PreferenceNodeInterface preferences)
	{
		return getNumberOfMonitors(preferences) > 1;
	}

	/**
	 * Stored as a string with "NORTH" as the default. The setter does not restrict it to
	 * particular values.
	 */
	public static String getToolbarLocation(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return getGuiPreferences(mViewerRootNode).get("Toolbar Location",
				"NORTH");
	}

	public static void setToolbarLocation(
			final PreferenceNodeInterface mViewerRootNode,
			final String toolbarLocation)
	{
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.put("Toolbar Location", toolbarLocation, getToolbarLocation(mViewerRootNode));
	}

	public static boolean isShowToolbar(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return getGuiPreferences(mViewerRootNode).getBoolean("Show Toolbar", true);
	}

	/**
	 * Reads the current flag and writes its inverse. The default is true, so the first toggle on a
	 * store that was never set writes false.
	 */
	public static void toggleToolbar(final PreferenceNodeInterface mViewerRootNode)
	{
		setShowToolbar(mViewerRootNode, !isShowToolbar(mViewerRootNode));
	}

	public static void setShowToolbar(
			final PreferenceNodeInterface mViewerRootNode, final boolean b)
	{
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putBoolean("Show Toolbar", b, isShowToolbar(mViewerRootNode));
	}

	/**
	 * The getter and setShowStatusbar both use the key literal "Show Stuatsbar". The two strings
	 * must stay identical, or a stored flag will not read back.
	 */
	public static boolean isShowStatusbar(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return getGuiPreferences(mViewerRootNode).getBoolean("Show Stuatsbar", true);
	}

	public static void setShowStatusbar(
			final PreferenceNodeInterface mViewerRootNode, final boolean b)
	{
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putBoolean("Show Stuatsbar", b, isShowStatusbar(mViewerRootNode));
	}

	/**
	 * Same read-then-invert approach as toggleToolbar. The first toggle on a store that was never
	 * set writes false.
	 */
	public static void toggleStatusbar(final PreferenceNodeInterface mViewerRootNode)
	{
		setShowStatusbar(mViewerRootNode, !isShowStatusbar(mViewerRootNode));
	}

	/**
	 * Tooltips default to enabled.
	 */
	public static boolean isTooltipEnabled(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return getGuiPreferences(mViewerRootNode).getBoolean("Tooltip Enabled", true);
	}

	public static void setTooltipEnabled(
			final PreferenceNodeInterface mViewerRootNode, final boolean b)
	{
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putBoolean("Tooltip Enabled", b, isTooltipEnabled(mViewerRootNode));
	}

	/**
	 * The radial menu flag lives under the tools node, not under "/Gui", and defaults to true.
	 */
	public static boolean isRadialMenuEnabled(
			final PreferenceNodeInterface mViewerRootNode) {
		return getToolsPreferences(mViewerRootNode)
				.getBoolean("Radial Menu Enabled", true);
	}

	public static void setRadialMenuEnabled(
			final PreferenceNodeInterface mViewerRootNode, final boolean b) {
		final PreferenceNodeInterface node = getToolsPreferences(mViewerRootNode);
		node.putBoolean("Radial Menu Enabled", b, isRadialMenuEnabled(mViewerRootNode));
	}

	/**
	 * Viewport affinity defaults to false.
	 */
	public static boolean isViewportAffinityEnabled(
			final PreferenceNodeInterface mViewerRootNode) {
		return getToolsPreferences(mViewerRootNode)
				.getBoolean("Viewport Affinity Enabled", false);
	}

	public static void setViewportAffinityEnabled(
			final PreferenceNodeInterface mViewerRootNode, final boolean b) {
		final PreferenceNodeInterface node = getToolsPreferences(mViewerRootNode);
		node.putBoolean("Viewport Affinity Enabled", b,
				isViewportAffinityEnabled(mViewerRootNode));
	}

	/**
	 * Viewport locking is also off (false) by default, under the tools node.
	 */
	public static boolean isViewportLockingEnabled(PreferenceNodeInterface mViewerRootNode)
	{
		return getToolsPreferences(mViewerRootNode).getBoolean("Viewport Locking Enabled", false);
	}

	public static void setViewportLockingEnabled(PreferenceNodeInterface mViewerRootNode, boolean b)
	{
		final PreferenceNodeInterface node = getToolsPreferences(mViewerRootNode);
		node.putBoolean("Viewport Locking Enabled", b, isViewportLockingEnabled(mViewerRootNode));
	}

	/**
	 * The target viewport window flag is kept under "/Gui" and defaults to false.
	 */
	public static boolean isTargetViewportWindowEnabled(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return getGuiPreferences(mViewerRootNode).getBoolean(
				"Target Viewport Window Enabled", false);
	}

	public static void setTargetViewportWindowEnabled(
			final PreferenceNodeInterface mViewerRootNode, final boolean b)
	{
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putBoolean("Target Viewport Window Enabled", b,
				isTargetViewportWindowEnabled(mViewerRootNode));
	}

	/**
	 * Integer condition with a default of 1. The setter stores any int it receives without
	 * checking it.
	 */
	public static int getTargetViewportWindowDisplayCondition(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return getGuiPreferences(mViewerRootNode).getInt(
				"Target Viewport Window Display Condition",
				1);
	}

	public static void setTargetViewportWindowDisplayCondition(
			final PreferenceNodeInterface mViewerRootNode,
			final int targetViewportWindowDisplayCondition)
	{
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);

		node.putInt("Target Viewport Window Display Condition",
				targetViewportWindowDisplayCondition,
				getTargetViewportWindowDisplayCondition(mViewerRootNode));
	}

	/**
	 * Defaults to "Essential Tool Set", one of the three strings setPopupMenuMode accepts.
	 */
	public static String getPopupMenuMode(
			final PreferenceNodeInterface mViewerRootNode)
	{
		return getGuiPreferences(mViewerRootNode).get("Popup Menu Mode",
				"Essential Tool Set");
	}

	public static void setPopupMenuMode(
			final PreferenceNodeInterface mViewerRootNode,
			final String popupMenuMode)
	{
		// Only "Complete Tool Set", "Essential Tool Set" and "Minimum Tool Set" pass, matched
		// exactly and case-sensitively. A null mode throws NullPointerException from equals.
		// Either way the exception comes before any write.
		if (!popupMenuMode.equals("Complete Tool Set")
				&& !popupMenuMode.equals("Essential Tool Set")
				&& !popupMenuMode.equals("Minimum Tool Set"))
		{
			throw new IllegalArgumentException("Unknown Popup Menu Mode");
		}
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.put("Popup Menu Mode", popupMenuMode, getPopupMenuMode(mViewerRootNode));
	}

	/**
	 * Resolves "/Gui" below whatever node is passed in and reads "Collapsed", which defaults to
	 * true.
	 */
	public static boolean isCollapsed(
			final PreferenceNodeInterface statusbarPreferenceNode)
	{
		return getGuiPreferences(statusbarPreferenceNode).getBoolean("Collapsed",
				true);
	}

	public static void setCollapsed(
			final PreferenceNodeInterface statusbarPreferenceNode,
			final boolean collapsed)
	{
		final PreferenceNodeInterface node = getGuiPreferences(statusbarPreferenceNode);
		node.putBoolean("Collapsed", collapsed, isCollapsed(node));
	}

	/**
	 * The reformat limit is kept under "/AdvancedVisualization" and falls back to
	 * MAX_REFORMAT_SLICE_THICKNESS.
	 */
	public static float getMaximumSliceThicknessForReformat(
			final PreferenceNodeInterface mViewerRootNode) {
		return getAdvancedVisualizationPreferences(mViewerRootNode).getFloat(
				"Maximum Slice Thickness for Reformat",
				MAX_REFORMAT_SLICE_THICKNESS);
	}

	public static void setMaximumSliceThicknessForReformat(
			final PreferenceNodeInterface mViewerRootNode,
			final float maximumThickness) {
		final PreferenceNodeInterface node = getAdvancedVisualizationPreferences(mViewerRootNode);
		node.putFloat(
				"Maximum Slice Thickness for Reformat",
				maximumThickness,
				getMaximumSliceThicknessForReformat(mViewerRootNode));
	}

	/**
	 * The error message list dialog pops up by default (true).
	 */
	public static boolean isErrorMessageListDialogPopup(
			final PreferenceNodeInterface guiPreferences) {
		return getGuiPreferences(guiPreferences).getBoolean(
				"Error Message List Dialog Popup", true);
	}

	public static void setErrorMessageListDialogPopup(
			final PreferenceNodeInterface guiPreferences, final boolean b) {
		final PreferenceNodeInterface node = getGuiPreferences(guiPreferences);
		node.putBoolean("Error Message List Dialog Popup", b,
				isErrorMessageListDialogPopup(node));
	}

	/**
	 * A prompt before retrieving offline images is on by default (true).
	 */
	public static boolean isPromptBeforeRetrieveOfflineImages(
			final PreferenceNodeInterface guiPreferences) {
		return getGuiPreferences(guiPreferences).getBoolean(
				"Prompt Before Retrieve Offline Images", true);
	}

	public static void setPromptBeforeRetrieveOfflineImages(
			final PreferenceNodeInterface guiPreferences, final boolean b) {
		final PreferenceNodeInterface node = getGuiPreferences(guiPreferences);
		node.putBoolean("Prompt Before Retrieve Offline Images", b,
				isPromptBeforeRetrieveOfflineImages(node));
	}

	/**
	 * Defaults to false. The key text contains the product name, so it must be kept exactly as
	 * written.
	 */
	public static boolean isShowRetrievingOfflineDataDialogInFront(
			final PreferenceNodeInterface guiPreferences) {
		return getGuiPreferences(guiPreferences).getBoolean(
				"Show Retrieving Offline Data dialog in front of MelvaVo", false);
	}

	public static void setShowRetrievingOfflineDataDialogInFront(
			final PreferenceNodeInterface guiPreferences, final boolean b) {
		final PreferenceNodeInterface node = getGuiPreferences(guiPreferences);
		node.putBoolean("Show Retrieving Offline Data dialog in front of MelvaVo", b,
				isShowRetrievingOfflineDataDialogInFront(guiPreferences));
	}

	/**
	 * Viewport multiselection persistence defaults to false.
	 */
	public static boolean isViewportMultiselectionPersistence(
			final PreferenceNodeInterface guiPreferences) {
		return getGuiPreferences(guiPreferences).getBoolean("Viewport multiselection persistence",false);
	}

	public static void setViewportMultiselectionPersistence(
			final PreferenceNodeInterface guiPreferences, final boolean b) {
		final PreferenceNodeInterface node = getGuiPreferences(guiPreferences);
		node.putBoolean("Viewport multiselection persistence", b,
				isViewportMultiselectionPersistence(node));
	}

	/**
	 * The header info window sizes default to 0.6 for width and height, and the X and Y defaults
	 * further down are 0.5. All four are doubles under "/Gui".
	 */
	public static double getHeaderInfoWindowWidth(
			final PreferenceNodeInterface mViewerRootNode) {
		return getGuiPreferences(mViewerRootNode).getDouble(
				"Header Info Window Width", 0.6d);
	}

	public static void setHeaderInfoWindowWidth(
			final PreferenceNodeInterface mViewerRootNode,
			final double headerInfoWidth) {
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putDouble("Header Info Window Width", headerInfoWidth,
				getHeaderInfoWindowWidth(mViewerRootNode));
	}

	public static double getHeaderInfoWindowHeight(
			final PreferenceNodeInterface mViewerRootNode) {
		return getGuiPreferences(mViewerRootNode).getDouble(
				"Header Info Window Height", 0.6d);
	}

	public static void setHeaderInfoWindowHeight(
			final PreferenceNodeInterface mViewerRootNode,
			final double headerInfoHeight) {
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putDouble("Header Info Window Height", headerInfoHeight,
				getHeaderInfoWindowHeight(mViewerRootNode));
	}

	/**
	 * The X and Y setters come before their getters in the source; each still reads the old value
	 * through the matching getter before it writes.
	 */
	public static void setHeaderInfoWindowX(
			final PreferenceNodeInterface mViewerRootNode,
			final double headerInfoWindowX) {
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putDouble("Header Info Window X", headerInfoWindowX,
				getHeaderInfoWindowX(mViewerRootNode));
	}

	public static void setHeaderInfoWindowY(
			final PreferenceNodeInterface mViewerRootNode,
			final double headerInfoWindowY) {
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putDouble("Header Info Window Y", headerInfoWindowY,
				getHeaderInfoWindowY(mViewerRootNode));
	}

	public static double getHeaderInfoWindowX(
			final PreferenceNodeInterface mViewerRootNode) {
		return getGuiPreferences(mViewerRootNode).getDouble("Header Info Window X",
				0.5d);
	}

	public static double getHeaderInfoWindowY(
			final PreferenceNodeInterface mViewerRootNode) {
		return getGuiPreferences(mViewerRootNode).getDouble("Header Info Window Y",
				0.5d);
	}

	/**
	 * Writes the whole list with PreferenceNodeUtilities.setList inside one runAtomicCommit, and
	 * passes no old value. The node "/Gui/TaskManagerFrame" is the same one storeTaskManagerFrame
	 * and restoreTaskManagerFrame use for window bounds, so both sets of keys share it.
	 */
	public static void setTaskManagerFrameList(
			final PreferenceNodeInterface viewerRootNode, final List list) {
		viewerRootNode.runAtomicCommit(new Runnable() {
			@Override
            public void run() {
				final PreferenceNodeInterface node = viewerRootNode
						.preferenceNodeInterface("/Gui/TaskManagerFrame");
				PreferenceNodeUtilities.setList(node, list);
			};
		});
	}

	/**
	 * Reads the list back from "/Gui/TaskManagerFrame" with PreferenceNodeUtilities.getList. The
	 * raw List type means element types are not checked here.
	 */
	public static List getTaskManagerFrameList(
			final PreferenceNodeInterface viewerRootNode) {
		final PreferenceNodeInterface node = viewerRootNode
				.preferenceNodeInterface("/Gui/TaskManagerFrame");
		final List details = PreferenceNodeUtilities.getList(node);
		return details;
	}

	/**
	 * Overlay settings such as fonts, date and time styles, the highlight mode and colours live
	 * under "/Gui/Overlay".
	 */
	private static PreferenceNodeInterface getOverlayPreferences(
			final PreferenceNodeInterface mViewerRootNode) {
		return mViewerRootNode.preferenceNodeInterface("/Gui/Overlay");
	}

	/**
	 * Hiding the image quality indicator at full resolution defaults to false.
	 */
	public static boolean isHideImageQualityIndicatorAtFullResolution(
			final PreferenceNodeInterface mViewerRootNode) {
		return getOverlayPreferences(mViewerRootNode).getBoolean(
				"Hide Image Quality Indicator When at Full Resolution", false);
	}

	public static void setHideImageQualityIndicatorAtFullResolution(
			final PreferenceNodeInterface mViewerRootNode, final boolean b) {
		final PreferenceNodeInterface node = getOverlayPreferences(mViewerRootNode);
		node.putBoolean("Hide Image Quality Indicator When at Full Resolution", b,
				isHideImageQualityIndicatorAtFullResolution(mViewerRootNode));
	}

	/**
	 * Scale rulers are enabled by default (true).
	 */
	public static boolean isScaleRulersEnabled(
			final PreferenceNodeInterface mViewerRootNode) {
		return getOverlayPreferences(mViewerRootNode).getBoolean(
				"Scale Rulers Enabled", true);
	}

	public static void setScaleRulersEnabled(
			final PreferenceNodeInterface mViewerRootNode, final boolean b) {
		final PreferenceNodeInterface node = getOverlayPreferences(mViewerRootNode);
		node.putBoolean("Scale Rulers Enabled", b, isScaleRulersEnabled(mViewerRootNode));
	}

	/**
	 * The font size is an integer with a default of 3, returned as stored with no conversion.
	 */
	public static int getFontSize(
			final PreferenceNodeInterface mViewerRootNode) {
		return getOverlayPreferences(mViewerRootNode).getInt("Font Size",
				3);
	}

	public static void setFontSize(
			final PreferenceNodeInterface mViewerRootNode, final int fontSize) {
		final PreferenceNodeInterface node = getOverlayPreferences(mViewerRootNode);
		node.putInt("Font Size", fontSize, getFontSize(mViewerRootNode));
	}

	/**
	 * Maps the stored name to a java.awt.Font constant: "Bold" gives Font.BOLD and "Italic" gives
	 * Font.ITALIC. Anything else gives Font.PLAIN, including "Plain", text in a different case, or
	 * an unknown name. No combined bold-italic value is ever returned.
	 */
	public static int getFontStyle(
			final PreferenceNodeInterface mViewerRootNode) {
		final String fontStyle = getOverlayPreferences(mViewerRootNode).get(
				"Font Style", "Plain");
		if (fontStyle.equals("Bold")) {
			return Font.BOLD;
		} else if (fontStyle.equals("Italic")) {
			return Font.ITALIC;
		} else {
			return Font.PLAIN;
		}
	}

	/**
	 * Returns the raw stored string. setFontStyle needs the old value in the same string form it
	 * writes, and getFontStyle returns an int, which would not match.
	 */
	private static String getFontStyleName(
			final PreferenceNodeInterface mViewerRootNode) {
		return getOverlayPreferences(mViewerRootNode).get("Font Style", "Plain");
	}

	/**
	 * The style is not validated. A string other than "Bold" or "Italic" is stored as given and
	 * later reads as Font.PLAIN.
	 */
	public static void setFontStyle(
			final PreferenceNodeInterface mViewerRootNode, final String fontStyle) {
		final PreferenceNodeInterface node = getOverlayPreferences(mViewerRootNode);
		node.put("Font Style", fontStyle, getFontStyleName(mViewerRootNode));
	}

	/**
	 * Integer style with a default of 2, returned as stored.
	 */
	public static int getDateFormatStyle(
			final PreferenceNodeInterface mViewerRootNode) {
		return getOverlayPreferences(mViewerRootNode).getInt(
				"Date Format Style", 2);
	}

	public static void setDateFormatStyle(
			final PreferenceNodeInterface mViewerRootNode, final int dateStyle) {
		final PreferenceNodeInterface node = getOverlayPreferences(mViewerRootNode);
		node.putInt("Date Format Style", dateStyle,
				getDateFormatStyle(mViewerRootNode));
	}

	/**
	 * Stored as the enum ordinal, with the ordinal of TimeFormat.LOCALE_MEDIUM as the default.
	 * Reordering or inserting TimeFormat constants changes which format an already stored int
	 * selects.
	 */
	public static int getTimeFormatStyle(
			final PreferenceNodeInterface mViewerRootNode) {
		return getOverlayPreferences(mViewerRootNode).getInt(
				"Time Format Style",
				TimeFormat.LOCALE_MEDIUM.ordinal());
	}

	public static void setTimeFormatStyle(
			final PreferenceNodeInterface mViewerRootNode,
			final int timeFormatStyle) {
		final PreferenceNodeInterface node = getOverlayPreferences(mViewerRootNode);
		node.putInt("Time Format Style", timeFormatStyle,
				getTimeFormatStyle(mViewerRootNode));
	}

	/**
	 * Defaults to "Date and Patient Overlays", one of the two values setHighlightMode accepts.
	 */
	public static String getHighlightMode(
			final PreferenceNodeInterface mViewerRootNode) {
		return getOverlayPreferences(mViewerRootNode).get("Highlight Mode",
				"Date and Patient Overlays");
	}

	public static void setHighlightMode(
			final PreferenceNodeInterface mViewerRootNode,
			final String highlightMode) {
		// Only the exact strings "Date and Patient Overlays" and "All Overlays" pass. A null
		// argument throws NullPointerException. Both exceptions come before the write.
		if (!highlightMode.equals("Date and Patient Overlays")
				&& !highlightMode.equals("All Overlays")) {
			throw new IllegalArgumentException("Unknown Overlay Highlight Mode.");
		}
		final PreferenceNodeInterface node = getOverlayPreferences(mViewerRootNode);
		node.put("Highlight Mode", highlightMode, getHighlightMode(mViewerRootNode));
	}

	/**
	 * Stored as an UpdateViewedStatusStrategy constant name, with ALL as the default. The setter
	 * accepts any string, so callers must pass a valid name.
	 */
	public static String getUpdateViewedStatusStrategy(
			final PreferenceNodeInterface mViewerRootNode) {
		return getOverlayPreferences(mViewerRootNode).get(
				"Update Viewed Status Strategy",
				UpdateViewedStatusStrategy.ALL.name());
	}

	public static void setUpdateViewedStatusStrategy(
			final PreferenceNodeInterface mViewerRootNode,
			final String updateViewedStatusStrategy) {
		final PreferenceNodeInterface node = getOverlayPreferences(mViewerRootNode);
		node.put("Update Viewed Status Strategy", updateViewedStatusStrategy,
				getUpdateViewedStatusStrategy(mViewerRootNode));
	}

	/**
	 * The colour sits in its own child node as three separate int keys, "Red", "Green" and "Blue",
	 * with defaults of 0, 156 and 204. Alpha is not stored, so the returned colour is opaque.
	 */
	public static Color getTextOverlayColour(
			final PreferenceNodeInterface mViewerRootNode) {
		final PreferenceNodeInterface colorNode = mViewerRootNode
				.preferenceNodeInterface("/Gui/Overlay/TextOverlayColour");
		final Color colour = new Color(colorNode.getInt("Red", 0),
				colorNode.getInt("Green", 156), colorNode.getInt("Blue", 204));
		return colour;
	}

	public static void setTextOverlayColour(
			final PreferenceNodeInterface mViewerRootNode, final Color colour) {
		// Returns without writing when the new colour equals the current one; Color.equals
		// compares the packed ARGB value. A null colour throws NullPointerException here.
		if (colour.equals(getTextOverlayColour(mViewerRootNode))) {
			return;
		}
		// The path must match the one in getTextOverlayColour exactly. saveColor writes the
		// channels into this child node, not into the root.
		final PreferenceNodeInterface colorNode = mViewerRootNode
				.preferenceNodeInterface("/Gui/Overlay/TextOverlayColour");
		saveColor(colorNode, colour);
	}

	/**
	 * Uses the child node path "ImageOrentationTextColour", spelled exactly the same in the
	 * setter, with defaults of 183, 126 and 16.
	 */
	public static Color getImageOrientationTextColour(
			final PreferenceNodeInterface mViewerRootNode) {
		final PreferenceNodeInterface colorNode = mViewerRootNode
				.preferenceNodeInterface("/Gui/Overlay/ImageOrentationTextColour");
		final Color colour = new Color(colorNode.getInt("Red", 183), colorNode
				.getInt("Green", 126), colorNode.getInt("Blue", 16));
		return colour;
	}

	public static void setImageOrientationTextColour(
			final PreferenceNodeInterface mViewerRootNode, final Color colour) {
		// The colour is compared with the current one first, so saving an unchanged colour writes
		// nothing.
		if (colour.equals(getImageOrientationTextColour(mViewerRootNode))) {
			return;
		}
		final PreferenceNodeInterface colorNode = mViewerRootNode
				.preferenceNodeInterface("/Gui/Overlay/ImageOrentationTextColour");
		saveColor(colorNode, colour);
	}

	/**
	 * The node passed in is the colour child node, whatever the parameter is called. The three
	 * channels are written inside one runAtomicCommit. Each put gets -1 as its third argument
	 * instead of a value read from the store, and the colour's alpha is dropped.
	 */
	private static void saveColor(
			final PreferenceNodeInterface mViewerRootNode, final Color colour) {
		mViewerRootNode.runAtomicCommit(new Runnable() {
					@Override
                    public void run() {
						mViewerRootNode.putInt("Red", colour.getRed(), -1); //$NON-NLS-1$
						mViewerRootNode.putInt("Green", colour.getGreen(), -1); //$NON-NLS-1$
						mViewerRootNode.putInt("Blue", colour.getBlue(), -1); //$NON-NLS-1$
					}
				});
	}

	/**
	 * "/Imaging" holds the image update setting below.
	 */
	private static PreferenceNodeInterface getImagingPreferences(
			final PreferenceNodeInterface mViewerRootNode) {
		return mViewerRootNode.preferenceNodeInterface("/Imaging");
	}

	/**
	 * Integer distance with a default of 20.
	 */
	public static int getMaxImageUpdateDistance(
			final PreferenceNodeInterface mViewerRootNode) {
		return getImagingPreferences(mViewerRootNode).getInt(
				"Max Image Update Distance", 20);
	}

	public static void setMaxImageUpdateDistance(
			final PreferenceNodeInterface mViewerRootNode,
			final int maxImageUpdateDistance) {
		final PreferenceNodeInterface node = getImagingPreferences(mViewerRootNode);
		node.putInt("Max Image Update Distance", maxImageUpdateDistance,
				getMaxImageUpdateDistance(mViewerRootNode));
	}

	/**
	 * Saves the window's bounds into "/Gui/TaskManagerFrame" through
	 * UserPreferenceUtilities.saveWindowBounds. This is the same node that holds the task manager
	 * frame list.
	 */
	public static void storeTaskManagerFrame(
			final PreferenceNodeInterface rootNode,
			final QueueManagerWindow taskManagerFrame) {
		final PreferenceNodeInterface node = rootNode
				.preferenceNodeInterface("/Gui/TaskManagerFrame");
		UserPreferenceUtilities.saveWindowBounds(taskManagerFrame, node);
	}

	/**
	 * The parameter order is the reverse of storeTaskManagerFrame: the window comes first and the
	 * root node second. Bounds are read from "/Gui/TaskManagerFrame".
	 */
	public static void restoreTaskManagerFrame(
			final QueueManagerWindow taskManagerFrame,
			final PreferenceNodeInterface rootNode) {
		final PreferenceNodeInterface node = rootNode
				.preferenceNodeInterface("/Gui/TaskManagerFrame");
		UserPreferenceUtilities.restoreWindowBounds(taskManagerFrame, node);
	}

	/**
	 * Look-and-feel font and theme keys live under "/LookAndFeel".
	 */
	private static PreferenceNodeInterface getLookAndFeelPreferences(
			final PreferenceNodeInterface mViewerRootNode) {
		return mViewerRootNode.preferenceNodeInterface("/LookAndFeel");
	}

	/**
	 * Only the font size is stored. The method scans SyrobexTheme.SUPPORTED_THEME_FONTS and
	 * returns the first font whose size matches. With no stored value, the size of FONT12 is
	 * looked up. A stored size that no supported font has falls through to FONT12.
	 */
	public static FontUIResource getLookAndFeelFont(
			final PreferenceNodeInterface mViewerRootNode) {
		int size = getLookAndFeelPreferences(mViewerRootNode).getInt(
				"LF Font Size", SyrobexTheme.FONT12.getSize());

		for (FontUIResource font : SyrobexTheme.SUPPORTED_THEME_FONTS) {
			if (font.getSize() == size) {
				return font;
			}
		}

		return SyrobexTheme.FONT12;
	}

	/**
	 * Only font.getSize() is written; family and style are not kept. The old value passed is the
	 * size of the resolved font, which can differ from the raw stored int when that had no match.
	 */
	public static void setLookAndFeelFont(
			final PreferenceNodeInterface mViewerRootNode, FontUIResource font) {
		final PreferenceNodeInterface node = getLookAndFeelPreferences(mViewerRootNode);
		node.putInt("LF Font Size", font.getSize(),
				getLookAndFeelFont(mViewerRootNode).getSize());
	}

	/**
	 * The theme is stored by its mName string and turned back with MetalThemeFactoryTheme.toTheme.
	 * DARK's name is the default when nothing is stored.
	 */
	public static MetalThemeFactoryTheme getLookAndFeelTheme(
			final PreferenceNodeInterface mViewerRootNode) {
		return MetalThemeFactoryTheme.toTheme(getLookAndFeelPreferences(mViewerRootNode).get(
				"LF Theme", MetalThemeFactoryTheme.DARK.mName));
	}

	/**
	 * Writes t.mName, with the resolved current theme's name as the old value. A null theme throws
	 * NullPointerException.
	 */
	public static void setLookAndFeelTheme(
			final PreferenceNodeInterface mViewerRootNode, MetalThemeFactoryTheme t) {
		final PreferenceNodeInterface node = getLookAndFeelPreferences(mViewerRootNode);
		node.put("LF Theme", t.mName,
				getLookAndFeelTheme(mViewerRootNode).mName);
	}

	/**
	 * Unlike the private helpers, this one is public and hands the "/Sequence Protocols" node
	 * itself to callers, who read and write it directly.
	 */
	public static PreferenceNodeInterface getSequenceProtocolsPreferences(
			final PreferenceNodeInterface mViewerRootNode) {
		return mViewerRootNode
				.preferenceNodeInterface("/Sequence Protocols");
	}

	/**
	 * "/Mammography" holds the anatomical orientation.
	 */
	private static PreferenceNodeInterface getMammographyPreferences(
			final PreferenceNodeInterface mViewerRootNode) {
		return mViewerRootNode.preferenceNodeInterface("/Mammography");
	}

	/**
	 * Stores the enum constant's name(). A null orientation throws NullPointerException before the
	 * put.
	 */
	public static void setAnatomicalOrientation(
			final PreferenceNodeInterface mViewerRootNode,
			final AnatomicalOrientation anatomicalOrientation) {
		final PreferenceNodeInterface node = getMammographyPreferences(mViewerRootNode);
		node.put("Anatomical Orientation", anatomicalOrientation.name(),
				getAnatomicalOrientation(mViewerRootNode).name());
	}

	/**
	 * Whenever AnatomicalOrientation.lookup returns null for the stored text, including the null
	 * default, VENTRAL is returned instead.
	 */
	public static AnatomicalOrientation getAnatomicalOrientation(
			final PreferenceNodeInterface mViewerRootNode) {
		final AnatomicalOrientation ret = AnatomicalOrientation
				.lookup(getMammographyPreferences(mViewerRootNode).get("Anatomical Orientation", null));
		return (ret != null) ? ret : AnatomicalOrientation.VENTRAL;
	}

	/** Protocol Window Preferences */
	public static double getProtocolWindowX(
			final PreferenceNodeInterface mViewerRootNode) {
		// Protocol window X and Y default to ZERO (0.0). Width and height have screen-derived
		// defaults.
		return getGuiPreferences(mViewerRootNode).getDouble("Protocol Window X", ZERO);
	}

	public static void setProtocolWindowX(
			final PreferenceNodeInterface mViewerRootNode, final double x) {
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putDouble("Protocol Window X", x, getProtocolWindowX(mViewerRootNode));
	}

	public static double getProtocolWindowY(
			final PreferenceNodeInterface mViewerRootNode) {
		return getGuiPreferences(mViewerRootNode).getDouble("Protocol Window Y", ZERO);
	}

	public static void setProtocolWindowY(
			final PreferenceNodeInterface mViewerRootNode, final double y) {
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putDouble("Protocol Window Y", y, getProtocolWindowY(mViewerRootNode));
	}

	public static double getProtocolWindowWidth(
			final PreferenceNodeInterface mViewerRootNode) {
		// The default width comes from the screen width. Example: a 1920-pixel-wide screen gives
		// 1600 / 1920 ≈ 0.833, and a 1280-pixel screen is capped at 1.0.
		return getGuiPreferences(mViewerRootNode).getDouble("Protocol Window Width",
				defaultProtocolWindowSize(GuiUtilities.getScreenSize().width));
	}

	public static void setProtocolWindowWidth(
			final PreferenceNodeInterface mViewerRootNode, final double val) {
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putDouble("Protocol Window Width", val, getProtocolWindowWidth(mViewerRootNode));
	}

	public static double getProtocolWindowHeight(
			final PreferenceNodeInterface mViewerRootNode) {
		// The default height is computed the same way from the screen height. Example: 1080 pixels
		// gives 1600 / 1080 ≈ 1.48, which is capped to 1.0, and 2160 pixels gives about 0.741.
		return getGuiPreferences(mViewerRootNode).getDouble("Protocol Window Height",
				defaultProtocolWindowSize(GuiUtilities.getScreenSize().height));
	}

	// Fraction of the screen covered by 1600 pixels, capped at the whole screen.
	private static double defaultProtocolWindowSize(final int pixels) {
		// The pixels <= 0 branch keeps 1600 from being divided by zero or a negative size, and
		// treats that case as the whole screen. Example: 3200 pixels gives 0.5.
		return pixels <= 0 ? 1.0 : Math.min(1600.0 / pixels, 1.0);
	}

	public static void setProtocolWindowHeight(
			final PreferenceNodeInterface mViewerRootNode, final double val) {
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putDouble("Protocol Window Height", val, getProtocolWindowHeight(mViewerRootNode));
	}

	/**
	 * The protocol window is not maximized by default (false).
	 */
	public static boolean isProtocolWindowMaximized(
			final PreferenceNodeInterface mViewerRootNode) {
		return getGuiPreferences(mViewerRootNode).getBoolean(
				"Protocol Window Maximized", false);
	}

	public static void setProtocolWindowMaximized(
			final PreferenceNodeInterface mViewerRootNode, final boolean b) {
		final PreferenceNodeInterface node = getGuiPreferences(mViewerRootNode);
		node.putBoolean("Protocol Window Maximized", b,
				isProtocolWindowMaximized(mViewerRootNode));
	}

	/**
	 * Smart tooltip flags share this one node, and each is keyed by a caller-supplied string.
	 */
	private static PreferenceNodeInterface getSmartTooltipsPreferences(
			final PreferenceNodeInterface rootPreferences) {
		return rootPreferences.preferenceNodeInterface("/Smart Tooltips");
	}

	/**
	 * Stores the flag of the smart tooltip with the given key.
	 */
	public static void setSmartTooltip(
			final PreferenceNodeInterface rootPreferences, final String key,
			final boolean show) {
		final PreferenceNodeInterface node = getSmartTooltipsPreferences(rootPreferences);
		// Any string works as a key. Two callers that use the same key read and write the same
		// flag.
		node.putBoolean(key, show, isSmartTooltip(rootPreferences, key));
	}

	/**
	 * Returns the stored flag of the smart tooltip with the given key,
	 * <code>false</code> if none was stored.
	 */
	public static boolean isSmartTooltip(
			final PreferenceNodeInterface rootPreferences, final String key) {
		final PreferenceNodeInterface node = getSmartTooltipsPreferences(rootPreferences);
		return node.getBoolean(key, false);
	}

	/**
	 * "/Print" holds the print options.
	 */
	private static PreferenceNodeInterface getPrintPreferences(
			final PreferenceNodeInterface mViewerRootNode) {
		return mViewerRootNode.preferenceNodeInterface("/Print");
	}

	/**
	 * The header is included in prints by default (true).
	 */
	public static boolean isIncludeHeader(
			final PreferenceNodeInterface mViewerRootNode) {
		return getPrintPreferences(mViewerRootNode).getBoolean(
				"Include Header", true);
	}

	public static void setIncludeHeader(
			final PreferenceNodeInterface mViewerRootNode, final boolean b) {
		final PreferenceNodeInterface node = getPrintPreferences(mViewerRootNode);
		node.putBoolean("Include Header", b,
				isIncludeHeader(mViewerRootNode));
	}

	/**
	 * The series monitor layout policy is stored under "/Keyboard".
	 */
	private static PreferenceNodeInterface getKeyboardPreferences(
			final PreferenceNodeInterface mViewerRootNode) {
		return mViewerRootNode.preferenceNodeInterface("/Keyboard");
	}

	public static SeriesMonitorLayoutPolicy getSeriesMonitorLayoutPolicy(
			final PreferenceNodeInterface mViewerRootNode) {
		// Stored by enum constant name. SeriesMonitorLayoutPolicy.safeValueOf turns it back into a
		// policy, and the name of defaultSeriesMonitorLayoutPolicy is the default.
		return SeriesMonitorLayoutPolicy
				.safeValueOf(getKeyboardPreferences(mViewerRootNode).get(
						"Series Monitor Layout Policy", defaultSeriesMonitorLayoutPolicy.name()));
	}

	/**
	 * Stores policy.name(). The old value is the name of the resolved current policy, which may
	 * differ from raw stored text that safeValueOf did not recognize. A null policy throws
	 * NullPointerException.
	 */
	public static void setSeriesMonitorLayoutPolicy(
			final PreferenceNodeInterface mViewerRootNode,
			final SeriesMonitorLayoutPolicy policy) {
		final PreferenceNodeInterface node = getKeyboardPreferences(mViewerRootNode);
		node.put("Series Monitor Layout Policy", policy.name(),
				getSeriesMonitorLayoutPolicy(mViewerRootNode).name());
	}

	/**
	 * "/KeyImagesLayout" holds the key-image tiling flag.
	 */
	private static PreferenceNodeInterface getKeyImagesLayoutPreferences(
			final PreferenceNodeInterface rootNode) {
		return rootNode
				.preferenceNodeInterface("/KeyImagesLayout");
	}

	/**
	 * The key is just "Tile", and it defaults to false.
	 */
	public static boolean isKeyImagesTile(
			final PreferenceNodeInterface rootNode) {
		final PreferenceNodeInterface node = getKeyImagesLayoutPreferences(rootNode);
		return node.getBoolean("Tile", false);
	}

	public static void setKeyImagesTile(
			final PreferenceNodeInterface rootNode, final boolean tile) {
		final PreferenceNodeInterface node = getKeyImagesLayoutPreferences(rootNode);
		node.putBoolean("Tile", tile, isKeyImagesTile(rootNode));
	}

	/**
	 * Order linking for image navigation is kept under "/Gui" and defaults to true.
	 */
	public static boolean isUseOrderLinkingForImageNavigation(
			final PreferenceNodeInterface rootNode) {
		final PreferenceNodeInterface node = getGuiPreferences(rootNode);
		return node
				.getBoolean(
						"Use Order Linking For Image Navigation",
						true);
	}

	public static void setUseOrderLinkingForImageNavigation(
			final PreferenceNodeInterface rootNode, final boolean useOrderLinking) {
		final PreferenceNodeInterface node = getGuiPreferences(rootNode);
		node.putBoolean("Use Order Linking For Image Navigation",
				useOrderLinking, isUseOrderLinkingForImageNavigation(rootNode));
	}

	/**
	 * Ordering datasets chronologically defaults to false.
	 */
	public static boolean isUseOrderDatasetsChronologically(
			final PreferenceNodeInterface rootNode) {
		final PreferenceNodeInterface node = getGuiPreferences(rootNode);
		return node.getBoolean("Use Order Datasets Chronologically",
				false);
	}

	public static void setUseOrderDatasetsChronologically(
			final PreferenceNodeInterface rootNode,
			final boolean chronological) {
		final PreferenceNodeInterface node = getGuiPreferences(rootNode);
		node.putBoolean("Use Order Datasets Chronologically", chronological,
				isUseOrderDatasetsChronologically(rootNode));
	}

	/**
	 * A public alias for getGuiPreferences that returns the "/Gui" node below the given root.
	 * setMainWindowBounds uses it inside its atomic commit.
	 */
	public static PreferenceNodeInterface getGuiNode(
			final PreferenceNodeInterface mViewerRoot) {
		return getGuiPreferences(mViewerRoot);
	}
}
