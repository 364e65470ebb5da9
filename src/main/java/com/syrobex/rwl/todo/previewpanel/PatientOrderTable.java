/*
 * Shows one patient's orders in a single-selection table built on GenericTable, backed by a
 * PatientOrderTableModel. The constructor registers a listener with the model's relevant-prior
 * manager. On each order-status change, that listener fires a RelevancyChangedTableModelEvent,
 * which shouldSortOnChange answers with false so the rows keep their order, and then restores the
 * earlier selection. When the table is editable, a double click on a selected row or the V key
 * runs one action that passes the selected order to the registered PatientOrderTableListener.
 * removeRelevantPriorManagerListener undoes the registration made in the constructor.
 */
package com.syrobex.rwl.todo.previewpanel;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.guiutilities.ActionBuilder;
import com.syrobex.lib.guiutilities.table.EnhancedJXTablePreferencesSupport;
import com.syrobex.lib.guiutilities.table.filtering.MultiColumnPipeline;
import com.syrobex.lib.guiutilities.table.generic.GenericAndLegacyPreferenceSupport;
import com.syrobex.lib.guiutilities.table.generic.GenericTable;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.worklist.integration.RelevantPriorManagerListener;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;

import org.jdesktop.swingx.decorator.Filter;

public class PatientOrderTable extends GenericTable {

	/**
	 * The one action shared by the double-click handler and the key binding; setupAccelerators
	 * reads its command and accelerator values.
	 */
	private final Action mPatientOrderTableAction;
	/**
	 * Only receiver of selection notifications; while it is null, firePatientOrderSelected does
	 * nothing.
	 */
	private PatientOrderTableListener mPatientOrderTableListener;
	/**
	 * Held in a field so removeRelevantPriorManagerListener can remove the same instance the
	 * constructor added.
	 */
	private final RelevantPriorManagerListener mRelevantPriorModelListener;

	public PatientOrderTable(PatientOrderTableModel patientOrderTableModel, PreferenceNodeInterface preferenceNode,
			boolean shouldAllowEdit, PatientOrderTableStructure structure, boolean displayFilterHeader) {
		// The superclass keeps this model, so later getModel() calls return it and the casts to
		// PatientOrderTableModel hold.
		super(patientOrderTableModel, structure, preferenceNode, "Prior Reports Table",
				PatientOrderColumn.class);

		if (displayFilterHeader) {
			setFilterHeader(structure.getFilters().getFilterHeaderEditorRendererMap());
		}

		// Both fields must be set before the edit check below, because the mouse listener and the
		// key binding read the action.
		mPatientOrderTableAction = createPatientOrderTableAction();
		mRelevantPriorModelListener = createRelevantPriorManagerListener();

		((PatientOrderTableModel) getModel()).getRelevantPriorManager().addListener(mRelevantPriorModelListener);

		setEditable(shouldAllowEdit);

		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		setMultiColumnSort();
		showColumnsByDefault();

		// Mouse and key bindings are installed only here, so changing editability later neither
		// adds nor removes them.
		if (isEditable()) {
			setupMouseListeners();
			setupAccelerators();
		}
	}

	public void removeRelevantPriorManagerListener() {
		((PatientOrderTableModel) getModel()).getRelevantPriorManager().removeListener(mRelevantPriorModelListener);
	}

	private RelevantPriorManagerListener createRelevantPriorManagerListener() {
		RelevantPriorManagerListener listener = new RelevantPriorManagerListener() {

			@Override
			public void orderStatusChanged() {
				// The selection and table events below are Swing state, so this callback must run
				// on the event dispatch thread.
				EventQueueUtilities.ensureEventDispatcherThread();

				// The order is saved before firing because a whole-table change event can clear
				// the selection; it is put back by item, not by row index.
				WorklistOrder selectedOrder = (WorklistOrder) getSelectedItem();

				// A relevancy-specific event tells the table not to re-sort on this change
				final RelevancyChangedTableModelEvent event =
						new RelevancyChangedTableModelEvent(PatientOrderTable.this.getModel());
				((PatientOrderTableModel) getModel()).fireTableChanged(event);

				// If nothing was selected before the change, nothing is selected afterwards.
				if (selectedOrder != null) {
					setSelectedItem(selectedOrder);
				}
			}
		};
		return listener;
	}

	/**
	 * Maps the action's accelerator (V with no modifiers) to its action command in the table's
	 * default input map, which applies while the table has focus.
	 */
	private void setupAccelerators() {
		final String actionCommand = (String) mPatientOrderTableAction.getValue(Action.ACTION_COMMAND_KEY);
		getActionMap().put(actionCommand, mPatientOrderTableAction);
		getInputMap().put((KeyStroke) mPatientOrderTableAction.getValue(Action.ACCELERATOR_KEY), actionCommand);
	}

	public void setPatientOrderTableListener(PatientOrderTableListener listener) {
		mPatientOrderTableListener = listener;
	}

	private void firePatientOrderSelected(WorklistOrder patientOrder) {
		if (mPatientOrderTableListener != null) {
			mPatientOrderTableListener.patientOrderSelected(patientOrder);
		}
	}

	private void setupMouseListeners() {
		addMouseListener(createDoubleClickListener());
	}

	/**
	 * Only a double click on an existing row while a row is selected runs the action; single
	 * clicks keep ordinary selection behaviour.
	 */
	private MouseAdapter createDoubleClickListener() {
		return new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				if (event.getClickCount() != 2) {
					return;
				}
				if (!isItemSelected()) {
					return;
				}
				// Skips double clicks in the empty area below the last row, even when an earlier
				// row is still selected.
				if (!rowExistsAt(event.getPoint())) {
					return;
				}

				fireAction(mPatientOrderTableAction, event);
			}
		};
	}

	/**
	 * Wraps the mouse event as an ActionEvent that carries the action's own command string, the
	 * same command the key binding uses.
	 */
	private static void fireAction(Action action, MouseEvent event) {
		action.actionPerformed(new ActionEvent(event.getSource(), event.getID(),
				(String) action.getValue(Action.ACTION_COMMAND_KEY)));
	}

	private Action createPatientOrderTableAction() {
		return ActionBuilder.createAction("Open the corresponding tabbed thumbnail in MelvaVo",
				"EnableTabbedThumbnail", null, null, "Open the corresponding tabbed thumbnail in "
				+ "MelvaVo", null, KeyStroke.getKeyStroke(KeyEvent.VK_V, 0),
				buildOpenTabbedThumbnailAction());
	}

	private ActionListener buildOpenTabbedThumbnailAction() {
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The key path makes no selection check, so the listener can receive null when V
				// is pressed with no row selected.
				WorklistOrder patientOrder = (WorklistOrder) getSelectedItem();
				DebugManager.getDefault().printTrace("Selecting tab thumbnail associated to order " + patientOrder);
				firePatientOrderSelected(patientOrder);
			}
		};

		return listener;
	}

	/**
	 * Replaces the filter pipeline with a MultiColumnPipeline that holds no filters and an empty
	 * weight map.
	 */
	private void setMultiColumnSort() {
		Map weights = new HashMap();
		setFilters(new MultiColumnPipeline(new Filter[0], weights));
	}

	/**
	 * Relevancy-only changes keep the current row order; every other model change allows
	 * re-sorting.
	 */
	public boolean shouldSortOnChange(TableModelEvent event) {
		if (event instanceof RelevancyChangedTableModelEvent) {
			return false;
		}
		return true;
	}

	/**
	 * Raises a reported height below 1 to 1 and leaves the width as it is; for example, 300x0
	 * becomes 300x1.
	 */
	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		if (dim.getHeight() < 1) {
			dim.setSize(dim.getWidth(), 1);
		}
		return dim;
	}

	public Dimension getMinimumSize() {
		Dimension dim = super.getMinimumSize();
		if (dim.getHeight() < 1) {
			dim.setSize(dim.getWidth(), 1);
		}
		return dim;
	}

	private void showColumnsByDefault() {
		setColumnVisible(PatientOrderColumn.RELEVANT_PRIOR, true);
	}

	/**
	 * Ties in with showColumnsByDefault: RELEVANT_PRIOR is shown at construction and reported as
	 * always visible.
	 */
	public Set getAlwaysVisibleColumns() {
		return Collections.singleton(PatientOrderColumn.RELEVANT_PRIOR);
	}

	public EnhancedJXTablePreferencesSupport createDefaultEnhancedJXTablePreferencesSupport(
			PreferenceNodeInterface preferenceNode, String tableUniqueName) {
		return new GenericAndLegacyPreferenceSupport(this, preferenceNode, tableUniqueName);
	}

	@Override
	public boolean areMatching(Object order1, Object order2) {
		// Two orders match when their accession numbers are equal; a null accession number on the
		// first order throws NullPointerException.
		return ((WorklistOrder) order1).getAccessionNumber().equals(((WorklistOrder) order2).getAccessionNumber());
	}
}
