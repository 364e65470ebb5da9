package com.syrobex.lib.guiutilities.table.generic;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Columns come from the structure; rows come from subclasses. Cell access goes through per-column
 * extractor and mutator factories.
 */
public abstract class GenericTableModel extends AbstractTableModel {

	private final GenericModel mGenericModel;
	private final GenericTableStructure mGenericStructure;

	/**
	 * Validation runs first, so a structure with a gap in its indices fails before the model is
	 * usable.
	 */
	public GenericTableModel(GenericModel theModel, GenericTableStructure structure) {
		validateStructure(structure);
		mGenericModel = theModel;
		mGenericStructure = structure;
	}

	/**
	 * Validates the structure for the model. An IllegalStateException is thrown if the structure does not define a
	 * column at every index.
	 */
	private void validateStructure(GenericTableStructure structure) {
		for (int i = 0; i < structure.getColumnCount(); i++) {
			if (structure.getColumnMetadata(i) == null) {
				throw new IllegalStateException("Invalid structure, expecting column at: " + i);
			}
		}
	}

	public GenericModel getModel() {
		return mGenericModel;
	}

	public GenericTableStructure getStructure() {
		return mGenericStructure;
	}

	public int getColumnIndex(GenericTableColumn column) {
		return getStructure().getColumnIndex(column);
	}

	public int getColumnCount() {
		return mGenericStructure.getColumnCount();
	}

	public Class getColumnClass(int columnIndex) {
		return mGenericStructure.getColumnValueClass(columnIndex);
	}

	public String getColumnName(int columnIndex) {
		return mGenericStructure.getColumnName(columnIndex);
	}

	/**
	 * Returns the column identified by the corresponding model index.
	 * 
	 * @param columnIndex
	 *            the model index of the column identifer
	 * @return the column identified by the corresponding model index
	 */
	public GenericTableColumn getColumnIdentifier(int columnIndex) {
		return mGenericStructure.getColumnIdentifier(columnIndex);
	}

	/**
	 * Returns the value for the cell at the columnIndex. Implementation of this is forwarded to the extractor.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		// A new extractor is made per cell read from the column's factory. Identity factories
		// return a shared one.
		return mGenericStructure
				.getExtractorFactory(getColumnIdentifier(columnIndex)).create(getModel()).extractValue(getRow(rowIndex));
	}

	/**
	 * Sets the value for the cell at the columnIndex. Implementation of this is forwarded to the mutator.
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		// The mutator writes the value to the row object. AbstractTableModel.setValueAt does
		// nothing, so no change event is fired here.
		mGenericStructure
				.getMutatorFactory(getColumnIdentifier(columnIndex)).create(getModel()).setValue(getRow(rowIndex), value);
		super.setValueAt(value, rowIndex, columnIndex);
	}

	/**
	 * Returns the row at the provided rowIndex.
	 * 
	 * @return row at the given rowIndex
	 */
	public abstract Object getRow(int rowIndex);

	/**
	 * Returns all the rows in the model.
	 * 
	 * @return all items in the model
	 */
	public abstract List getRows();

	/**
	 * Determines if the item is equal to the row at the index
	 * 
	 * @return true if the row at the index is equal to the item
	 */
	public boolean isRowEqualTo(int rowIndex, Object item) {
		// item must be non-null, or equals throws.
		Object row = getRow(rowIndex);
		return item.equals(row);
	}
}
