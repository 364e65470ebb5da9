/*
 * Shows reservation users in a filterable table that allows only one selected row, and reports the
 * chosen user to a single listener. The constructor wraps the chooser model in a table model and
 * installs a filter header from the structure's filter map. It then creates one pattern filter per
 * structure column and hooks filter edits so that pressing Enter activates the selection. A left
 * double-click on a selected row does the same. Both paths end in fireUserActivated, which passes
 * the selected item on only when a listener has been set. On the first paint the Name column's
 * filter editor is opened, so typing can start at once.
 */
package com.syrobex.lib.desktoputilities.reservation.gui;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.desktoputilities.reservation.ReservationUser;
import com.syrobex.lib.guiutilities.table.EnhancedJXTablePreferencesSupport;
import com.syrobex.lib.guiutilities.table.filterheader.FilterHeader;
import com.syrobex.lib.guiutilities.table.filtering.MultiColumnPatternFilter;
import com.syrobex.lib.guiutilities.table.generic.GenericPreferenceSupport;
import com.syrobex.lib.guiutilities.table.generic.GenericTable;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.GenericTableFilterUtils;
import com.syrobex.lib.guiutilities.table.highlighters.ZebraHighlighter;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.decorator.Filter;
import org.jdesktop.swingx.decorator.Highlighter;

public class ReservationChooserTable extends GenericTable {

    /**
     * Maps each column identifier to its MultiColumnPatternFilter. registerColumnFilters fills it,
     * and it is handed to GenericTableFilterUtils so that filter edits reach the right filter.
     */
    private final Map mColumnFilters;
    /**
     * May stay null, in which case activation does nothing.
     */
    private ReservationChooserListener mReservationChooserListener;
    /**
     * Cleared on the first paintComponent call, so the filter editor is opened only once.
     */
    private boolean mFirstPaint = true;
    
    public ReservationChooserTable(ReservationChooserModel model, ReservationChooserTableStructure tableStructure,
            PreferenceNodeInterface parentPreferences) {
        super(new ReservationChooserTableModel(model, tableStructure), tableStructure, parentPreferences, 
                "Reservation Chooser Table", ReservationChooserTableStructureReservationChooserColumn.class);
        // Must exist before registerColumnFilters fills it and before the change listener below is
        // attached to it.
        mColumnFilters = new HashMap();
        setFilterHeader(tableStructure.getFilters().getFilterHeaderEditorRendererMap());
        setDoubleClickMouseListener();
        registerColumnFilters();
        GenericTableFilterUtils.addFilterChangeListener(this, mColumnFilters, createFilterEditorListener());
        // Only one row can be selected, so an activation always concerns one user.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setupHighlighters();
    }

    @Override
    public void paintComponent(Graphics g) {
        // A failed attempt to start the editor is only logged; painting goes on normally.
        if (mFirstPaint) {
            mFirstPaint = false;
            final GenericTableColumn column = ReservationChooserTableStructureReservationChooserColumn.NAME;
            if (!startFilterEditing(column)) {
                DebugManager.getDefault().printTrace("Unable to start the editing of the " + column + " filter. The user will have to click manually the column editor.");
            }
        }

        super.paintComponent(g);
    }
    
    @Override
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
        // A toggle click (for example Ctrl-click) on the row that is already selected is ignored,
        // so the single selection cannot be cleared this way. All other clicks get the default
        // handling.
        if (toggle && getSelectedRow() == rowIndex) {
            return;
        }
        super.changeSelection(rowIndex, columnIndex, toggle, extend);
    }

    public void setReservationChooserListener(ReservationChooserListener reservationChooserListener) {
        mReservationChooserListener = reservationChooserListener;
    }
    
    @Override
    public EnhancedJXTablePreferencesSupport createDefaultEnhancedJXTablePreferencesSupport(
            PreferenceNodeInterface parentPreferences, String name) {
        return new GenericPreferenceSupport(this, parentPreferences, name);
    }

    private void registerColumnFilters() {
        // Walks every view index from 0 to columnCount - 1 and registers a filter for the column
        // identifier found there.
        final int columnCount = getStructure().getColumnCount();
        for (int columnViewIndex = 0; columnViewIndex < columnCount; columnViewIndex++) {
            final GenericTableColumn columnIdentifier = getStructure().getColumnIdentifier(columnViewIndex);
            registerColumnFilter(columnIdentifier);
        }
        
        // Installs all registered filters at once. They come from a HashMap, so their order in the
        // array does not follow column position.
        setFilters((Filter[]) mColumnFilters.values().toArray(new Filter[mColumnFilters.size()]));
    }

    private void registerColumnFilter(GenericTableColumn column) {
        // Each filter covers exactly one model column, the structure's index for this identifier.
        // A repeated identifier would replace the earlier filter in the map.
        final Set columns = CollectionUtilities.finalSet(getStructure().getColumnIndex(column));
        mColumnFilters.put(column, new MultiColumnPatternFilter(columns));
    }
    
    private void setDoubleClickMouseListener() {
        addMouseListener(new MouseAdapter () {
            @Override
            public void mouseClicked(MouseEvent event) {
                // Only a left-button click with a count of exactly 2, made while an item is
                // selected, activates. Single clicks, triple clicks, other buttons and clicks with
                // nothing selected are ignored.
                if (!SwingUtilities.isLeftMouseButton(event)) {
                    return;
                }
                if (event.getClickCount() != 2) {
                    return;
                }
                if (!isItemSelected()) {
                    return;
                }
                fireUserActivated();
            }
        });
    }
    
    private GenericTableFilterUtils.FilterEditorListener createFilterEditorListener() {
        return new GenericTableFilterUtils.FilterEditorListener() {
            @Override
            public void enterKeyPressed() {
                fireUserActivated();
            }
        };
    }
    
    private void fireUserActivated() {
        // The cast relies on rows being the users supplied by ReservationChooserModel.
        if (mReservationChooserListener != null) {
            mReservationChooserListener.userActivated((ReservationUser) getSelectedItem());
        }
    }

    private void setupHighlighters() {
        // Alternating row shading is the only highlighter.
        setHighlighters(new Highlighter[] { new ZebraHighlighter() });
    }
    
    private boolean startFilterEditing(final GenericTableColumn column) {
        // Relies on setFilterHeader having installed a FilterHeader; the cast fails otherwise.
        final FilterHeader tableHeader = (FilterHeader) getTableHeader();
        // Converts the model index to a view index. The result is -1 when the column is not in the
        // view, for example when it is hidden, and editing is then reported as not started.
        int viewColumnIndex = convertColumnIndexToView(getColumnIndex(column));
        if (viewColumnIndex == -1) {
            return false;
        }
        return tableHeader.editHeader(viewColumnIndex);
    }
}
