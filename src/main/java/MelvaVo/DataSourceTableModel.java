package MelvaVo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * This table model stores information to be displayed in the JTable.
 */

public class DataSourceTableModel extends AbstractTableModel
{
	/**
	 * Categories handed to the comparator that orders the rows.
	 */
	private static final DisplayLabel[] columnTypes =
		{ DataSourceRegistry.localDatabaseSource, ConnectionType.LABEL, DicomQueryUtilities.dicomCategory, LocalSource.LABEL };
	/**
	 * Holds DataSourceCellRenderer rows, plus a TableCellRendererEditor series row directly below
	 * each checked row that has series. Access is guarded by this.
	 */
	private List rows;
	private DataSourcePriorityComparator sorter;
	/**
	 * Only one row animation runs at a time; starting a new one stops the previous one.
	 */
	private RowHeightAnimator activeAnimation;
	private DataSourceTable parentComponent;
	
	// A list of ItemListenerSource objects notified when rows are checked or unchecked
	private List listeners = new ArrayList();
	
	/**
	 * This constructor instantiates the list and fills it with the given data
	 * sources
	 * 
	 * @param parentComponent
	 *            the component the table is in. Its viewport size is updated
	 *            when new rows appear.
	 * @param rows
	 *            the data sources to show
	 */
	public DataSourceTableModel(final DataSourceTable parentComponent, final List rows)
	{
		this.parentComponent = parentComponent;
		// The list must exist before setDataSources, which reads the current checks. On
		// construction none are found, so no check is restored.
		this.rows = new ArrayList();
		sorter = new DataSourcePriorityComparator(columnTypes);
		setDataSources(rows);
	}
	
	@Override
	public boolean isCellEditable(final int row, final int col)
	{
		// Whether a cell is editable is decided by the row object, because the single column's
		// value is the whole row.
		if (getValueAt(row, col) instanceof EditableCellSource)
		{
			return ((EditableCellSource) getValueAt(row, col)).isEditable();
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Returns the name of the header.
	 * 
	 * @param i
	 *            The index of the table's header
	 */
	@Override
	public String getColumnName(final int i)
	{
		return "";
	}
	
	/**
	 * Returns the number of columns.
	 * 
	 * @return the number of columns.
	 */
	@Override
	public int getColumnCount()
	{
		// There is one column with an empty header, and each row object is its cell.
		return 1;
	}
	
	/**
	 * Returns the number of rows
	 * 
	 * @return the number of rows.
	 */
	@Override
	public synchronized int getRowCount()
	{
		return rows.size();
	}
	
	/**
	 * Returns the value for the specified index in the table
	 * 
	 * @param row
	 *            Row index
	 * @param col
	 *            Column index
	 * 
	 * @return the row object, or null if either index is -1
	 */
	@Override
	public synchronized Object getValueAt(final int row, final int col)
	{
		// -1 gives null. Any other out-of-range index throws from the list.
		if (row != -1 && col != -1)
		{
			return rows.get(row);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Returns a list of DataSource objects of all data source rows.
	 */
	public List getSelectedDataSources()
	{
		final List selectedDSList = new ArrayList();
		// These lookups scan a snapshot, so the lock is not held while iterating.
		final Object[] rowsArray = getRowsArray();
		for (int i = 0; i < rowsArray.length; i++)
		{
			// Every data source row is included, checked or not. Series rows are skipped.
			if (rowsArray[i] instanceof DataSourceCellRenderer)
			{
				selectedDSList.add(((DataSourceCellRenderer) rowsArray[i]).getImageSet());
			}
		}
		return selectedDSList;
	}
	
	/**
	 * Sorts the rows using the row comparator.
	 */
	public void sortRows()
	{
		synchronized (this)
		{
			Collections.sort(rows, sorter);
		}
		
		fireRowsChanged();
	}
	
	/**
	 * Signal to the renderers that rows have changed and need to be repainted
	 */
	public void fireRowsChanged()
	{
		this.fireTableDataChanged();
	}
	
	/**
	 * Return the list of rows in an array.
	 */
	public synchronized Object[] getRowsArray()
	{
		return rows.toArray(new Object[rows.size()]);
	}
	
	/**
	 * Return the row index of the data source specified. If it is not in the
	 * table, -1 will be returned.
	 */
	public int indexOfDataSource(final SeriesLocator dsi)
	{
		final Object[] rowsArray = getRowsArray();
		for (int i = 0; i < rowsArray.length; i++)
		{
			if (rowsArray[i] instanceof DataSourceCellRenderer)
			{
				final DataSourceCellRenderer renderer = (DataSourceCellRenderer) rowsArray[i];
				// Rows are matched by SeriesLocator equality, and the first match is returned.
				if (renderer.getImageSet().equals(dsi))
				{
					return i;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Find the index of the specified object.
	 * 
	 * @param row
	 * @return the index, or -1 if not found
	 */
	public int indexOfRow(final Object row)
	{
		final Object[] rowsArray = getRowsArray();
		for (int i = 0; i < rowsArray.length; i++)
		{
			if (rowsArray[i].equals(row))
			{
				return i;
			}
		}
		
		return -1;
	}
	
	public void addRowListener(final ItemListenerSource listener)
	{
		// Adding the same listener again has no effect.
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}
	
	public void addDataSourceRow(final SeriesLocator dataSource)
	{
		final DataSourceCellRenderer newRenderer = new DataSourceCellRenderer(dataSource);
		// The row is appended and then moved into place by the sort below, so each added row
		// causes a full sort and a table refresh.
		insertRow(newRenderer, getRowCount());
		
		if (newRenderer.hasSeries())
		{
			// Only rows with series show or hide a series row. Every row reports check changes
			// through checkedListener.
			newRenderer.addListener("SELECTED", rowSelectionListener);
		}
		newRenderer.addListener("SELECTED", checkedListener);
		sortRows();
	}
	
	/**
	 * Sets the datasources to the parameter. This will clear old listing and
	 * replace it.
	 * 
	 * If the DataSource objects were previously added, the checks will be
	 * restored
	 * 
	 * @param dataSourcesToSet
	 *            A list of DataSource objects.
	 */
	public void setDataSources(final List dataSourcesToSet)
	{
		synchronized (this)
		{
			// Maintain the list of selections
			final List previouslySelected = getDataSources();
			// The checked data sources were captured just above, before this replacement drops the
			// old rows.
			rows = new ArrayList();
			final Iterator itRows = dataSourcesToSet.iterator();
			while (itRows.hasNext())
			{
				final Object o = itRows.next();
				if (o instanceof SeriesLocator)
				{
					addDataSourceRow((SeriesLocator) o);
				}
				else
				{
					// Any element that is not an SeriesLocator throws here, and the rows already added
					// stay in the model.
					throw new IllegalArgumentException("Only accepts DataSource objects, received " + o);
				}
			}
			
			// Restore the selection based on data sources
			final Iterator itSelected = previouslySelected.iterator();
			while (itSelected.hasNext())
			{
				final SeriesLocator dSource = (SeriesLocator) itSelected.next();
				// Checks are restored by SeriesLocator equality once all rows exist. Data sources that
				// are no longer listed are skipped.
				final DataSourceCellRenderer row = findRow(dSource);
				if (row != null)
				{
					row.setSelected(true);
				}
			}
		}
	}
	
	/**
	 * Returns a list of DataSource objects of the checked rows.
	 * 
	 * @return a List of datasource objects
	 */
	public List getDataSources()
	{
		final List datasources = new ArrayList();
		final Iterator itSelected = getCheckedRows().iterator();
		while (itSelected.hasNext())
		{
			final DataSourceCellRenderer row = (DataSourceCellRenderer) itSelected.next();
			
			datasources.add(row.getImageSet());
		}
		return datasources;
	}
	
	/**
	 * Returns a list of DataSourceCellRenderer objects that are checked.
	 * 
	 * @return a List of DataSourceCellRenderers
	 */
	public List getCheckedRows()
	{
		final List checkedRows = new ArrayList();
		final Object[] rowsArray = getRowsArray();
		for (int i = 0; i < rowsArray.length; i++)
		{
			if (rowsArray[i] instanceof DataSourceCellRenderer)
			{
				final DataSourceCellRenderer renderer = (DataSourceCellRenderer) rowsArray[i];
				if (renderer.isSelected())
				{
					checkedRows.add(renderer);
				}
			}
		}
		
		return checkedRows;
	}
	
	/**
	 * Returns the list of all rows that are in the model.
	 * 
	 * @return a List of DataSourceCellRenderers
	 */
	public List getAllRows()
	{
		final List allRows = new ArrayList();
		final Object[] rowsArray = getRowsArray();
		for (int i = 0; i < rowsArray.length; i++)
		{
			if (rowsArray[i] instanceof DataSourceCellRenderer)
			{
				allRows.add((DataSourceCellRenderer) rowsArray[i]);
			}
		}
		
		return allRows;
	}
	
	/**
	 * Inserts a row at the specified index
	 * 
	 * @param row
	 *            Object representing a row
	 * @param location
	 *            Index where we want to insert the row
	 */
	public void insertRow(final Object row, final int location)
	{
		synchronized (this)
		{
			// location must be between 0 and the row count.
			rows.add(location, row);
		}
		fireRowsChanged();
	}
	
	/**
	 * Removes a row in the table and notifies the table that it has been
	 * updated
	 * 
	 * @param location
	 *            Position of the row to remove
	 */
	public void removeRow(final int location)
	{
		synchronized (this)
		{
			// An unknown row gives -1 and makes this throw.
			rows.remove(location);
		}
		fireRowsChanged();
	}
	
	/**
	 * Finds the row of the given data source
	 * 
	 * @param dataSource
	 *            the first row whose data source is equal to this is returned
	 * @return the row if found, null otherwise
	 */
	public DataSourceCellRenderer findRow(final SeriesLocator dataSource)
	{
		final Object[] rowsArray = getRowsArray();
		for (int i = 0; i < rowsArray.length; i++)
		{
			if (rowsArray[i] instanceof DataSourceCellRenderer)
			{
				final DataSourceCellRenderer renderer = (DataSourceCellRenderer) rowsArray[i];
				if (renderer.getImageSet().equals(dataSource))
				{
					return renderer;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Inserts a row to the table model in an animated fashion revealing the
	 * contents as the row increases in height.
	 * 
	 * @param row
	 *            the row to add in
	 * @param location
	 *            where the row should be added
	 * @param notifyParent
	 *            whether or not to notify the parent that the contents of the
	 *            internal viewport should be resized
	 */
	private void insertRowAnimated(final TableCellRendererEditor row, final int location, final boolean notifyParent)
	{
		if (activeAnimation != null)
		{
			activeAnimation.stopAnimation();
		}
		
		insertRow(row, location);
		
		// The row is already inserted at this point; only the height animation is skipped when the
		// table is hidden or notifyParent is false.
		if (notifyParent && parentComponent.isShowing())
		{
			activeAnimation = new RowHeightAnimator(VisibilityState.SHOW, row, parentComponent, new Runnable()
			{
				@Override
				public void run()
				{
					parentComponent.updatePreferredViewportSize();
				}
			});
			activeAnimation.startAnimation();
		}
		
	}
	
	/**
	 * Removes a row from the table model in an animated fashion shrinking the
	 * renderer as the renderer is removed
	 * 
	 * @param row
	 *            the row to remove
	 * @param notifyParent
	 *            whether or not changes to the row should change the
	 *            appropriate sizing of the viewport
	 */
	private void removeRowAnimated(final TableCellRendererEditor row, final boolean notifyParent)
	{
		if (activeAnimation != null)
		{
			activeAnimation.stopAnimation();
		}
		
		// Removal waits until the hide animation ends, and the index is looked up at that moment
		// because other rows may have moved in the meantime.
		final Runnable afterRemoveRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				final int index = indexOfRow(row);
				removeRow(index);
			}
		};
		
		if (notifyParent && parentComponent.isShowing())
		{
			activeAnimation = new RowHeightAnimator(VisibilityState.HIDE, row, parentComponent, afterRemoveRunnable);
			activeAnimation.startAnimation();
		}
		else
		{
			// Without an animation the row is removed at once.
			afterRemoveRunnable.run();
		}
	}
	
	/**
	 * Tells the row listeners that a data source was checked or unchecked
	 * 
	 * @param dSource
	 * @param selected
	 */
	private void notifyRowSelected(final SeriesLocator dSource, final boolean selected)
	{
		// The loop runs over a copy of the listeners.
		final ItemListenerSource[] listenersAsArray = (ItemListenerSource[]) listeners.
			toArray(new ItemListenerSource[listeners.size()]);
		for (int i = 0; i < listenersAsArray.length; i++)
		{
			if (selected)
			{
				// A checked data source is passed to addItemListener and an unchecked one to
				// removeItemListener.
				listenersAsArray[i].addItemListener(dSource);
			}
			else
			{
				listenersAsArray[i].removeItemListener(dSource);
			}
		}
	}
	
	/**
	 * Shows or hides the series row below a row when its selection changes.
	 */
	private PropertyChangeListener rowSelectionListener = new PropertyChangeListener()
	{
		@Override
		public void propertyChange(final PropertyChangeEvent e)
		{
			final DataSourceCellRenderer renderer = (DataSourceCellRenderer) e.getSource();
			// show the list when selected
			if (renderer.hasSeries())
			{
				// The series row always sits directly below its parent row.
				final int seriesRow = indexOfRow(renderer) + 1;
				if (renderer.isSelected())
				{
					insertRowAnimated(new TableCellRendererEditor(renderer), seriesRow, true);
					
				}
				else
				{
					// This expects the row below to be the series row inserted when the row was
					// checked.
					final TableCellRendererEditor seriesTable = (TableCellRendererEditor) getValueAt(seriesRow, 0);
					removeRowAnimated(seriesTable, true);
				}
			}
			else
			{
				// A row without series only needs repainting.
				DataSourceTableModel.this.fireTableRowsUpdated(indexOfRow(renderer), indexOfRow(renderer));
			}
		} // propertyChanged
	};
	
	/**
	 * Used to tell the model that the row was checked or unchecked.
	 */
	private PropertyChangeListener checkedListener = new PropertyChangeListener()
	{
		@Override
		public void propertyChange(final PropertyChangeEvent e)
		{
			final DataSourceCellRenderer renderer = (DataSourceCellRenderer) e.getSource();
			// The SELECTED property carries a Boolean as its new value.
			notifyRowSelected(renderer.getImageSet(), ((Boolean) e.getNewValue()).booleanValue());
		}
	};
}
//DataSourceTableModel.java
