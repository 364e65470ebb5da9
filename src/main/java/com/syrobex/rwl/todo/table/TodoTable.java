package com.syrobex.rwl.todo.table;

import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.table.TableColorsStruct;
import com.syrobex.lib.desktoputilities.table.TableSelection;
import com.syrobex.lib.guiutilities.table.filtering.MultiColumnPipeline;
import com.syrobex.lib.guiutilities.table.generic.GenericTable;
import com.syrobex.lib.guiutilities.table.highlighters.DynamicColorHighlighter;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdesktop.swingx.decorator.Filter;
import org.jdesktop.swingx.decorator.Highlighter;

public class TodoTable extends GenericTable implements TableSelection {
    /**
     * All-null colour set; a table given colours equal to this keeps the look and feel's own
     * colours.
     */
    public static final TableColorsStruct DEFAULT_COLORS =
            new TableColorsStruct(null, null, null, null, null);
    private final PreferenceNodeInterface mPreferenceRealtiveRoot;
    private final String mPreferencesBaseKeyName;
    /**
     * Flag owned by callers: this class only stores and returns it and never consults it itself.
     */
    private boolean mSelectionIsAdjusting = false;
    private final TableColorsStruct mTableColors;

    public TodoTable(final TodoTableStructure columnModel,
                     final Map filterHeaderMap,
                     PreferenceNodeInterface preferenceRealtiveRoot,
                     String preferencesBaseKeyName,
                     Object callback,
                     TableColorsStruct tableColors) {
        super(new TodoTableModel(columnModel), columnModel, preferenceRealtiveRoot, preferencesBaseKeyName, callback);

        mPreferenceRealtiveRoot = preferenceRealtiveRoot;
        mPreferencesBaseKeyName = preferencesBaseKeyName;
        // Checked after the superclass constructor, which must run first; null is rejected, and
        // DEFAULT_COLORS is the way to ask for no custom colours.
        if (tableColors == null) {
            throw new IllegalArgumentException("mTableColors should not be null.");
        }
        mTableColors = tableColors;

        setFilterHeader(filterHeaderMap);

        setFilters(new MultiColumnPipeline(new Filter [] { }, Collections.emptyMap(),
                columnModel.getPermanentlySortedColumns()));

        setColumnSelectionAllowed(false);
        setRowSelectionAllowed(true);

        // highlighters
        setHighlighters((Highlighter[]) columnModel.getHighlighters().toArray(new Highlighter[0]));
        // Called again now that mTableColors is assigned and the highlighters are installed.
        updateUI();
    }

    public void setSelectionIsAdjusting(boolean isAdjusting) {
        mSelectionIsAdjusting = isAdjusting;
    }

    public boolean getSelectionIsAdjusting() {
        return mSelectionIsAdjusting;
    }

    /**
     * getSelectedRows yields view indices; each is converted to a model index before fetching the
     * row, otherwise a sorted or filtered table would return the wrong orders.
     */
    public List getSelectedRowObjects() {
        int[] selectedRows = getSelectedRows();
        List retVal = new ArrayList();
        for (int i = 0; i < selectedRows.length; ++i) {
            retVal.add(getModel().getRow(convertRowIndexToModel(selectedRows [ i ])));
        }
        return retVal;
    }

    @Override
    public TodoTableModel getModel() {
        return (TodoTableModel) super.getModel();
    }

    /**
     * First selected order in view order, or null when nothing is selected.
     */
    @Override
    public WorklistOrder getSelectedItem() {
        List selectedRowObjects = getSelectedRowObjects();
        if (selectedRowObjects.isEmpty()) {
            return null;
        }
        return (WorklistOrder) selectedRowObjects.get(0);
    }

    /**
     * Returns a fresh list of the selected orders, or an immutable empty list when nothing is
     * selected.
     */
    @Override
    public List getSelectedItems() {
        List selectedRowObjects = getSelectedRowObjects();
        if (selectedRowObjects.isEmpty()) {
            return Collections.emptyList();
        }
        return selectedRowObjects;
    }

    @Override
    public boolean isSelectionOnFirstRow() {
        // getSelectedRow refers to the view and is -1 without a selection, so this is true only
        // when the first selected row is the topmost visible row.
        return getSelectedRow() == 0;
    }

    /**
     * Adds to the current selection rather than replacing it; an order whose view index falls
     * outside 0 to getRowCount()-1 is skipped.
     */
    public void selectRows(List orders) {
        for (Iterator i = orders.iterator(); i.hasNext(); ) {
            WorklistOrder order = (WorklistOrder) i.next();
            int viewRow = convertRowIndexToView(getModel().getRowIndex(order));
            if (viewRow >= 0 && viewRow < getRowCount()) {
                addRowSelectionInterval(viewRow, viewRow);
            }
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();

        updateHighlighters();
        // if mTableColors is provided then we initialize the colors
        // using the Themes utils object
        // otherwise we let the defaults from LAF take over
        if (mTableColors != null
                && !DEFAULT_COLORS.equals(mTableColors)) {
            // The null check above covers updateUI calls that arrive before the constructor
            // assigns mTableColors. Each key is resolved through ThemeUtils, falling back to the
            // theme's standard Table colour and then to black or white.
            setForeground(ThemeUtils.getThemeColor(mTableColors.mForeground,
                    ThemeUtils.getThemeColor("Table.foreground", Color.BLACK)));
            setBackground(ThemeUtils.getThemeColor(mTableColors.mBackground,
                    ThemeUtils.getThemeColor("Table.background", Color.WHITE)));
            setSelectionForeground(ThemeUtils.getThemeColor(mTableColors.mSelectionForeground,
                    ThemeUtils.getThemeColor("Table.selectionForeground", Color.WHITE)));
            setSelectionBackground(ThemeUtils.getThemeColor(mTableColors.mSelectionBackground,
                    ThemeUtils.getThemeColor("Table.selectionBackground", Color.BLACK)));
            setGridColor(ThemeUtils.getThemeColor(mTableColors.mGridColor,
                    ThemeUtils.getThemeColor("Table.gridColor", Color.BLACK)));
        }
    }

    /**
     * Only DynamicColorHighlighter instances are refreshed, so they pick up the colours of the
     * current theme.
     */
    private void updateHighlighters() {
        for (Highlighter aHighlighter : getHighlighters()) {
            if (aHighlighter instanceof DynamicColorHighlighter) {
                ((DynamicColorHighlighter) aHighlighter).updateColors();
            }
        }
    }

    public String getPreferencesRelativeRoot() {
        // Returns the absolute path of the preference node given to the constructor.
        return mPreferenceRealtiveRoot.absolutePath();
    }

    public String getPreferencesBaseKeyName() {
        return mPreferencesBaseKeyName;
    }
}
