/*
 * Collects the settings for one table column: name, value class, extractor factory, renderer,
 * tooltip, and default visibility and sort. Each setter returns a changed copy made with
 * Object.clone and leaves this instance untouched. Because clone makes a shallow copy, copies
 * share the column, renderer and extractor objects, but setting a field on one copy never affects
 * another. A partly set-up builder can therefore serve as a base for several columns.
 */
package com.syrobex.rwl.todo.table;

import com.syrobex.datamodels.ModelProperty;
import com.syrobex.lib.guiutilities.table.generic.ColumnDefault;
import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.ExtractorFactory;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.IdentityExtractorFactory;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;

import javax.swing.table.TableCellRenderer;

/**
 * Holds the settings of a table column.
 * Each setter returns a modified copy, leaving this instance unchanged.
 */
public class ColumnBuilder implements Cloneable {
	private GenericTableColumn mColumn;
	private String mColumnName;
	private Class mValueClass;
	private ExtractorFactory mExtractorFactory;
	private TableCellRenderer mRenderer;
	/**
	 * Defaults to visible and not sorted. The third ColumnDefault argument is always null in this
	 * class.
	 */
	private ColumnDefault mColumnDefault = new ColumnDefault(
		DefaultColumnVisibility.VISIBLE,
		TernarySortOrder.NOT_SORTED,
		null
	);
	private String mTooltip;


	/**
	 * Only the column and its name are set here. Value class, extractor, renderer and tooltip stay
	 * null until their setters are used.
	 */
	public ColumnBuilder(final GenericTableColumn column, final String name) {
		mColumn = column;
		mColumnName = name;
	}

	public ColumnBuilder setColumnDefault(
		final DefaultColumnVisibility defaultColumnVisibility,
		final TernarySortOrder order
	) {
		// Unlike the other setters, this one rejects null with a NullPointerException before any
		// copy is made.
		if (defaultColumnVisibility == null) {
			throw new NullPointerException("defaultColumnVisibility cannot be null.");
		}
		if (order == null) {
			throw new NullPointerException("order cannot be null.");
		}

		final ColumnBuilder columnBuilder = cloneSafe();
		columnBuilder.mColumnDefault = new ColumnDefault(defaultColumnVisibility, order, null);
		return columnBuilder;
	}

	/**
	 * Sets the value class from the model property and wraps the extractor in one step. It matches
	 * calling setValueClass and then setExtractor, but makes one copy instead of two.
	 */
	public ColumnBuilder buildColumnBuilder(final ModelProperty modelProperty, final ComparableExtractor extractor) {
		final ColumnBuilder builder = cloneSafe();
		builder.mValueClass = modelProperty.getValueClass();
		builder.mExtractorFactory = new IdentityExtractorFactory(extractor);
		return builder;
	}

	public ColumnBuilder setValueClass(final Class valueClass) {
		final ColumnBuilder builder = cloneSafe();
		builder.mValueClass = valueClass;
		return builder;
	}

	public ColumnBuilder setExtractor(final ComparableExtractor extractor) {
		final ColumnBuilder builder = cloneSafe();
		// Each call wraps the extractor in a new IdentityExtractorFactory held only by the
		// returned copy.
		builder.mExtractorFactory = new IdentityExtractorFactory(extractor);
		return builder;
	}

	public ColumnBuilder setRenderer(final TableCellRenderer renderer) {
		final ColumnBuilder builder = cloneSafe();
		builder.mRenderer = renderer;
		return builder;
	}

	public ColumnBuilder setTooltip(final String tooltip) {
		final ColumnBuilder builder = cloneSafe();
		builder.mTooltip = tooltip;
		return builder;
	}

	public GenericTableColumn getColumn() {
		return mColumn;
	}

	public String getColumnName() {
		return mColumnName;
	}

	public Class getValueClass() {
		return mValueClass;
	}

	public ExtractorFactory getExtractorFactory() {
		return mExtractorFactory;
	}

	public TableCellRenderer getRenderer() {
		return mRenderer;
	}

	public ColumnDefault getColumnDefault() {
		return mColumnDefault;
	}

	public String getTooltip() {
		return mTooltip;
	}

	/**
	 * ColumnBuilder implements Cloneable, so clone does not throw here; the catch only satisfies
	 * the checked exception.
	 */
	private ColumnBuilder cloneSafe() {
		try {
			return (ColumnBuilder) this.clone();
		} catch (final CloneNotSupportedException e) {
			throw new IllegalStateException("This object should be clonable");
		}
	}
}
