/*
 * Saves and restores a GenericTable's column visibility, width, order, sort keys and
 * horizontal-scroll flag under the preference node named by the base key. A Columns child holds
 * one node per column identifier. Loading starts from caller-supplied defaults, lets stored values
 * override them, and applies the result to the table. It then records the view indices of stored
 * columns the table no longer defines. Saving is coalesced onto the Swing event queue. It writes
 * visibility and width, then view indices that skip the recorded ones, then sort keys and the
 * scroll flag.
 */
package com.syrobex.lib.guiutilities.table.generic;

import com.syrobex.lib.guiutilities.table.AbstractEnhancedJXTablePreferencesSupport;
import com.syrobex.lib.guiutilities.table.EnhancedJXTablePreferencesSupport;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.PreferenceNodeUtilities;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableColumn;

import org.jdesktop.swingx.decorator.SortKey;
import org.jdesktop.swingx.decorator.SortOrder;
import org.jdesktop.swingx.table.TableColumnExt;

public class GenericPreferenceSupport implements EnhancedJXTablePreferencesSupport
{
	/**
	 * An int preference cannot hold null, so this value stands for "no width" while reading: a
	 * stored or fallback width equal to it becomes null.
	 */
	private static final int NULL_WIDTH_HOLDER = Integer.MAX_VALUE;

	/**
	 * Node and key names under the table node; renaming them leaves earlier saved preferences
	 * unread.
	 */
	public static final String COLUMNS_KEY = "Columns";
	public static final String VISIBLE_KEY = "Visible";
	public static final String WIDTH_KEY = "Width";
	public static final String VIEW_INDEX_KEY = "View index";

	public static final String SORT_IDS_KEY = "Sort ids";
	public static final String SORT_ORDERS_KEY = "Sort orders";

	public static final String TABLE_HORIZONTAL_SCROLLBAR_ENABLED_KEY = "Horizontal Scrollbar Enabled";
	
	/**
	 * View indices still stored for columns the table no longer defines; writeViewIndex skips them
	 * so those entries keep their slots.
	 */
	private final List mLockedViewIndices = new ArrayList();
	
	private final GenericTable mTable;
	private final String mPreferencesBaseKeyName;
	private final PreferenceNodeInterface mPreferencesRoot;

	/**
	 * True from scheduling a save until it has run, so repeated calls in between queue no further
	 * tasks.
	 */
	private boolean mSaveRequested = false;

	public GenericPreferenceSupport(
			final GenericTable table,
			final PreferenceNodeInterface preferencesRoot,
			final String preferencesBaseKeyName)
	{
		mTable = table;
		mPreferencesRoot = preferencesRoot;
		mPreferencesBaseKeyName = preferencesBaseKeyName;
	}
	
	@Override
	public void loadPreferences(final LinkedHashMap columnPreferences, final LinkedHashMap sortPreferences) 
	{
		// Start with a copy of the default settings and override with saved preferences.
		final LinkedHashMap defaultColumns = buildColumnPreferences(columnPreferences);
		// Entries keep the insertion order of sortPreferences.
		final List sortKeys = buildSortKeys(sortPreferences);
		
		final boolean currentHorizontalScrollbarEnabled = loadHorizontalScrollbarEnabled();
		
		// Mutates both collections in place: defaultColumns ends up holding only visible columns
		// in stored order, and sortKeys is replaced when stored keys exist.
		overrideWithPreferences(defaultColumns, sortKeys);
		applyPreferences(defaultColumns, sortKeys, currentHorizontalScrollbarEnabled);
		
		// View indices saved for columns that are no longer defined are kept reserved.
		determineLockedViewIndices();
	}

	@Override
	public void savePreferences() 
	{
		// We throttle the saving of preferences so that if a bunch of events (each of which requires
		// saving) happen fast, we save only once.
		if (mSaveRequested)
		{
			return;
		}
		mSaveRequested = true;
		// The write runs later on the event thread, so it captures the table state after the whole
		// burst of changes.
		EventQueue.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					savePreferencesInternal();
				}
				finally
				{
					// Cleared even if the write throws, so later saves are not blocked for good.
					mSaveRequested = false;
				}
			}
		});
	}

	private void savePreferencesInternal()
	{
		final PreferenceNodeInterface pni = getTableNode();

		final PreferenceNodeInterface columns = pni.preferenceNodeInterface(COLUMNS_KEY);
		writeVisibilityAndWidth(columns);

		writeViewIndex(columns);

		writeTernarySort(pni);
		writeHorizontalScrollbarEnabled(pni);
	}

	private void writeHorizontalScrollbarEnabled(final PreferenceNodeInterface pni)
	{
		// The third argument is the currently stored flag, which falls back to false.
		pni.putBoolean(
				TABLE_HORIZONTAL_SCROLLBAR_ENABLED_KEY,
				getTable().isHorizontalScrollEnabled(),
				loadHorizontalScrollbarEnabled());
	}
	
	private void writeTernarySort(final PreferenceNodeInterface pni)
	{
		final List sortKeys = getTable().getSortController().getSortKeys();
		final List ids = new ArrayList();
		final List orders = new ArrayList();
		for (final Object key : sortKeys)
		{
			final SortKey sortKey = (SortKey) key;
			// Stores column identifiers as text, not model indices, so loadColumnSortOrder maps
			// them back by identifier.
			ids.add(getTable().getStructure().getColumnIdentifier(sortKey.getColumn()).toString());
			orders.add(sortKey.getSortOrder().toString());
		}
		// Both lists are written in one runAtomicCommit call; if their stored lengths ever differ,
		// loadColumnSortOrder drops all stored keys.
		pni.runAtomicCommit(new Runnable()
		{
			@Override
			public void run()
			{
				PreferenceNodeUtilities.setStringList(pni, SORT_IDS_KEY, ids);
				PreferenceNodeUtilities.setStringList(pni, SORT_ORDERS_KEY, orders);
			}
		});
	}
	
	private void writeViewIndex(final PreferenceNodeInterface columnsNode)
	{
		int assignedViewIndex = 0;
		// Walks the columns returned by getColumns(false) in their order and gives each the next
		// free index.
		for (final TableColumn column : (List<TableColumn>) (List) getTable().getColumns(false))
		{
			final PreferenceNodeInterface pni = columnsNode.preferenceNodeInterface((column.getIdentifier().toString()));

			// Example: with locked indices {1}, three columns get 0, 2 and 3.
			while (mLockedViewIndices.contains(assignedViewIndex))
			{
				assignedViewIndex++;
			}
			final int thisTableNodeViewIndexValue = assignedViewIndex;
			assignedViewIndex++;
			
			// The third argument is the stored index, or the column's structure index when none is
			// stored.
			pni.putInt(
					VIEW_INDEX_KEY,
					thisTableNodeViewIndexValue,
					pni.getInt(VIEW_INDEX_KEY, getTable().getStructure().getColumnIndex((GenericTableColumn) column.getIdentifier())));
		}
	}
	
	private void writeVisibilityAndWidth(final PreferenceNodeInterface columns)
	{
		// Loops over every defined column, so a hidden column gets its visibility stored as false
		// too.
		for (int columnIdx = 0; columnIdx < getTable().getStructure().getColumnCount(); columnIdx++)
		{
			final EnhancedColumnMetadata columnMetadata = getTable().getStructure().getColumnMetadata(columnIdx);
			// Saving
			final PreferenceNodeInterface pni = columns.preferenceNodeInterface(columnMetadata.getColumn().toString());
			final TableColumnExt  tableColumnExt = getTable().getColumnExt(columnMetadata.getColumn());
			
			final ColumnDefault columnDefault = columnMetadata.getColumnDefault();
			// The fallback passed on is the stored flag, or the ColumnDefault visibility when none
			// is stored.
			setColumnVisibility(pni, tableColumnExt.isVisible(), columnDefault.getColumnVisibility() == DefaultColumnVisibility.VISIBLE);
				
			// A null default width counts as 0 for the fallback here.
			pni.putInt(
					WIDTH_KEY,
					tableColumnExt.getPreferredWidth(),
					pni.getInt(WIDTH_KEY, columnDefault.getWidth() == null ? 0 : columnDefault.getWidth()));
		}
	}
	
   	private static void setColumnVisibility(final PreferenceNodeInterface pni, final boolean visible, final boolean defaultVisible)
	{
		pni.putBoolean(VISIBLE_KEY, visible, getColumnVisibility(pni, defaultVisible));
	}
   	
   	private static boolean getColumnVisibility(final PreferenceNodeInterface pni, final boolean defaultValue)
   	{
   		return pni.getBoolean(VISIBLE_KEY, defaultValue);
   	}
   	
	public boolean isGenericSchemaPresent()
	{
		// The generic schema counts as present as soon as a Columns child exists under the table
		// node.
		for (final String child : getTableNode().childrenNames())
		{
			if (COLUMNS_KEY.equals(child))
			{
				return true;
			}
		}
		return false;
	}
	
	public List buildSortKeys(final LinkedHashMap sortPreferences)
	{
		final List sortKeys = new ArrayList();
		for (final Map.Entry sortColumn : (Set<Map.Entry>) sortPreferences.entrySet())
		{
			// Keys must be GenericTableColumn identifiers and values SortOrder; each identifier
			// becomes its structure index, and other types fail with ClassCastException.
			sortKeys.add(new SortKey((SortOrder) sortColumn.getValue(), getTable().getStructure().getColumnIndex((GenericTableColumn) sortColumn.getKey())));
		}
		return sortKeys;
	}
	   	
   	public LinkedHashMap buildColumnPreferences(final LinkedHashMap columnPreferences)
   	{
        final LinkedHashMap defaultColumns = new LinkedHashMap();
		for (final Map.Entry preference : (Set<Map.Entry>) columnPreferences.entrySet())
		{
			// Re-keys the map from identifiers to the table's TableColumn objects, keeping each
			// value (a width or null) and the insertion order.
			defaultColumns.put(getTable().getColumn(preference.getKey()), preference.getValue());
		}
		return defaultColumns;
   	}
	
	private boolean loadHorizontalScrollbarEnabled()
	{
		// With no stored flag, horizontal scrolling is off.
		return getTableNode().getBoolean(TABLE_HORIZONTAL_SCROLLBAR_ENABLED_KEY, false);
	}
	
	public void applyPreferences(final LinkedHashMap defaultColumns, final List sortKeys, final boolean horizontalScrollbarEnabled)
	{
		// The same map decides both which columns are visible and the column order.
		getTable().setVisibleColumns(defaultColumns);
		getTable().setColumnOrder(defaultColumns);
		getTable().getSortController().setSortKeys(sortKeys);
		getTable().setHorizontalScrollEnabled(horizontalScrollbarEnabled);
	}

	private void overrideWithPreferences(final LinkedHashMap defaultColumns, final List sortKeys)
	{
		final List columnPositions = new ArrayList();
		
		// Let's restore the user's column selection and order.
		final PreferenceNodeInterface columns = getTableNode().preferenceNodeInterface(COLUMNS_KEY);
		// Visits every defined column by structure position; that position also serves as the
		// fallback view index.
		for (int columnPosition = 0; columnPosition < getTable().getStructure().getColumnCount(); columnPosition++)
		{
			final GenericTableColumn columnIdentifier = getTable().getStructure().getColumnIdentifier(columnPosition);
			final TableColumn tableColumn = getTable().getColumn(columnIdentifier);
			final PreferenceNodeInterface pni = columns.preferenceNodeInterface(columnIdentifier.toString());

			columnPositions.addAll(loadVisibilityAndWidth(defaultColumns, columnPosition, tableColumn, pni));
		}
		// Sorting the collected positions gives the new column order, and rebuilding the map
		// leaves hidden columns out.
		replaceVisibilityAndWidth(defaultColumns, columnPositions);

		final List sortKeyProxy = loadColumnSortOrder();
		// An empty stored list, including one dropped for mismatched sizes, keeps the default sort
		// keys.
		if (!sortKeyProxy.isEmpty())
		{
			sortKeys.clear();
			sortKeys.addAll(sortKeyProxy);
		}
	}

	private List loadColumnSortOrder()
	{
		final List ids = PreferenceNodeUtilities.getStringList(getTableNode(), SORT_IDS_KEY);
		final List orders = PreferenceNodeUtilities.getStringList(getTableNode(), SORT_ORDERS_KEY);
		final List sortKeys = new ArrayList(ids.size());
		
		// Example: three stored ids but two orders logs an error and yields no keys at all.
		if (ids.size() != orders.size())
		{
			DebugManager.getDefault().printError("Visible sort column identifier and sort order list sizes do not match: " + ids.size() + " versus " + orders.size());
			return sortKeys;
		}
		final Iterator idsIterator = ids.iterator();
		final Iterator ordersIteraror = orders.iterator();
		while (idsIterator.hasNext())
		{
			final String id = (String) idsIterator.next();
			final String order = (String) ordersIteraror.next();
			
			// Stored ids the table cannot resolve to an identifier are skipped.
			final GenericTableColumn columnIdentifier = getTable().lookupColumnIdentifier(id);
			if (columnIdentifier == null)
			{
				// not found in the permanent column list, ignore it
				continue;
			}
			final SortOrder sortOrder = AbstractEnhancedJXTablePreferencesSupport.preferenceValueToSortOrder(order);
			try
			{
				final TableColumn tableColumn = getTable().getColumnByIdentifier(columnIdentifier);
				// The key takes the TableColumn's model index; a column missing from the table
				// throws IllegalArgumentException and is skipped below.
				sortKeys.add(new SortKey(sortOrder, tableColumn.getModelIndex()));
			}
			catch (IllegalArgumentException e)
			{
			    // not found in the table's column list, ignore it
			}
		}
		return sortKeys;
	}
	
   	/**
   	 * Returns an empty list for a hidden column, or one position carrying its stored view index
   	 * and width.
   	 */
   	private List loadVisibilityAndWidth(
   			final LinkedHashMap defaultColumns,
   			final int columnPosition,
   			final TableColumn tableColumn,
			final PreferenceNodeInterface pni)
   	{
   		final List columnPositions = new ArrayList();
   		final EnhancedColumnMetadata columnMetadata = getTable().getStructure().getColumnMetadata(columnPosition);
		final boolean visible = getColumnVisibility(pni, columnMetadata.getColumnDefault().getColumnVisibility() == DefaultColumnVisibility.VISIBLE);
		if (visible)
		{
			final int columnViewIndex = pni.getInt(VIEW_INDEX_KEY, columnPosition);
			final Object existingWidthValue = defaultColumns.get(tableColumn);
			// Example: with no width in the map the fallback is Integer.MAX_VALUE; if nothing is
			// stored either, getInt returns that and the width becomes null.
			final Integer defaultWidth = existingWidthValue == null ? NULL_WIDTH_HOLDER : (Integer) existingWidthValue;
			Integer columnWidth = pni.getInt(WIDTH_KEY, defaultWidth);
			if (columnWidth == NULL_WIDTH_HOLDER)
			{
				columnWidth = null;
			}
			columnPositions.add(new GenericPreferenceSupportColumnPosition(tableColumn, columnViewIndex, columnWidth));
		}
		return columnPositions;
   	}
   	
   	private void replaceVisibilityAndWidth(final LinkedHashMap defaultColumns, final List columnPositions)
   	{
		// The order comes from GenericPreferenceSupportColumnPosition's compareTo.
		Collections.sort(columnPositions);
		// The caller's map is cleared and refilled, so entries for columns now hidden are dropped.
		defaultColumns.clear();
		for (final Object columnPosition : columnPositions)
		{
			final GenericPreferenceSupportColumnPosition position = (GenericPreferenceSupportColumnPosition) columnPosition;
			defaultColumns.put(position.mTableColumn, position.mWidth);
		}
   	}
   
   	/**
   	 * Goes through the stored child names under Columns; each name the table structure does not
   	 * define adds its stored view index to mLockedViewIndices.
   	 */
   	private void determineLockedViewIndices()
   	{
   		final PreferenceNodeInterface tableNode = getPreferencesRoot().preferenceNodeInterface((getPreferencesBaseKeyName()));
   		final PreferenceNodeInterface column = tableNode.preferenceNodeInterface(COLUMNS_KEY);
   		for (final String child : column.childrenNames())
   		{
   			final GenericTableColumn columnIdentifier = getTable().lookupColumnIdentifier(child);
   			if (!getTable().getStructure().isDefined(columnIdentifier))
   			{
   				final PreferenceNodeInterface columnNode = column.preferenceNodeInterface(child);
   				final int viewIndex = columnNode.getInt(VIEW_INDEX_KEY, 123456789);
   				mLockedViewIndices.add(viewIndex);
   			}
   		}
   	}

	private GenericTable getTable()
	{
		return mTable;
	}

	private PreferenceNodeInterface getPreferencesRoot()
	{
		return mPreferencesRoot;
	}

	private PreferenceNodeInterface getTableNode()
	{
		// Looked up on each call rather than cached.
		return getTableNode(getPreferencesRoot(), getPreferencesBaseKeyName());
	}

	private static PreferenceNodeInterface getTableNode(final PreferenceNodeInterface preferencesRoot, final String key)
	{
		return preferencesRoot.preferenceNodeInterface(key);
	}

	private String getPreferencesBaseKeyName()
	{
		return mPreferencesBaseKeyName;
	}
}
