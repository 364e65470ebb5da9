/*
 * Stacks several GenericTables vertically in one scroll pane so they look and act like a single
 * table. A master table's header and column control become the scroll pane's column header and
 * corner, and the slave tables below copy its column layout and sort keys through listeners.
 * rebuildTables fills the container with one InnerTableComponent per non-empty inner model, and
 * every later lookup (tables, separators, selection, sort sync) scans the container's current
 * children, so the Swing component tree is the only record of which tables exist. One shared
 * selection listener clears the other tables' selection and reports the chosen item, and the
 * filter handler tracks the current master.
 */
package com.syrobex.lib.guiutilities.table.multitable;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Panel.ScrollablePanel;
import GuiUtilities.Util.GuiUtilities;

import StringUtilities.StringCheck;

import com.google.common.collect.Lists;
import com.syrobex.lib.guiutilities.table.EnhancedJXTable;
import com.syrobex.lib.guiutilities.table.filterheader.FilterHeaderEvent;
import com.syrobex.lib.guiutilities.table.filterheader.FilterHeaderListener;
import com.syrobex.lib.guiutilities.table.filtering.FilterableTable;
import com.syrobex.lib.guiutilities.table.generic.GenericTable;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

import org.jdesktop.swingx.decorator.FilterPipeline;
import org.jdesktop.swingx.decorator.PipelineEvent;
import org.jdesktop.swingx.decorator.PipelineListener;

public abstract class GenericMultiTable implements FilterableTable {

	// Dependencies
	private final boolean isEditing;
	private final PreferenceNodeInterface preferences;

	// Members
	private final GenericMultiTableModel model;
	/**
	 * Vertical GridBag panel holding the InnerTableComponents plus a trailing glue row; its
	 * children are the only record of which tables are currently shown.
	 */
	private final ScrollablePanel container;
	/**
	 * Wraps the container, carries the master's header as its column header, and paints the status
	 * text over the content.
	 */
	private final StatusJScrollPane tableScrollPane;
	/**
	 * One instance shared by every table's selection model, so setListSelectionEnabled can remove
	 * and re-add it by identity.
	 */
	private final ListSelectionListener listSelectionListener;
	private final MultiTableFilterHandler filterHandler;
	/**
	 * Null until setSelectionListener is called, in which case selection changes are not reported.
	 */
	private MultiTableSelectionListener multiTableSelectionListener;

	/**
	 * Interfaces
	 */

	public abstract InnerTableModel getMasterInnerTableModel();

	/**
	 * When getMasterInnerTableModel returns null, rebuildTables calls remove(0) on this list, so
	 * in that case it must be modifiable and non-empty or the call throws.
	 */
	public abstract List/* <InnerTableModel> */getSlaveInnerTableModels();

	/**
	 * Called for every non-empty slave model, and for the model promoted to master when there is
	 * no master model; its component is placed above that table.
	 */
	public abstract MultiTableSeparator createTableSeparator(InnerTableModel innerTableModel);

	/**
	 * The result is finished by createMasterTableInternal: horizontal scrolling off, sort and
	 * column listeners, the selection listener and registration with the filter handler.
	 */
	public abstract GenericTable createMasterTable(InnerTableModel innerTableModel);

	/**
	 * Only the shared selection listener is added afterwards; column layout and sort keys are
	 * pushed in from the master later.
	 */
	public abstract GenericTable createSlaveTable(InnerTableModel innerTableModel);

	/**
	 * Public
	 */

	public GenericMultiTable(GenericMultiTableModel model, boolean isEditing, PreferenceNodeInterface preferences,
			MultiTableFilterHandler filterHandler) {
		this.model = model;
		this.isEditing = isEditing;
		this.preferences = preferences;
		this.filterHandler = filterHandler;

		// Created before any table exists so every table built later shares this one instance.
		listSelectionListener = createListSelectionListener();

		container = new ScrollablePanel(20, 5, false, true);
		// GridBagLayout lets each inner component fill the full width while the glue row takes the
		// spare height.
		container.setLayout(new GridBagLayout());

		tableScrollPane = new StatusJScrollPane(container);
		tableScrollPane.setAutoscrolls(false);
	}

	public void addFilterHeaderListener(FilterHeaderListener listener) {
		filterHandler.addFilterHeaderListener(listener);
	}

	public Set getColumnFilterValues() {
		return filterHandler.getColumnFilterValues();
	}

	public void setColumnFilterValues(Set valuesToFilterOn) {
		filterHandler.setColumnFilterValues(valuesToFilterOn);
		// The new values are applied through the master table; applyFilterValues does nothing
		// unless a subclass overrides it.
		applyFilterValues(filterHandler.getMasterTable());
	}

	public void clear() {
		model.clear();

		container.removeAll();

		setListSelectionEnabled(false);

		container.validate();
		container.repaint();

		// With no master, setColumnVisible and adjustMasterTableSizeForColumnHeader return early
		// until the next rebuild.
		filterHandler.setMasterTable(null);

		setStatusMessage(StatusMessage.NO_MESSAGE, SwingConstants.CENTER);
	}

	/**
	 * Returns the first non-null selected item in container order, top to bottom; the selection
	 * listener clears the other tables, so normally only one has a selection.
	 */
	public Object getSelectedRow() {
		for (Iterator iter = getAllTables().iterator(); iter.hasNext();) {
			GenericTable table = (GenericTable)iter.next();
			if (table.getSelectedItem() != null) {
				return table.getSelectedItem();
			}
		}

		return null;
	}

	public void setSelectedRow(Object selectedRow) {
		if (selectedRow == null) {
			return;
		}

		GenericTable tableToSelectionOn = getTableForRow(selectedRow);

		if (tableToSelectionOn != null) {
			tableToSelectionOn.setSelectedItem(selectedRow);
		} else {
			DebugManager.getDefault().printWarning("Could not find row to select: " + selectedRow);
		}
	}

	/**
	 * Linear scan of every row of every shown table using the model's isRowEqualTo; returns the
	 * first table with a match, or null if none matches or the row is null.
	 */
	public GenericTable getTableForRow(Object selectedRow) {
		if (selectedRow == null) {
			return null;
		}

		for (Iterator iter = getAllTables().iterator(); iter.hasNext();) {
			GenericTable table = (GenericTable)iter.next();
			for (int row = 0; row < table.getModel().getRowCount(); row++) {
				if (table.getModel().isRowEqualTo(row, selectedRow)) {
					return table;
				}
			}
		}
		return null;
	}

	public void displayErrorMessage() {
		setStatusMessage(StatusMessage.ERROR, SwingConstants.CENTER);
	}

	public void displayRetievingMessage() {
		setStatusMessage(StatusMessage.RETRIEVING_DATA, SwingConstants.LEFT);
	}

	public void setListSelectionEnabled(boolean enabled) {
		for (Iterator iter = getAllTables().iterator(); iter.hasNext();) {
			GenericTable table = (GenericTable)iter.next();
			// Removing first keeps a selection model from holding the listener twice when enabled
			// is passed repeatedly.
			table.getSelectionModel().removeListSelectionListener(listSelectionListener);
			if (enabled) {
				table.getSelectionModel().addListSelectionListener(listSelectionListener);
			}
		}
	}

	/**
	 * Acts on the master table only; does nothing before the first rebuild or after clear().
	 */
	public void setColumnVisible(GenericTableColumn column, boolean visible) {
		GenericTable masterTable = filterHandler.getMasterTable();
		if (masterTable == null) {
			return;
		}
		masterTable.setColumnVisible(column, visible);
	}

	public void setSelectionListener(MultiTableSelectionListener multiTableSelectionListener) {
		this.multiTableSelectionListener = multiTableSelectionListener;
	}

	public JComponent getMultiTableComponent() {
		return tableScrollPane;
	}

	public GenericMultiTableModel getModel() {
		return model;
	}

	public void clearSelection() {
		List allTables = getAllTables();
		for (Iterator iter = allTables.iterator(); iter.hasNext();) {
			GenericTable table = (GenericTable)iter.next();
			table.clearSelection();
		}
	}

	public boolean isEditing() {
		return isEditing;
	}

	public PreferenceNodeInterface getPreferences() {
		return preferences;
	}

	public void rebuildTables() {
		// Must run on the event dispatch thread because it replaces Swing children.
		EventQueueUtilities.ensureEventDispatcherThread();
		container.removeAll();

		GridBagBuilder bgb = new GridBagBuilder().setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0);
		int currentRow = 0;

		// With no inner models the container is left empty, NO_ROWS is painted over it and no
		// table is created.
		if (getModel().isEmpty()) {
			setStatusMessage(StatusMessage.NO_ROWS, SwingConstants.CENTER);
			return;
		} else {
			setStatusMessage(StatusMessage.NO_MESSAGE, SwingConstants.CENTER);
		}

		// Master Table
		InnerTableModel masterInnerTableModel = getMasterInnerTableModel();
		List slaveInnerTableModels = getSlaveInnerTableModels();
		MultiTableSeparator masterSeparator = null;

		// Without a master model, the first slave model becomes the master, with its own separator
		if (masterInnerTableModel == null) {
			// remove(0) also takes the promoted model out of the slave list, so the loop below
			// does not build it a second time.
			masterInnerTableModel = (InnerTableModel)slaveInnerTableModels.remove(0);
			masterSeparator = createTableSeparator(masterInnerTableModel);
		}

		GenericTable masterTable = createMasterTableInternal(masterInnerTableModel);
		// An empty master is still created and its header still becomes the scroll pane's column
		// header, but it gets no InnerTableComponent in the container.
		if (masterTable.getModel().getRowCount() != 0) {
			JComponent separatorComponent = masterSeparator == null ? null : masterSeparator.getComponent();
			InnerTableComponent innerTableComponent = new InnerTableComponent(masterTable, separatorComponent);
			container.add(innerTableComponent, bgb.setLocation(0, currentRow++).getConstraints());
		}

		masterTable.setName("Master");
		updateScrollPaneHeader(masterTable);

		// Slave Tables
		for (Iterator iter = slaveInnerTableModels.iterator(); iter.hasNext();) {
			InnerTableModel innerTableModel = (InnerTableModel)iter.next();

			// Empty slave models get neither a table nor a separator.
			if (innerTableModel.getTableModel().getRowCount() == 0) {
				continue;
			}

			MultiTableSeparator tableSeparator = createTableSeparator(innerTableModel);
			GenericTable slaveTable = createSlaveTableInternal(innerTableModel);
			slaveTable.setName(innerTableModel.getName());

			InnerTableComponent innerTableComponent = new InnerTableComponent(slaveTable,
					tableSeparator.getComponent());
			container.add(innerTableComponent, bgb.setLocation(0, currentRow++).getConstraints());
		}
		// The glue row has vertical weight 1.0 while tables have 0.0, so it absorbs the spare
		// height and the tables stay packed at the top.
		container.add(Box.createVerticalGlue(), bgb.setLocation(0, currentRow++).setFill(GridBagConstraints.BOTH, 1.0, 1.0)
				.getConstraints());
		// The slaves were just created and have not yet received the master's sort keys, so they
		// are copied over once here.
		applySortingOnSlaveTables(masterInnerTableModel, masterTable.getFilters().getSortController().getSortKeys());

		container.revalidate();
	}

	/**
	 * Shows a separator only when its table has rows; the table itself stays visible either way.
	 * Then resizes the master for the header-only case.
	 */
	public void adjustInnerTableComponentVisibility() {
		List allInnerTableComponents = getAllInnerTableComponents();
		for (Iterator iter = allInnerTableComponents.iterator(); iter.hasNext();) {
			InnerTableComponent tableComponent = (InnerTableComponent)iter.next();
			GenericTable table = (GenericTable)tableComponent.getTable();
			// For example, a slave whose model has 0 rows gets its separator hidden.
			boolean visible = table.getModel().getRowCount() != 0;

			JComponent separator = tableComponent.getSeparator();
			if (separator != null) {
				separator.setVisible(visible);
			}
		}
		adjustMasterTableSizeForColumnHeader();
	}

	public void setSeparatorsVisible(boolean visible) {
		List allInnerTableComponents = getAllInnerTableComponents();
		for (Iterator iter = allInnerTableComponents.iterator(); iter.hasNext();) {
			InnerTableComponent tableComponent = (InnerTableComponent)iter.next();

			JComponent separator = tableComponent.getSeparator();
			if (separator != null) {
				// ANDed with the current visibility, so passing true never re-shows a separator
				// hidden by adjustInnerTableComponentVisibility, while false hides every
				// separator.
				separator.setVisible(separator.isVisible() && visible);
			}
		}
	}

	private void disableHorizontalScrollFeature(GenericTable table) {
		table.setHorizontalScrollEnabled(false);
		// Removing the action as well means it cannot be invoked through the table's action map.
		table.getActionMap().remove("column.horizontalScroll");
	}

	/**
	 * An empty master is shrunk to 1 pixel high and given the first separator's background; a
	 * master with rows gets the default table background and computed sizes back.
	 */
	private void adjustMasterTableSizeForColumnHeader() {
		GenericTable masterTable = filterHandler.getMasterTable();
		if (masterTable == null) {
			return;
		}

		List allInnerTableComponents = getAllInnerTableComponents();
		// An empty master is never added to the container, so in that case element 0 is the first
		// slave's component.
		InnerTableComponent tableComponent = allInnerTableComponents.isEmpty() ? null
				: (InnerTableComponent)allInnerTableComponents.get(0);

		if (masterTable.getModel().getRowCount() == 0) {
			JComponent separator = null;

			if (tableComponent != null) {
				separator = tableComponent.getSeparator();
			}

			if (separator != null) {
				masterTable.setBackground(separator.getBackground());
			}

			masterTable.setMinimumSize(new Dimension(masterTable.getMinimumSize().width, 1));
			masterTable.setPreferredSize(new Dimension(masterTable.getPreferredSize().width, 1));
		} else {
			// A throwaway JTable supplies the look-and-feel's default table background.
			masterTable.setBackground(new JTable().getBackground());
			// Null makes the layout compute the table's sizes again instead of the fixed 1-pixel
			// height.
			masterTable.setPreferredSize(null);
			masterTable.setMinimumSize(null);
		}

		container.revalidate();
	}

	/**
	 * Called after setColumnFilterValues and, in editing mode, each time a master header filter
	 * changes.
	 */
	public void applyFilterValues(GenericTable filterTable) {
		// Does nothing by default; subclasses apply the filter values
	}

	/**
	 * Built from the container's children, so it holds only the tables currently shown, top to
	 * bottom; an empty master is not included.
	 */
	public List getAllTables() {
		List tables = new ArrayList();
		List allInnerTableComponents = getAllInnerTableComponents();
		for (Iterator iter = allInnerTableComponents.iterator(); iter.hasNext();) {
			InnerTableComponent tableComponent = (InnerTableComponent)iter.next();
			tables.add(tableComponent.getTable());
		}
		return tables;
	}

	private void setupFilterListeners(final GenericTable masterTable) {
		masterTable.addFilterHeaderListener(new FilterHeaderListener() {
			public void filterValueChanged(FilterHeaderEvent event) {
				DebugManager.getDefault().printTrace(
						"Table header column filter changed: " + event.getColumn() + "="
								+ event.getFilterValues());
				applyFilterValues(masterTable);
			}
		});
	}

	/**
	 * Skips the trailing glue and anything else that is not an InnerTableComponent.
	 */
	private List getAllInnerTableComponents() {
		List result = new ArrayList();
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof InnerTableComponent) {
				result.add((InnerTableComponent)components[i]);
			}
		}
		return result;
	}

	private void fireTableSelection(Object selection) {
		if (multiTableSelectionListener != null) {
			multiTableSelectionListener.selectionChanged(selection);
		}
	}

	private void updateScrollPaneHeader(GenericTable masterTable) {
		// The master header lives in the scroll pane's column header, so it stays fixed while all
		// stacked tables scroll beneath it.
		tableScrollPane.setColumnHeaderView(masterTable.getTableHeader());
		tableScrollPane.setCorner(ScrollPaneConstants.UPPER_TRAILING_CORNER,
				masterTable.getColumnControl());

		// Keeping the vertical scrollbar always present keeps room for the upper trailing corner
		// that holds the column control.
		tableScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		// The column header viewport follows the header's own visibility.
		tableScrollPane.getColumnHeader()
				.setVisible(masterTable.getTableHeader().isVisible());
	}

	private GenericTable createMasterTableInternal(InnerTableModel inMasterTableModel) {
		final GenericTable masterTable = createMasterTable(inMasterTableModel);
		// Final copy so the anonymous listener below can capture it.
		final InnerTableModel masterTableModel = inMasterTableModel;

		disableHorizontalScrollFeature(masterTable);

		if (isEditing()) {
			setupFilterListeners(masterTable);
		}

		masterTable.getFilters().addPipelineListener(new PipelineListener() {
			public void contentsChanged(PipelineEvent event) {
				// Type 1: the sort order of the master table changed
				if (event.getType() == 1) {
					// Pushes the master's new sort keys into every slave, so all tables sort the
					// same way.
					applySortingOnSlaveTables(masterTableModel, ((
							FilterPipeline)event.getSource()).getSortController()
							.getSortKeys());
				}
			}
		});

		// Every column add, remove, move, margin or selection change re-copies the master's column
		// layout onto every slave.
		masterTable.getColumnModel().addColumnModelListener(createColumnModelListener(masterTable, masterTableModel));
		masterTable.getSelectionModel().addListSelectionListener(listSelectionListener);

		// From here the filter handler, setColumnVisible and adjustMasterTableSizeForColumnHeader
		// work on this table.
		filterHandler.setMasterTable(masterTable);

		return masterTable;
	}

	private GenericTable createSlaveTableInternal(InnerTableModel innerTableModel) {
		GenericTable slaveTable = createSlaveTable(innerTableModel);

		slaveTable.getSelectionModel().addListSelectionListener(listSelectionListener);
		return slaveTable;
	}

	/**
	 * Skips the master's component by comparing table models by identity; with a null master model
	 * every component counts as a slave.
	 */
	private List getSlaveInnerTableComponents(InnerTableModel masterTableModel) {
		List slaveTables = Lists.newArrayList();
		if (masterTableModel == null) {
			slaveTables.addAll(getAllInnerTableComponents());
			return slaveTables;
		}

		for (Iterator iter = getAllInnerTableComponents().iterator(); iter.hasNext();) {
			InnerTableComponent innerTableComponent = (InnerTableComponent)iter.next();
			if (((GenericTable)innerTableComponent.getTable()).getModel() == masterTableModel.getTableModel()) {
				continue;
			} else {
				slaveTables.add(innerTableComponent);
			}
		}

		return slaveTables;
	}

	private void applySortingOnSlaveTables(InnerTableModel masterTableModel, List sortKeys) {
		for (Iterator iter = getSlaveInnerTableComponents(masterTableModel).iterator(); iter.hasNext();) {
			InnerTableComponent innerTableComponent = (InnerTableComponent)iter.next();
			((GenericTable)innerTableComponent.getTable()).getFilters().getSortController().setSortKeys(sortKeys);
		}
	}

	private TableColumnModelListener createColumnModelListener(final GenericTable masterTable, final InnerTableModel masterTableModel) {
		return new TableColumnModelListener() {
			@Override
			public void columnSelectionChanged(ListSelectionEvent e) {
				adjustColumnOrderAndSizeOfSlaveTables(masterTable, masterTableModel);
			}

			@Override
			public void columnRemoved(TableColumnModelEvent e) {
				adjustColumnOrderAndSizeOfSlaveTables(masterTable, masterTableModel);
			}

			@Override
			public void columnMoved(TableColumnModelEvent e) {
				adjustColumnOrderAndSizeOfSlaveTables(masterTable, masterTableModel);
			}

			@Override
			public void columnMarginChanged(ChangeEvent e) {
				adjustColumnOrderAndSizeOfSlaveTables(masterTable, masterTableModel);
			}

			@Override
			public void columnAdded(TableColumnModelEvent e) {
				adjustColumnOrderAndSizeOfSlaveTables(masterTable, masterTableModel);
			}
		};
	}

	/**
	 * mimicColumns copies from sourceTable onto each slave; it runs on every column model event,
	 * including each margin change during a resize drag.
	 */
	private void adjustColumnOrderAndSizeOfSlaveTables(GenericTable sourceTable, InnerTableModel masterTableModel) {
		List slaveTables = getSlaveInnerTableComponents(masterTableModel);
		for (Iterator iter = slaveTables.iterator(); iter.hasNext();) {
			InnerTableComponent innerTableComponent = (InnerTableComponent)iter.next();
			EnhancedJXTable.mimicColumns(sourceTable, (EnhancedJXTable)innerTableComponent.getTable());
		}
	}

	private void setStatusMessage(StatusMessage status, int alignment) {
		tableScrollPane.setStatusMessage(status, alignment);

		// Revalidate and repaint so the text painted over the viewport is updated.
		container.revalidate();
		container.repaint();
	}

	private ListSelectionListener createListSelectionListener() {
		return new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Ignores intermediate events while the selection is still being adjusted, acting
				// once it settles.
				if (e.getValueIsAdjusting()) {
					return;
				}

				ListSelectionModel selectionModel = (ListSelectionModel)e.getSource();
				// An emptied selection in any table reports null, including the clearSelection
				// calls this listener makes on the other tables below.
				if (selectionModel.isSelectionEmpty()) {
					fireTableSelection(null);
					return;
				}

				for (Iterator iter = getAllTables().iterator(); iter.hasNext();) {
					GenericTable currentTable = (GenericTable)iter.next();
					// Clearing every other table keeps the selection in one table; each cleared
					// table that had a selection fires this listener with an empty selection, so
					// the MultiTableSelectionListener may get null just before the new row.
					if (currentTable.getSelectionModel() != selectionModel) {
						currentTable.clearSelection();
					}
				}

				// With the other tables cleared, getSelectedRow finds the item of the table that
				// fired this event.
				fireTableSelection(getSelectedRow());
			}
		};
	}

	/**
	 * Scroll pane that paints a status message centered over its contents.
	 */
	private static class StatusJScrollPane extends JScrollPane {

		private StatusMessage status = StatusMessage.NO_MESSAGE;
		private Font statusFont;

		public StatusJScrollPane(Component component) {
			super(component);
		}

		public void setStatusMessage(StatusMessage status, int statusAlignment) {
			this.status = status;

			// The italic font is derived again from the pane's current font on each call.
			this.statusFont = getFont();
			this.statusFont = statusFont.deriveFont(Font.ITALIC);

			repaint();
		}

		private StatusMessage getStatus() {
			return status;
		}

		@Override
		public JViewport createViewport() {
			return new JViewport() {
				@Override
				public void updateUI() {
					super.updateUI();
					this.setBackground(UIManager.getColor("Table.background"));
				}
			};
		}

		@Override
		public void paint(Graphics g) {
			// The status text is drawn after super.paint so it appears on top of the tables.
			super.paint(g);
			drawStatus(g, getStatus().getMessage());
		}

		private void drawStatus(Graphics g, String status) {
			if (StringCheck.isStringEmpty(status)) {
				return;
			}

			GuiUtilities.drawCenteredText(
					status, statusFont, getForeground(), getWidth(), getHeight(), g);
		}

	}

	public enum StatusMessage {
		/**
		 * Each constant carries the text painted over the scroll pane; toString returns the same
		 * text as getMessage.
		 */
		NO_MESSAGE(""), NO_ROWS("No entries found."), RETRIEVING_DATA("Retrieving entries..."), ERROR(
				"Error retrieving entries.");

		private final String statusString;

		private StatusMessage(String statusString) {
			this.statusString = statusString;
		}

		public String getMessage() {
			return statusString;
		}

		public String toString() {
			return statusString;
		}

	}

}
