package com.syrobex.rwl.todo.table;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistOrder.OrderProperty;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure.RequestedProcedureProperty;
import com.syrobex.lib.desktoputilities.util.DefaultPriorityHighlightColorProvider;
import com.syrobex.lib.desktoputilities.util.PriorityColorStrategy;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.GenericTableStructure;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.localstate.LocalState;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.rwl.util.extractors.WorklistOrderComparableExtractor;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.decorator.SortOrder;

public abstract class TodoTableStructure extends GenericTableStructure {
	/**
	 * Keyed by column index, not by column object. A column must already be created before it is
	 * added here.
	 */
	public final Map mPermanentlySortedColumns = new HashMap();
	/**
	 * The reference is final but the map itself can still be changed. LinkedHashMap keeps the
	 * order in which entries were added.
	 */
	public final LinkedHashMap mPatientClassMapping;
	public final LinkedHashMap mPatientLocationMapping;

	public abstract List getHighlighters();

	public TodoTableStructure() {
		// Starts both mappings empty, so a subclass using this constructor has no patient class or
		// location entries.
		this(new LinkedHashMap(), new LinkedHashMap());
	}

	/**
	 * The given maps are copied, so later changes by the caller do not affect this structure.
	 */
	public TodoTableStructure(LinkedHashMap aPatientClassMapping, LinkedHashMap aPatientLocationMapping) {
		mPatientClassMapping = new LinkedHashMap(aPatientClassMapping);
		mPatientLocationMapping = new LinkedHashMap(aPatientLocationMapping);
	}

	public void createColumn(GenericTableColumn aColumn, String aColumnName, OrderProperty aProperty) {
		// Sets no visibility, sort order, renderer or tooltip, so those stay as the builder holds
		// them.
		createColumn((new WorklistOrderColumnBuilder(aColumn, aColumnName)).setOrderProperty(aProperty));
	}

	public void createColumn(GenericTableColumn aColumn, String aColumnName, RequestedProcedureProperty aProperty, DefaultColumnVisibility defaultVisibility, TernarySortOrder defaultSortOrder, boolean latestVersion) {
		// The latestVersion flag goes to the builder together with the requested procedure
		// property, and the given defaults set the initial visibility and sort order.
		createColumn((new WorklistOrderColumnBuilder(aColumn, aColumnName)).setRequestedProcedureProperty(aProperty, latestVersion).setColumnDefault(defaultVisibility, defaultSortOrder));
	}

	public void createColumn(GenericTableColumn aColumn, String aColumnName, Class<?> aType, WorklistOrderComparableExtractor anExtractor, TableCellRenderer aRenderer) {
		// Every builder setter here is chained on the value the previous one returns, so all
		// settings land on the same builder.
		createColumn((new WorklistOrderColumnBuilder(aColumn, aColumnName)).setValueClass(aType).setExtractor(anExtractor).setRenderer(aRenderer));
	}

	public void createColumn(GenericTableColumn aColumn, String aColumnName, Class<?> aType, WorklistOrderComparableExtractor anExtractor) {
		createColumn((new WorklistOrderColumnBuilder(aColumn, aColumnName)).setValueClass(aType).setExtractor(anExtractor));
	}

	public void createColumn(GenericTableColumn aColumn, String aColumnName, Class<?> aType, WorklistOrderComparableExtractor anExtractor, DefaultColumnVisibility defaultVisibility, TernarySortOrder defaultSortOrder) {
		createColumn((new WorklistOrderColumnBuilder(aColumn, aColumnName)).setValueClass(aType).setExtractor(anExtractor).setColumnDefault(defaultVisibility, defaultSortOrder));
	}

	/**
	 * This is the fullest overload, setting class, extractor, defaults, renderer and tooltip in
	 * one chain.
	 */
	public void createColumn(GenericTableColumn aColumn, String aColumnName, Class<?> aType, WorklistOrderComparableExtractor anExtractor, DefaultColumnVisibility defaultVisibility, TernarySortOrder defaultSortOrder, TableCellRenderer aTableCellRenderer, String aTooltip) {
		createColumn((new WorklistOrderColumnBuilder(aColumn, aColumnName)).setValueClass(aType).setExtractor(anExtractor).setColumnDefault(defaultVisibility, defaultSortOrder).setRenderer(aTableCellRenderer).setTooltip(aTooltip));
	}

	/**
	 * Arguments the builder does not carry are passed as null.
	 */
	public void createColumn(ColumnBuilder aBuilder) {
		checkArgument(aBuilder);
		// The base call's argument order is fixed: column, name, class, extractor factory, null,
		// renderer, null, column default, tooltip.
		super.createColumn(aBuilder.getColumn(), aBuilder.getColumnName(), aBuilder.getValueClass(), aBuilder.getExtractorFactory(), null, aBuilder.getRenderer(), null, aBuilder.getColumnDefault(), aBuilder.getTooltip());
	}

	private static void checkArgument(ColumnBuilder aBuilder) {
		// Overloads that set no extractor, no order property and no requested procedure property
		// fail here with IllegalArgumentException.
		if (aBuilder.getExtractorFactory() == null) {
			throw new IllegalArgumentException("Missing parameter: mExtractorFactory");
		}
	}

	/**
	 * The state is looked up by accession number and patient id, so the order must carry a Patient
	 * property. Otherwise this throws NullPointerException.
	 */
	public static WorklistOrderComparableExtractor createStateExtractor(final LocalOrderStateTracker aLocalOrderStateTracker) {
		return new WorklistOrderComparableExtractor() {
			// Returns LocalState, which narrows the Comparable of the generic method below.
			public LocalState extractValue(WorklistOrder aWorkflowItem) {
				WorklistPatient aPatient = (WorklistPatient) aWorkflowItem.getProperty(WorklistOrder.Patient);
				return aLocalOrderStateTracker.getLocalState(new WorkflowItemId(aWorkflowItem.getAccessionNumber(), aPatient.getPatientId()));
			}

			// Bridges the untyped interface method by casting, so passing anything other than a
			// WorklistOrder throws ClassCastException.
			public Comparable extractValue(Object anObject) {
				return extractValue((WorklistOrder) anObject);
			}
		};
	}

	public Map getPermanentlySortedColumns() {
		// Hands out the map through CollectionUtilities.finalMap instead of the field, although
		// the field is also public.
		return CollectionUtilities.finalMap(mPermanentlySortedColumns);
	}

	/**
	 * Indexes the column as currently positioned. A second call for the same column replaces the
	 * earlier sort order.
	 */
	public void addPermanentlySortedColumn(GenericTableColumn aColumn, SortOrder orderType) {
		// The key is the int from getColumnIndex, boxed to Integer. For example, a column at index
		// 2 added twice, first ascending and then descending, ends with the single entry 2 mapped
		// to descending.
		mPermanentlySortedColumns.put(this.getColumnIndex(aColumn), orderType);
	}

	/**
	 * Highlighters are appended to aHighlighters, not returned. They are keyed by the priority
	 * column's current index.
	 */
	public static void addPriorityHighlighter(GenericTableStructure aTableStructure, SiteConfiguration aConfig, List aHighlighters, GenericTableColumn aPriorityColumn) {
		// The colour provider is built from the site's priority highlight colour maps. The
		// strategy gets the values of the priority key map, not its keys.
		DefaultPriorityHighlightColorProvider theHighlightColorProvider = new DefaultPriorityHighlightColorProvider(aConfig.getPriorityHighlightColorMaps());
		aHighlighters.addAll((new PriorityColorStrategy(aConfig.getPriorityKeyMap().values(), theHighlightColorProvider)).createHighlighters(aTableStructure.getColumnIndex(aPriorityColumn)));
	}
}
