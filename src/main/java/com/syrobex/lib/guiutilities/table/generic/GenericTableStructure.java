package com.syrobex.lib.guiutilities.table.generic;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Two maps share the same metadata objects, one keyed by identifier and one by index. Both must
 * stay in step, and indices run 0..n-1 with no gaps.
 */
public abstract class GenericTableStructure implements GenericTableDrawingStructure {

	private final Map mColumnsToMetadataMap = new HashMap();
	private final Map mColumnsIndexToMetadataMap = new HashMap();

	@Override
	public TableCellRenderer getRenderer(GenericTableColumn identifier) {
		EnhancedColumnMetadata metadata = (EnhancedColumnMetadata) mColumnsToMetadataMap.get(identifier);
		return metadata.getRenderer();
	}

	@Override
	public TableCellEditor getEditor(GenericTableColumn identifier) {
		EnhancedColumnMetadata metadata = (EnhancedColumnMetadata) mColumnsToMetadataMap.get(identifier);
		return metadata.getEditor();
	}

	public int getColumnIndex(GenericTableColumn identifier) {
		EnhancedColumnMetadata metadata = (EnhancedColumnMetadata) mColumnsToMetadataMap.get(identifier);
		return metadata.getColumnIndex();
	}

	public boolean isColumnSupported(GenericTableColumn identifier) {
		return mColumnsToMetadataMap.containsKey(identifier);
	}

	public EnhancedColumnMetadata getColumnMetadata(int columnIndex) {
		return (EnhancedColumnMetadata) mColumnsIndexToMetadataMap.get(columnIndex);
	}

	public Class getColumnValueClass(int columnIndex) {
		return ((EnhancedColumnMetadata) mColumnsIndexToMetadataMap.get(columnIndex)).getValueClass();
	}

	public GenericTableColumn getColumnIdentifier(int columnIndex) {
		return ((EnhancedColumnMetadata) mColumnsIndexToMetadataMap.get(columnIndex)).getColumn();
	}

	public String getColumnName(int columnIndex) {
		return ((EnhancedColumnMetadata) mColumnsIndexToMetadataMap.get(columnIndex)).getColumnName();
	}

	public int getColumnCount() {
		// Count of indexed columns. With no gaps, it is also the next free index.
		return mColumnsIndexToMetadataMap.size();
	}

	/**
	 * HashMap, so the order is arbitrary. Every defined column is included, even those with an
	 * unsorted order.
	 */
	public Map getColumnDefaultSortOrders() {
		Map orders = new HashMap();
		for (Iterator it = mColumnsToMetadataMap.entrySet().iterator(); it.hasNext();) {
			Entry entry = (Entry) it.next();
			orders.put(entry.getKey(), ((EnhancedColumnMetadata) entry.getValue()).getColumnDefault()
					.getTernarySortOrder());
		}

		return orders;
	}

	/**
	 * Creates a column with the following metadata. The column gets the next free column index. An exception will be
	 * thrown if the column is already defined.
	 * 
	 * @param column
	 *            identifier object for this column
	 * @param columnName
	 *            default name of the column
	 * @param columnClass
	 *            class of the values of this column
	 * @param extractorFactory
	 *            factory for getting extractor that gets values from model rows for this column
	 * @param mutatorFactory
	 *            factory for getting mutator that sets values on model rows for this column
	 * @param renderer
	 *            default renderer for this column
	 * @param editor
	 *            default editor for this column
	 * @param columnDefault
	 *            object describing the enhanced properties for a column
	 * @param columnTooltip
	 *            column tooltip
	 */
	public void createColumn(GenericTableColumn column, String columnName, Class columnClass,
			ExtractorFactory extractorFactory, MutatorFactory mutatorFactory, TableCellRenderer renderer,
			TableCellEditor editor, ColumnDefault columnDefault, String columnTooltip) {

		// The new index equals the current count, so columns get 0, 1, 2... in the order they are
		// created.
		int columnIndex = mColumnsIndexToMetadataMap.size();

		EnhancedColumnMetadata metadata =
				EnhancedColumnMetadata.create(column, columnIndex, columnName, columnClass, extractorFactory,
						mutatorFactory, renderer, editor, columnDefault, columnTooltip);

		// The duplicate check runs before either map is written, so a rejected column leaves the
		// structure unchanged.
		EnhancedColumnMetadata existingMetadata = (EnhancedColumnMetadata) mColumnsToMetadataMap.get(column);
		if (existingMetadata != null) {
			throw new IllegalArgumentException("Column: " + column + " is already defined with a different "
					+ "column index: " + existingMetadata.getColumnIndex());
		}

		mColumnsIndexToMetadataMap.put(columnIndex, metadata);
		mColumnsToMetadataMap.put(column, metadata);
	}

	public ExtractorFactory getExtractorFactory(GenericTableColumn column) {
		return ((EnhancedColumnMetadata) mColumnsToMetadataMap.get(column)).getExtractorFactory();
	}

	public MutatorFactory getMutatorFactory(GenericTableColumn column) {
		return ((EnhancedColumnMetadata) mColumnsToMetadataMap.get(column)).getMutatorFactory();
	}

	public boolean isDefined(GenericTableColumn column) {
		return mColumnsToMetadataMap.get(column) != null;
	}

	public String getColumnTooltip(GenericTableColumn identifier) {
		return ((EnhancedColumnMetadata) mColumnsToMetadataMap.get(identifier)).getTooltip();
	}

	/**
	 * By default no column is forced visible; subclasses override this.
	 */
	public Set getAlwaysVisibleColumns() {
		return Collections.emptySet();
	}

}
