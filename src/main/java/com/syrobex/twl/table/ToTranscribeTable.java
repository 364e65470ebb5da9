/*
 * Shows worklist items in a filterable, read-only table backed by ToTranscribeTableModel, and maps
 * between view rows and model items for selection. The constructor installs the filter header, an
 * empty filter pipeline, row-only selection and the structure's highlighters. It then registers a
 * listener that repaints the table whenever the local transcription state tracker reports a
 * change. updateUI reapplies themed colours and refreshes dynamic highlighters, and a static
 * helper builds priority highlighters for callers to add to their own list.
 */
package com.syrobex.twl.table;

import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.lib.desktoputilities.localstate.LocalStateEvent;
import com.syrobex.lib.desktoputilities.localstate.LocalStateListener;
import com.syrobex.lib.desktoputilities.table.TableColorsStruct;
import com.syrobex.lib.desktoputilities.table.TableSelection;
import com.syrobex.lib.desktoputilities.util.DefaultPriorityHighlightColorProvider;
import com.syrobex.lib.desktoputilities.util.PriorityColorStrategy;
import com.syrobex.lib.guiutilities.table.filtering.MultiColumnPipeline;
import com.syrobex.lib.guiutilities.table.generic.GenericTable;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.highlighters.DynamicColorHighlighter;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.twl.localstate.LocalTranscriptionStateTracker;
import com.syrobex.twl.util.TranscriptionistWorklistSiteConfiguration;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jdesktop.swingx.decorator.Filter;
import org.jdesktop.swingx.decorator.Highlighter;

public class ToTranscribeTable extends GenericTable implements TableSelection {

    /**
     * All five colour entries are null; updateUI skips its colour overrides when the table's
     * colours equal this.
     */
    public static final TableColorsStruct DEFAULT_COLORS = new TableColorsStruct(null, null, null, null, null);

    private boolean mSelectionIsAdjusting = false;
    private final TableColorsStruct mTableColors;
    private final PreferenceNodeInterface mPreferenceRealtiveRoot;
    private final LocalStateListener mListener;

    public ToTranscribeTable(final TranscriptionistWorklistModel model,
                             final ToTranscribeTableStructure tableStructure,
                             final Map filterHeaderEnumerationValues,
                             final PreferenceNodeInterface preferenceRoot,
                             final String preferenceName,
                             final Object pollContainerInterface,
                             final LocalTranscriptionStateTracker tracker) {
        super(new ToTranscribeTableModel(model, tableStructure), tableStructure, preferenceRoot, preferenceName, pollContainerInterface);
        mPreferenceRealtiveRoot = preferenceRoot;
        mTableColors = new TableColorsStruct("toread");

        if (mTableColors == null) {
            throw new IllegalArgumentException("mTableColors should not be null.");
        }

        setFilterHeader(filterHeaderEnumerationValues);
        // The pipeline starts with no filters and an empty map, keeping only the structure's
        // permanently sorted columns.
        setFilters(new MultiColumnPipeline(new Filter[0], Collections.emptyMap(), tableStructure.getPermanentlySortedColumns()));
        setColumnSelectionAllowed(false);
        setRowSelectionAllowed(true);

        final java.util.List<Highlighter> highlighters = tableStructure.getHighlighters();
        setHighlighters(highlighters.toArray(new Highlighter[0]));
        // Called again once the highlighters are installed, so their dynamic colours and the table
        // colours are applied; any updateUI call made during superclass construction ran before
        // these existed.
        updateUI();
        // Keeping the listener in a field holds a strong reference to it, which a weakly held
        // registration needs in order to stay live as long as the table.
        mListener = createLocalStateListener();
        tracker.addWeakListener(mListener);
    }

    private LocalStateListener createLocalStateListener() {
        return new LocalStateListener() {
            @Override
            public void stateChanged(final LocalStateEvent event) {
                repaint();
            }
        };
    }

    /**
     * Plain flag with no effect inside this class; it is only stored and read back.
     */
    public void setSelectionIsAdjusting(final boolean selectionIsAdjusting) {
        mSelectionIsAdjusting = selectionIsAdjusting;
    }

    public boolean getSelectionIsAdjusting() {
        return mSelectionIsAdjusting;
    }

    @SuppressWarnings("unchecked")
    public List getSelectedRowObjects() {
        // Selected indices are view rows; each is converted to a model index before lookup,
        // because sorting and filtering make view order differ from model order. Example: with a
        // sort that reverses three rows, view row 0 maps to model row 2.
        final int[] selectedRows = getSelectedRows();
        final List list = new ArrayList();
        for (int i = 0; i < selectedRows.length; i++) {
            list.add((getModel().getRow(convertRowIndexToModel(selectedRows[i]))));
        }
        return list;
    }

    @Override
    public ToTranscribeTableModel getModel() {
        return (ToTranscribeTableModel) super.getModel();
    }

    @Override
    public TranscriptionistWorklistItem getSelectedItem() {
        final List selectedRowObjects = getSelectedRowObjects();
        if (selectedRowObjects.isEmpty()) {
            return null;
        }
        return (TranscriptionistWorklistItem) selectedRowObjects.get(0);
    }

    @Override
    public List getSelectedItems() {
        final List selectedRowObjects = getSelectedRowObjects();
        if (selectedRowObjects.isEmpty()) {
            return Collections.emptyList();
        }
        return selectedRowObjects;
    }


    /**
     * Adds to the current selection without clearing it. Items are matched to model rows by
     * dictation id, and any item whose view index falls outside 0 to row count minus one, such as
     * a row filtered out of view, is skipped.
     */
    public void selectRows(final List only) {
        for (final TranscriptionistWorklistItem item : (List<TranscriptionistWorklistItem>) only) {
            final int modelRowIndex = getModel().getRowIndex(item);
            final int row = convertRowIndexToView(modelRowIndex);
            if (row >= 0 && row < getRowCount()) {
                addRowSelectionInterval(row, row);
            }
        }
    }

    @Override
    public boolean isSelectionOnFirstRow() {
        return getSelectedRow() == 0;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        updateHighlighters();
        setBackground(Color.red);

        // mTableColors is still null if this runs during superclass construction. Each colour is
        // looked up by the struct's own key, with the look-and-feel Table colour, or else a fixed
        // colour, passed as the fallback.
        if (mTableColors != null && !DEFAULT_COLORS.equals(mTableColors)) {
            setForeground(ThemeUtils.getThemeColor(mTableColors.mForeground,
                                                   ThemeUtils.getThemeColor("Table.foreground", Color.BLACK)));
            setBackground(ThemeUtils.getThemeColor(mTableColors.mBackground,
                                                   ThemeUtils.getThemeColor("Table.background", Color.WHITE)));
            setSelectionForeground(ThemeUtils.getThemeColor(mTableColors.mSelectionForeground,
                                                            ThemeUtils.getThemeColor("Table.selectionForeground",
                                                                                     Color.WHITE)));
            setSelectionBackground(ThemeUtils.getThemeColor(mTableColors.mSelectionBackground,
                                                            ThemeUtils.getThemeColor("Table.selectionBackground",
                                                                                     Color.BLACK)));
            setGridColor(ThemeUtils.getThemeColor(mTableColors.mGridColor,
                                                  ThemeUtils.getThemeColor("Table.gridColor", Color.BLACK)));
        }
    }

    private void updateHighlighters() {
        // Only DynamicColorHighlighter instances recompute their colours; other highlighters are
        // left unchanged.
        final Highlighter[] highlighters = getHighlighters();
        for (final Highlighter highlighter : highlighters) {
            if (highlighter instanceof DynamicColorHighlighter) {
                ((DynamicColorHighlighter) highlighter).updateColors();
            }
        }
    }

    public String getPreferencesRelativeRoot() {
        // Returns the absolute path of the preference node given to the constructor.
        return mPreferenceRealtiveRoot.absolutePath();
    }

    /**
     * Adds priority highlighters for the given column to the highlighters list.
     */
    public static void addPriorityHighlighter(final ToTranscribeTableStructure tableStructure,
                                              final TranscriptionistWorklistSiteConfiguration config,
                                              final java.util.List dynamicHighlighters,
                                              final GenericTableColumn classificationColumn) {

        // Colours come from the site configuration's priority colour maps, and the strategy covers
        // every value of its priority key map. Highlighters target the classification column's
        // index in the table structure and are appended to the caller's list, which is changed in
        // place.
        final DefaultPriorityHighlightColorProvider rhColorProvider = new DefaultPriorityHighlightColorProvider(config.getPriorityHighlightColorMaps());

        final PriorityColorStrategy priorityColorStrategy = new PriorityColorStrategy(config.getPriorityKeyMap()
                .values(), rhColorProvider);

        final Collection highlighters = priorityColorStrategy.createHighlighters(tableStructure.getColumnIndex(classificationColumn));
        dynamicHighlighters.addAll(highlighters);
    }
}
