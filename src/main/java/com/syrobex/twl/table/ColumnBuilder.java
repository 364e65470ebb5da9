/*
 * Builds column descriptions without changing the builder it is called on. Each setter clones the
 * current builder, changes only the copy and returns it, so a partly configured builder can serve
 * as a shared template and be extended differently for each column. The three property setters
 * take the value class from a model property and wrap the matching worklist-item extractor in an
 * extractor factory. The getters then expose the collected settings. Object.clone copies fields by
 * reference, so the copies share the column, renderer and extractor factory objects.
 */
package com.syrobex.twl.table;

import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistOrderMetadata.TranscriptionistOrderProperty;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem.TranscriptionistWorklistItemProperty;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedure.TranscriptionistProcedureProperty;
import com.syrobex.lib.guiutilities.table.generic.ColumnDefault;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.ExtractorFactory;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.IdentityExtractorFactory;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;
import com.syrobex.twl.util.extractors.ProcedurePropertyExtractor;
import com.syrobex.twl.util.extractors.TWItemPropertyExtractor;
import com.syrobex.twl.util.extractors.TranscriptionistOrderPropertyComparableExtractor;
import com.syrobex.twl.util.extractors.TranscriptionistWorklistItemComparableExtractor;

import javax.swing.table.TableCellRenderer;

public class ColumnBuilder implements Cloneable {
	private GenericTableColumn mColumn;
	private Class mValueClass;
	private ExtractorFactory mExtractorFactory;
	private TableCellRenderer mRenderer;
	/**
	 * A fresh builder describes a visible, unsorted column. setColumnDefault replaces this value
	 * and, like this initialiser, passes null as the third argument.
	 */
	private ColumnDefault mColumnDefault = new ColumnDefault(DefaultColumnVisibility.VISIBLE, TernarySortOrder.NOT_SORTED, null);
	private String mTooltip;
	private String mColumnName;

	/**
	 * The column identity and display name are fixed here; no setter changes them, so every copy
	 * derived from this builder carries the same pair.
	 */
	public ColumnBuilder(GenericTableColumn inColumn, String inColumnName) {
		mColumn = inColumn;
		mColumnName = inColumnName;

	}

	/**
	 * Both arguments are checked before cloning, so a rejected call creates no copy, and the
	 * builder it was called on stays unchanged either way.
	 */
	public ColumnBuilder setColumnDefault(DefaultColumnVisibility inDefaultColumnVisibility, TernarySortOrder inDefaultColumnOrder) {
		if (inDefaultColumnVisibility == null) {
			throw new NullPointerException("defaultColumnVisibility cannot be null.");
		}
		if (inDefaultColumnOrder == null) {
			throw new NullPointerException("order cannot be null.");
		}
		ColumnBuilder newColumnBuilder = cloneSafe();
		newColumnBuilder.mColumnDefault = new ColumnDefault(inDefaultColumnVisibility, inDefaultColumnOrder, null);
		return newColumnBuilder;
	}

	public ColumnBuilder setOrderProperty(TranscriptionistOrderProperty inOrderProperty) {
		return buildColumnBuilder(inOrderProperty, new TranscriptionistOrderPropertyComparableExtractor(inOrderProperty));
	}

	public ColumnBuilder setProcedureProperty(TranscriptionistProcedureProperty inProcedureProperty) {
		return buildColumnBuilder(inProcedureProperty, new ProcedurePropertyExtractor(inProcedureProperty));
	}
	
	public ColumnBuilder setTranscriptionWorklistItemProperty(TranscriptionistWorklistItemProperty inProperty) {
		return buildColumnBuilder(inProperty, new TWItemPropertyExtractor(inProperty));
	}

	/**
	 * Sets the value class and the extractor together from one property. A later setValueClass or
	 * setExtractor on the returned copy can still replace either of them on its own.
	 */
	private ColumnBuilder buildColumnBuilder(ModelProperty inModelProperty, TranscriptionistWorklistItemComparableExtractor inTWExtractor) {
		ColumnBuilder newColumnBuilder = cloneSafe();
		newColumnBuilder.mValueClass = inModelProperty.getValueClass();
		newColumnBuilder.mExtractorFactory = new IdentityExtractorFactory(inTWExtractor);
		return newColumnBuilder;
	}

	public ColumnBuilder setValueClass(Class inClass) {
		ColumnBuilder newColumnBuilder = cloneSafe();
		newColumnBuilder.mValueClass = inClass;
		return newColumnBuilder;
	}

	/**
	 * Unlike the property setters, this leaves mValueClass as it was, which is null on a builder
	 * where no value class or property has been set.
	 */
	public ColumnBuilder setExtractor (TranscriptionistWorklistItemComparableExtractor inTWExtractor) {
		ColumnBuilder newColumnBuilder = cloneSafe();
		newColumnBuilder.mExtractorFactory = new IdentityExtractorFactory(inTWExtractor);
		return newColumnBuilder;
	}

	public ColumnBuilder setRenderer (TableCellRenderer inRenderer) {
		ColumnBuilder newColumnBuilder = cloneSafe();
		newColumnBuilder.mRenderer = inRenderer;
		return newColumnBuilder;
	}

	public ColumnBuilder setTooltip(String inTooltip) {
		ColumnBuilder newColumnBuilder = cloneSafe();
		newColumnBuilder.mTooltip = inTooltip;
		return newColumnBuilder;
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
	 * Object.clone succeeds because the class implements Cloneable, so the catch turns an
	 * unexpected checked exception into an unchecked one and the setters need not declare it.
	 */
	private ColumnBuilder cloneSafe() {
		try {
			return (ColumnBuilder) this.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new IllegalStateException("This object should be clonable");
		}
	}
}
