/*
 * Extends ColumnMetadata with what is needed to build and show a column: extractor and mutator
 * factories, cell renderer and editor, column defaults and tooltip. The constructor is private, so
 * instances come only from the static create method. Equality is inherited, so it still depends
 * only on the column identifier. The getClass check in equals keeps an instance of this class
 * unequal to a plain ColumnMetadata that has the same identifier.
 */
package com.syrobex.lib.guiutilities.table.generic;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class EnhancedColumnMetadata extends ColumnMetadata
{
	/**
	 * Creates, for a given GenericModel, the ComparableExtractor that reads this column's value
	 * from a row.
	 */
	private final ExtractorFactory mExtractorFactory;
	private final MutatorFactory mMutatorFactory;
	private final TableCellRenderer mRenderer;
	private final TableCellEditor mEditor;
	/**
	 * Supplies the fallback visibility and width that the preference code uses when nothing is
	 * stored for this column.
	 */
	private final ColumnDefault mColumnDefault;
	private final String mTooltip;
	
	private EnhancedColumnMetadata(
			final GenericTableColumn column,
			final int columnIndex,
			final String columnName,
			final Class valueClass,
			final ExtractorFactory extractorFactory,
			final MutatorFactory mutatorFactory,
			final TableCellRenderer renderer,
			final TableCellEditor editor,
			final ColumnDefault columnDefault,
			final String tooltip)
	{
		super(column, columnIndex, columnName, valueClass);
		mExtractorFactory = extractorFactory;
		mMutatorFactory = mutatorFactory;
		mRenderer = renderer;
		mEditor = editor;
		mColumnDefault = columnDefault;
		mTooltip = tooltip;
	}
	
	public static EnhancedColumnMetadata create(
			final GenericTableColumn column,
			final int columnIndex,
			final String columnName, 
			final Class valueClass,
			final ExtractorFactory extractorFactory,
			final MutatorFactory mutatorFactory,
			final TableCellRenderer renderer,
			final TableCellEditor editor,
			final ColumnDefault columnDefault,
			final String tooltip)
	{
		return new EnhancedColumnMetadata(column, columnIndex, columnName, valueClass, extractorFactory, mutatorFactory, renderer, editor, columnDefault, tooltip);
	}

	public ExtractorFactory getExtractorFactory()
	{
		return mExtractorFactory;
	}

	public MutatorFactory getMutatorFactory()
	{
		return mMutatorFactory;
	}

	public TableCellRenderer getRenderer()
	{
		return mRenderer;
	}

	public TableCellEditor getEditor()
	{
		return mEditor;
	}

	public ColumnDefault getColumnDefault()
	{
		return mColumnDefault;
	}

	public String getTooltip()
	{
		return mTooltip;
	}
}
