/*
 * Persists layout protocols and window level presets in preference nodes and rebuilds them from
 * there. Named protocols are stored as gzip-compressed UTF-8 XML byte arrays under their title,
 * with the schema version kept in side keys, and their display order as one '|'-joined string
 * under the order key; mergeProtocolOrder reconciles a local and a remote order. The default
 * protocol is kept as individual preference values instead: saveDefaultLayoutProtocol writes them
 * from its first series view and createDefaultProtocol reads them back with fixed fallbacks.
 * Presets live in numbered slots 0 to 9 as escaped '|'-separated strings.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;

import DataStructures.CollectionUtilities;

import StringUtilities.StringCheck;
import StringUtilities.StringEscape;
import StringUtilities.StringJoin;
import StringUtilities.StringSplit;

import XmlSchema.MatchExpression.NamedMatch;
import XmlSchema.ViewerLayoutProtocol.ColourMapMode;
import XmlSchema.ViewerLayoutProtocol.DragInterpolation;
import XmlSchema.ViewerLayoutProtocol.InitialCursorLocation;
import XmlSchema.ViewerLayoutProtocol.ReferenceLineMode;
import XmlSchema.ViewerLayoutProtocol.WindowLevelSetting;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.transform.stream.StreamSource;

import org.apache.commons.collections.Transformer;

public class LayoutProtocolStore
{
    /**
     * Written under the "Version" key by saveDefaultLayoutProtocol; named protocols record their
     * own major and minor schema versions instead.
     */
    public static final int SCHEMA_VERSION = 3;
    public static final String DEFAULT_PROTOCOL_NAME = "Default Protocol";
    /**
     * Appended to a protocol's title to form the preference keys holding its schema versions; a
     * missing major key reads as 1 on load.
     */
    public static final String SCHEMA_VERSION_MINOR_SUFFIX = ":SchemaVersionMinor";
    public static final String SCHEMA_VERSION_MAJOR_SUFFIX = ":SchemaVersionMajor";
    private static final String CHARSET_NAME = "UTF-8";
    public static final int DEFAULT_VIEW_ROWS = 1;
    public static final int DEFAULT_VIEW_COLUMNS = 1;
    public static final int DEFAULT_IMAGE_VIEW_ROWS = 1;
    public static final int DEFAULT_IMAGE_VIEW_COLUMNS = 1;
    public static final boolean DEFAULT_SHOW_REPORT = false;
    public static final boolean DEFAULT_SHOW_OVERLAY = true;
    public static final boolean DEFAULT_SHOW_ORIENTATION = true;
    public static final boolean DEFAULT_SHOW_3D_CURSOR = false;
    public static final boolean DEFAULT_REFERENCE_LINES_VISIBLE = true;
    public static final boolean DEFAULT_COMPACT_IMAGE_VIEW_LAYOUT = false;
    /**
     * These enum-style defaults are assigned in the static block at the end of the class; the
     * default protocol methods use their names as fallback preference values.
     */
    public static final ReferenceLineMode DEFAULT_REFERENCE_LINE_MODE;
    public static final ColourMapMode DEFAULT_COLOUR_MAP_MODE;
    public static final InitialCursorLocation DEFAULT_INITIAL_CURSOR_LOCATION;
    public static final DragInterpolation DEFAULT_DRAG_INTERPOLATION;
    public static final WindowLevelSetting DEFAULT_WINDOW_LEVEL;
    public static final WindowLevelSetting DEFAULT_FALLBACK_WINDOW_LEVEL;
    public static final double DEFAULT_SCALE = 1.0;
    public static final boolean DEFAULT_USE_PREFERENCE_CACHE = true;
    public static final boolean DEFAULT_SHOW_STUDY_INFO = false;
    public static final boolean DEFAULT_SHOW_PATIENT_INFO = false;
    /**
     * SEPARATOR and ESCAPE_CHAR hold the same characters that serializePreset and parsePreset pass
     * as literals.
     */
    private static final char SEPARATOR = '|';
    private static final char ESCAPE_CHAR = '\\';
    /**
     * Equals the fixed slot count that loadPresets and presetsChanged iterate over, slots 0 to 9.
     */
    public static final int MAX_WINDOW_LEVEL_PRESETS = 10;
    /**
     * Maps a LayoutProtocol to its title; protocolOrderString uses it to turn protocols into the
     * names kept in the order string.
     */
    public static final Transformer TO_NAME_TRANSFORMER;
    
    /**
     * UNKNOWN yields the empty string rather than a label of its own.
     */
    public static String getModalityLabel(final NameFormatter modalityType) {
        if (modalityType == NameFormatter.UNKNOWN) {
            return "";
        }
        return modalityType.getLabel();
    }
    
    /**
     * For UNKNOWN the match always succeeds under the name "Any Study"; otherwise it tests the
     * StudyModality attribute for equality with the modality label and is named after the
     * modality.
     */
    public static NamedMatch studyModalityMatch(final NameFormatter modalityType) {
        if (modalityType == NameFormatter.UNKNOWN) {
            return LayoutProtocolBuilder.createTrueMatch("Any Study");
        }
        return LayoutProtocolBuilder.createMatch("Study Modality " + modalityType.getName(), "StudyModality", Operator.EQUALS, modalityType.getLabel());
    }
    
    /**
     * Same pattern as studyModalityMatch, with "Any Series" as the name of the always-true match
     * for UNKNOWN.
     */
    public static NamedMatch seriesModalityMatch(final NameFormatter modalityType) {
        if (modalityType == NameFormatter.UNKNOWN) {
            return LayoutProtocolBuilder.createTrueMatch("Any Series");
        }
        return LayoutProtocolBuilder.createMatch("Series Modality " + modalityType.getName(), "StudyModality", Operator.EQUALS, modalityType.getLabel());
    }
    
    /**
     * Points every item at the named series match and its first series view, limits it to the
     * first study and marks it optional; every element must be a ViewerItem or the cast fails.
     */
    public static void configureItems(final List items, final String seriesMatchName) {
        for (final ViewerItem item : (List<ViewerItem>) items) {
            item.setSeriesMatchName(seriesMatchName);
            item.setSeriesViewDescriptionIndex(0);
            item.setSecondStudy(false);
            item.setOptional(true);
        }
    }
    
    /**
     * The slot key is the decimal index, and the string currently stored there, or "" when there
     * is none, is passed as the third argument to put.
     */
    public static void savePreset(final PreferenceNodeInterface preference, final WindowLevelPreset preset, final int index) {
        preference.put(presetKey(index), serializePreset(preset), readPresetString(preference, index));
    }
    
    /**
     * Returns null for an empty slot or an unparsable entry, since parsePreset maps both to null.
     */
    public static WindowLevelPreset loadPreset(final PreferenceNodeInterface preference, final int index) {
        return parsePreset(readPresetString(preference, index));
    }
    
    private static String readPresetString(final PreferenceNodeInterface preference, final int index) {
        return preference.get(presetKey(index), "");
    }
    
    public static String presetKey(final int index) {
        return String.valueOf(index);
    }
    
    /**
     * Joins order, label, width and centre with '|' as separator and backslash as escape
     * character; e.g. order 2, label Lung, width 1500.0, centre -600.0 gives
     * "2|Lung|1500.0|-600.0".
     */
    public static String serializePreset(final WindowLevelPreset preset) {
        return StringEscape.createEscapedSeparatedString(new String[] { String.valueOf(preset.getOrder()), preset.getLabel(), String.valueOf(preset.getWidth()), String.valueOf(preset.getCentre()) }, '|', '\\');
    }
    
    /**
     * Reverses serializePreset: the first four parts become order, label, width and centre, and
     * any further parts are ignored.
     */
    public static WindowLevelPreset parsePreset(final String presetStr) {
        // Empty input stands for an unused slot.
        if (StringCheck.isStringEmpty(presetStr)) {
            return null;
        }
        final String[] parts = StringEscape.splitAndUnescapeString(presetStr, '|', '\\');
        WindowLevelPreset preset = null;
        // A non-numeric order, width or centre, or fewer than four parts, is logged and yields
        // null rather than throwing.
        try {
            preset = new WindowLevelPreset(Integer.parseInt(parts[0]), parts[1], Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
        }
        catch (NumberFormatException e) {
            Log.warning("Error parsing window level preset values ( bad value ): " + presetStr);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            Log.warning("Error parsing window level preset values ( missing value ): " + presetStr);
        }
        return preset;
    }
    
    /**
     * Collects presets in slot order and skips empty or unparsable slots, so with sparse slots a
     * list index need not equal its slot index.
     */
    public static List loadPresets(final PreferenceNodeInterface preference) {
        final List presets = new ArrayList();
        for (int i = 0; i < 10; ++i) {
            final WindowLevelPreset preset = loadPreset(preference, i);
            if (preset != null) {
                presets.add(preset);
            }
        }
        return presets;
    }
    
    /**
     * Compares slot i with list element i and treats positions past the list end as null; e.g.
     * with a two-element list, any preset stored in slots 2 to 9 counts as a change, as does an
     * empty slot 0 followed by a filled slot 1. Returns at the first mismatch.
     */
    public static boolean presetsChanged(final PreferenceNodeInterface preference, final List presets) {
        for (int i = 0; i < 10; ++i) {
            final WindowLevelPreset otherPreset = (i < presets.size()) ? (WindowLevelPreset) presets.get(i) : null;
            final WindowLevelPreset thisPreset = loadPreset(preference, i);
            if (!((thisPreset == null) ? (otherPreset == null) : thisPreset.equals(otherPreset))) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Builds the default protocol with one series match and one series view from individual
     * preference values; the presets are added before the window level is resolved because that
     * lookup may need them.
     */
    public static LayoutProtocol createDefaultProtocol(final PreferenceNodeInterface preference, final NameFormatter defaultModality, final List presets) {
        final LayoutProtocol layoutProtocol = new LayoutProtocol("Default Protocol");
        final SeriesViewDescription defaultView = new SeriesViewDescription(layoutProtocol);
        layoutProtocol.setStudyMatch(studyModalityMatch(defaultModality));
        final NamedMatch defaultMatch = seriesModalityMatch(defaultModality);
        layoutProtocol.addSeriesMatch(defaultMatch);
        layoutProtocol.setShowReport(preference.getBoolean("Show Report", false));
        layoutProtocol.setGridSize(new GridSize(preference.getInt("Series View Rows", 1), preference.getInt("Series View Columns", 1)));
        defaultView.setGridSize(new GridSize(preference.getInt("Image View Rows", 1), preference.getInt("Image View Columns", 1)));
        defaultView.setShowOverlay(preference.getBoolean("Show Overlay", true));
        defaultView.setShowOrientation(preference.getBoolean("Show Orientation", true));
        defaultView.setShow3DCursor(preference.getBoolean("Show 3D Cursor", false));
        defaultView.setReferenceLinesEnabled(preference.getBoolean("Reference Lines Enabled", false));
        defaultView.setReferenceLineMode(ReferenceLineMode.getInstance(preference.get("Reference Line Mode", LayoutProtocolStore.DEFAULT_REFERENCE_LINE_MODE.getName())));
        defaultView.setColourMapMode(ColourMapMode.getInstance(preference.get("Color Map Mode", LayoutProtocolStore.DEFAULT_COLOUR_MAP_MODE.getName())));
        defaultView.setInitialCursorLocation(InitialCursorLocation.getInstance(preference.get("Initial Cursor Location", LayoutProtocolStore.DEFAULT_INITIAL_CURSOR_LOCATION.getName())));
        defaultView.setDragInterpolation(DragInterpolation.getInstance(preference.get("Drag Interpolation", LayoutProtocolStore.DEFAULT_DRAG_INTERPOLATION.getName())));
        defaultView.setCompactLayout(preference.getBoolean("Compact Image View Layout", false));
        defaultView.setFallbackWindowLevelSetting(WindowLevelSetting.getInstance(preference.get("Fallback Window Level", LayoutProtocolStore.DEFAULT_FALLBACK_WINDOW_LEVEL.getName())));
        layoutProtocol.addWindowLevelPresets(presets);
        layoutProtocol.addSeriesView(defaultView);
        // windowLevelString stores either a setting name or a preset label under this key, so a
        // key that is not a setting name is looked up as a preset label.
        final String windowLevelKey = preference.get("Window Level", LayoutProtocolStore.DEFAULT_WINDOW_LEVEL.getName());
        final WindowLevelSetting windowLevelSetting = WindowLevelSetting.getInstance(windowLevelKey);
        if (windowLevelSetting != null) {
            defaultView.setWindowLevelSetting(windowLevelSetting);
        }
        else {
            defaultView.setWindowLevel(layoutProtocol.getWindowLevelPreset(windowLevelKey));
        }
        // Binds every grid entry of the protocol to the default series match by name.
        configureItems(layoutProtocol.getGridEntries(), defaultMatch.getName());
        return layoutProtocol;
    }
    
    /**
     * Writes the protocol's grid size and report flag and the settings of series view 0 only,
     * passing each key's currently stored value as the third argument; the callback runs only
     * after every value has been written.
     */
    public static void saveDefaultLayoutProtocol(final PreferenceNodeInterface preference, final LayoutProtocol defaultLayoutProtocol, final LayoutProtocolCallback layoutProtocolCallback) {
        if (defaultLayoutProtocol == null) {
            throw new NullPointerException("LayoutProtocol defaultLayoutProtocol cannot be null!");
        }
        if (defaultLayoutProtocol.getSeriesViewCount() == 0) {
            throw new IllegalArgumentException("LayoutProtocol shall have at least one SeriesViewDescription.");
        }
        final SeriesViewDescription defaultView = defaultLayoutProtocol.getSeriesView(0);
        preference.putInt("Version", 3, preference.getInt("Version", -1));
        final GridSize seriesViewGridSize = defaultLayoutProtocol.getGrid().getSize();
        preference.putInt("Series View Rows", seriesViewGridSize.getRows(), preference.getInt("Series View Rows", 1));
        preference.putInt("Series View Columns", seriesViewGridSize.getColumns(), preference.getInt("Series View Columns", 1));
        preference.putInt("Image View Rows", defaultView.getRows(), preference.getInt("Image View Rows", 1));
        preference.putInt("Image View Columns", defaultView.getColumns(), preference.getInt("Image View Columns", 1));
        preference.putBoolean("Show Report", defaultLayoutProtocol.isShowReport(), preference.getBoolean("Show Report", false));
        preference.putBoolean("Show Overlay", defaultView.isShowOverlay(), preference.getBoolean("Show Overlay", true));
        preference.putBoolean("Show Orientation", defaultView.isShowOrientation(), preference.getBoolean("Show Orientation", true));
        preference.putBoolean("Show 3D Cursor", defaultView.isShow3DCursor(), preference.getBoolean("Show 3D Cursor", false));
        preference.putBoolean("Reference Lines Enabled", defaultView.isReferenceLinesEnabled(), preference.getBoolean("Reference Lines Enabled", false));
        preference.put("Reference Line Mode", defaultView.getReferenceLineMode().getName(), preference.get("Reference Line Mode", LayoutProtocolStore.DEFAULT_REFERENCE_LINE_MODE.getName()));
        preference.put("Color Map Mode", defaultView.getColourMapMode().getName(), preference.get("Color Map Mode", LayoutProtocolStore.DEFAULT_COLOUR_MAP_MODE.getName()));
        preference.put("Initial Cursor Location", defaultView.getInitialCursorLocation().getName(), preference.get("Initial Cursor Location", LayoutProtocolStore.DEFAULT_INITIAL_CURSOR_LOCATION.getName()));
        preference.put("Drag Interpolation", defaultView.getDragInterpolation().getName(), preference.get("Drag Interpolation", LayoutProtocolStore.DEFAULT_DRAG_INTERPOLATION.getName()));
        preference.put("Window Level", windowLevelString(defaultView), preference.get("Window Level", LayoutProtocolStore.DEFAULT_WINDOW_LEVEL.getName()));
        preference.putBoolean("Compact Image View Layout", defaultView.isCompactLayout(), preference.getBoolean("Compact Image View Layout", false));
        final WindowLevelSetting fallbackWindowLevelSetting = defaultView.getFallbackWindowLevelSetting();
        // The fallback key is left untouched when the view has no fallback setting.
        if (fallbackWindowLevelSetting != null) {
            preference.put("Fallback Window Level", fallbackWindowLevelSetting.getName(), preference.get("Fallback Window Level", LayoutProtocolStore.DEFAULT_FALLBACK_WINDOW_LEVEL.getName()));
        }
        layoutProtocolCallback.handle(defaultLayoutProtocol);
    }
    
    /**
     * A named setting takes precedence; otherwise the label of the view's preset is stored, which
     * createDefaultProtocol resolves as a preset label.
     */
    private static String windowLevelString(final SeriesViewDescription defaultView) {
        final WindowLevelSetting setting = defaultView.getWindowLevelSetting();
        if (setting != null) {
            return setting.getName();
        }
        return defaultView.getWindowLevel().getLabel();
    }
    
    /**
     * Removes only the key whose name equals DEFAULT_PROTOCOL_NAME.
     */
    public static void removeDefaultProtocol(final PreferenceNodeInterface node) {
        node.remove("Default Protocol");
    }
    
    /**
     * Returns null when the key holds no bytes, when reading fails, or when the loader throws
     * IllegalArgumentException; the major schema version stored beside the protocol is passed to
     * the loader.
     */
    public static LayoutProtocol loadLayoutProtocol(final PreferenceNodeInterface preference, final String protocolName) {
        final byte[] compressedBytes = preference.getByteArray(protocolName, null);
        if (compressedBytes == null || compressedBytes.length == 0) {
            return null;
        }
        try {
            final ByteArrayInputStream stringIs = new ByteArrayInputStream(compressedBytes);
            final StreamSource streamSource = new StreamSource(new GZIPInputStream(stringIs));
            final LayoutProtocol layoutProtocol = new LayoutProtocol(protocolName);
            layoutProtocol.loadFromSourceVersion(streamSource, getSchemaVersionMajor(preference, protocolName));
            stringIs.close();
            return layoutProtocol;
        }
        catch (IOException e) {
            Log.exception("IO error.  Cannot read layout protocol " + protocolName, e);
        }
        catch (IllegalArgumentException e) {
            Log.exception("Invalid XML.  Cannot read layout protocol " + protocolName, e);
        }
        return null;
    }
    
    private static int getSchemaVersionMajor(final PreferenceNodeInterface preference, final String protocolName) {
        // A protocol saved without this key is read as major version 1.
        return preference.getInt(protocolName + ":SchemaVersionMajor", 1);
    }
    
    /**
     * Rewrites the protocol only when its compressed bytes differ from those stored under its
     * title, so saving an unchanged protocol writes nothing, and the schema version keys are
     * updated only together with the bytes; an IOException is rethrown unchecked.
     */
    public static void saveLayoutProtocol(final PreferenceNodeInterface preference, final LayoutProtocol sessionLayoutProtocol) {
        try {
            final byte[] value = toCompressedBytes(sessionLayoutProtocol);
            if (!Arrays.equals(value, preference.getByteArray(sessionLayoutProtocol.getTitle(), null))) {
                Log.trace("Saving Layout Protocol " + sessionLayoutProtocol.getTitle() + " (" + value.length + " bytes before storing in preferences)");
                preference.putByteArray(sessionLayoutProtocol.getTitle(), value, null);
                preference.putInt(sessionLayoutProtocol.getTitle() + ":SchemaVersionMajor", sessionLayoutProtocol.getSchemaVersionMajor());
                preference.putInt(sessionLayoutProtocol.getTitle() + ":SchemaVersionMinor", sessionLayoutProtocol.getSchemaVersionMinor());
                final String valueStr = preference.get(sessionLayoutProtocol.getTitle(), "");
                Log.trace("Saved Layout Protocol " + sessionLayoutProtocol.getTitle() + " (occupies " + valueStr.length() + " bytes in preferences node)");
            }
        }
        catch (IOException e) {
            throw new TaskRuntimeException(e);
        }
    }
    
    /**
     * Closing the writer finishes the gzip stream and writes its trailer, so the bytes are taken
     * only after close.
     */
    public static byte[] toCompressedBytes(final LayoutProtocol layoutProtocol) throws IOException {
        final ByteArrayOutputStream compressedBaos = new ByteArrayOutputStream();
        final Writer out = new OutputStreamWriter(new GZIPOutputStream(compressedBaos), "UTF-8");
        layoutProtocol.write(out);
        out.close();
        final byte[] value = compressedBaos.toByteArray();
        return value;
    }
    
    public static void removeLayoutProtocol(final PreferenceNodeInterface node, final String name) {
        node.remove(name);
    }
    
    /**
     * Every key of the node except the order key counts as a protocol name; the resulting set has
     * no order.
     */
    public static Set getLayoutProtocolNames(final PreferenceNodeInterface preference) {
        final String[] layoutProtocolNames = preference.keys();
        return toSetExcludingOrderKey(layoutProtocolNames);
    }
    
    /**
     * Names are split and joined on '|' with no escaping.
     */
    public static List splitProtocolNames(final String protocolNames) {
        return StringSplit.split(protocolNames, "|");
    }
    
    public static String joinNames(final List names) {
        return StringJoin.listJoin(names, "|");
    }
    
    public static void saveLayoutProtocolOrder(final PreferenceNodeInterface preference, final List layoutProtocols) {
        preference.put("Layout Protocol Order", protocolOrderString(layoutProtocols), null);
    }
    
    /**
     * An empty list is stored as the empty string; otherwise protocol titles are joined in list
     * order.
     */
    private static String protocolOrderString(final List protocolList) {
        if (protocolList.isEmpty()) {
            return "";
        }
        final List protocolNames = CollectionUtilities.collect(protocolList, LayoutProtocolStore.TO_NAME_TRANSFORMER);
        return joinNames(protocolNames);
    }
    
    public static List loadLayoutProtocolOrder(final PreferenceNodeInterface preference) {
        return splitProtocolNames(preference.get("Layout Protocol Order", null));
    }
    
    /**
     * Loads protocols in the given name order and drops any name whose protocol is missing or
     * fails to load.
     */
    public static List loadLayoutProtocols(final PreferenceNodeInterface preference, final List layoutProtocolOrder) {
        final List layoutProtocols = new ArrayList();
        for (final String name : (List<String>) layoutProtocolOrder) {
            final LayoutProtocol protocol = loadLayoutProtocol(preference, name);
            if (protocol != null) {
                layoutProtocols.add(protocol);
            }
        }
        return layoutProtocols;
    }
    
    /**
     * Duplicate keys collapse and the original order is lost because a HashSet is used.
     */
    public static Set toSetExcludingOrderKey(final String[] keys) {
        final Set layoutProtocolNames = new HashSet(keys.length);
        for (int i = 0; i < keys.length; ++i) {
            if (!"Layout Protocol Order".equals(keys[i])) {
                layoutProtocolNames.add(keys[i]);
            }
        }
        return layoutProtocolNames;
    }
    
    /**
     * Both orders are first reduced to names in the set, and local order wins for shared names.
     * Example: local [A, B, C] and remote [A, X, B, Y], all known: reversed remote is [Y, B, X,
     * A]; Y is appended giving [A, B, C, Y], B moves the insert point to 1, X goes there giving
     * [A, X, B, C, Y], and A moves the point to 0.
     */
    public static List mergeProtocolOrder(final List protocolOrder, final List remoteProtocolOrder, final Set layoutProtocolNames) {
        final List mergedProtocols = filterByNames(protocolOrder, layoutProtocolNames);
        final List remoteProtocols = filterByNames(remoteProtocolOrder, layoutProtocolNames);
        Collections.reverse(remoteProtocols);
        // Walking the remote order backwards, each missing name goes in front of the last name found in both orders.
        int currentIndex = mergedProtocols.size();
        for (final String name : (List<String>) remoteProtocols) {
            final int index = mergedProtocols.indexOf(name);
            if (index >= 0) {
                currentIndex = index;
            }
            else {
                mergedProtocols.add(currentIndex, name);
            }
        }
        return mergedProtocols;
    }
    
    /**
     * Returns a new list that keeps the input order and duplicates and drops only names missing
     * from the set; the argument is left unchanged.
     */
    public static List filterByNames(final List remoteProtocolOrder, final Set layoutProtocolNames) {
        final List filteredProtocols = new ArrayList(remoteProtocolOrder.size());
        for (final String name : (List<String>) remoteProtocolOrder) {
            if (layoutProtocolNames.contains(name)) {
                filteredProtocols.add(name);
            }
        }
        return filteredProtocols;
    }
    
    /**
     * Presets and protocols are kept in separate child nodes of the given node.
     */
    public static PreferenceNodeInterface windowLevelPresetsNode(final PreferenceNodeInterface preferenceNode) {
        return preferenceNode.preferenceNodeInterface("Window Level Presets");
    }
    
    public static PreferenceNodeInterface layoutProtocolsNode(final PreferenceNodeInterface preferenceNode) {
        return preferenceNode.preferenceNodeInterface("Layout Protocols");
    }
    
    /**
     * Adds to the named overlay group each given attribute not already in the top-left, top-right
     * or lower-right groups of the modality's settings, keeping the group's existing members; e.g.
     * attributes {A, B, C} with A in the top-left group and overlay group {D} gives the union of
     * {D} and {B, C}. Does nothing when ds is null.
     */
    public static void updateOverlayAttributes(final DisplaySettings ds, final NameFormatter modality, final String overlay, final Collection attributes) {
        if (ds == null) {
            return;
        }
        final ViewerSettings view = ds.getModalitySettings(modality);
        final String overlayTopLeft = "Overlay Top Left";
        final String overlayTopRight = "Overlay Top Right";
        final String overlayBottomRight = "Overlay Lower Right";
        final Collection selectedAttributes = CollectionUtilities.flattenArray(view.findByName(overlayTopLeft), view.findByName(overlayTopRight), view.findByName(overlayBottomRight));
        final Collection untracked = CollectionUtilities.removeAll(attributes, selectedAttributes);
        view.setGroup(overlay, CollectionUtilities.union(view.findByName(overlay), untracked));
    }
    
    static {
        DEFAULT_REFERENCE_LINE_MODE = ReferenceLineMode.BOUNDS;
        DEFAULT_COLOUR_MAP_MODE = ColourMapMode.DICOM;
        DEFAULT_INITIAL_CURSOR_LOCATION = InitialCursorLocation.BEGINNING;
        DEFAULT_DRAG_INTERPOLATION = DragInterpolation.SLOW;
        DEFAULT_WINDOW_LEVEL = WindowLevelSetting.DICOM;
        DEFAULT_FALLBACK_WINDOW_LEVEL = WindowLevelSetting.AUTO_MEDIUM;
        // Any input that is not a LayoutProtocol fails the cast.
        TO_NAME_TRANSFORMER = new Transformer() {
            @Override
            public Object transform(final Object input) {
                return ((LayoutProtocol)input).getTitle();
            }
        };
    }
}
