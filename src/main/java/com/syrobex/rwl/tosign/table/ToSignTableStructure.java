/*
 * Describes the to-sign table: five columns whose values are pulled from a signing item's worklist
 * orders, plus priority-colour highlighters for the priority column. The four other columns read
 * only the item's first order, while the priority column combines the highest priority of all its
 * orders. The table reads the highlighters and the permanently sorted columns from here when it is
 * built.
 */
package com.syrobex.rwl.tosign.table;

import DataStructures.CollectionUtilities;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.signing.SigningItem;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.lib.desktoputilities.util.DefaultPriorityHighlightColorProvider;
import com.syrobex.lib.desktoputilities.util.PriorityColorStrategy;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKeyUtilities;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.GenericTableStructure;
import com.syrobex.rwl.dataservice.WorklistDataServiceRegistry;
import com.syrobex.rwl.todo.table.ColumnBuilder;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.util.extractors.PatientNameExtractor;
import com.syrobex.rwl.util.extractors.RequestedProcedurePropertyOrderExtractor;
import com.syrobex.rwl.util.extractors.ScheduledProcedureStepPropertyOrderExtractor;
import com.syrobex.rwl.util.extractors.WorklistOrderComparableExtractor;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ToSignTableStructure extends GenericTableStructure {

	private final Map mPermanentlySortedColumns;
	private final List mHighlighters = Lists.newArrayList();

	public ToSignTableStructure(SiteConfiguration configuration) {
		mPermanentlySortedColumns = Maps.newHashMap();
		configureColumns();
		// Columns are configured first because the highlighter setup looks up the PRIORITY
		// column's index in this structure. Colours come from the passed configuration, unlike the
		// priority values, which use a configuration looked up per item.
		addPriorityHighlighter(this, configuration, mHighlighters, ToSignColumn.PRIORITY);
	}
	
	public Map getPermanentlySortedColumns() {
		return CollectionUtilities.finalMap(mPermanentlySortedColumns);
	}

	/**
	 * Returns the live list the constructor filled; the table copies it into an array.
	 */
	public List getHighlighters() {
		return mHighlighters;
	}

	/**
	 * Returns a fresh set on each call, holding the priority and patient name columns.
	 */
	public Set getAlwaysVisibleColumns() {
		return Sets.newHashSet(new GenericTableColumn[] { ToSignColumn.PRIORITY, ToSignColumn.PATIENT_NAME });
	}

	private void configureColumns() {
		createColumn(ToSignColumn.PRIORITY, "Priority", buildPriorityExtractor());
		createColumn(ToSignColumn.PATIENT_NAME, "Patient Name", build(new PatientNameExtractor()));
		createColumn(ToSignColumn.STUDY_DATE, "Date", build(new RequestedProcedurePropertyOrderExtractor(WorklistRequestedProcedure.DictationDate)));
		createColumn(ToSignColumn.MODALITY, "Modality", build(new ScheduledProcedureStepPropertyOrderExtractor(WorklistScheduledProcedureStep.Modality)));
		createColumn(ToSignColumn.PROCEDURE_DESCRIPTION, "Description", build(new RequestedProcedurePropertyOrderExtractor(WorklistRequestedProcedure.StudyDescription)));
	}

	private void createColumn(GenericTableColumn column, String columnName, SigningItemComparableExtractor extractor) {
		createColumn(new ColumnBuilder(column, columnName).setExtractor(extractor));
	}

	private void createColumn(ColumnBuilder builder) {
		super.createColumn(builder.getColumn(), builder.getColumnName(), builder.getValueClass(), builder.getExtractorFactory(), null, builder.getRenderer(), null, builder.getColumnDefault(), builder.getTooltip());
	}

	/**
	 * Wraps an order extractor so that it reads only the item's first worklist order. An item with
	 * no orders makes next() throw NoSuchElementException.
	 */
	private static SigningItemComparableExtractor build(final WorklistOrderComparableExtractor extractor) {
		return new SigningItemComparableExtractor() {
			public Comparable extractValue(SigningItem item) {
				return extractor.extractValue(((WorklistOrder) item.getWorklistOrders().iterator().next()));
			}
		};
	}

	private static SigningItemComparableExtractor buildPriorityExtractor() {
		return new SigningItemComparableExtractor() {
			public Comparable extractValue(SigningItem item) {
				List worklistOrders = item.getWorklistOrders();
				// The priority key map comes from the site configuration looked up for the first
				// order, and that map is used for every order of the item.
				Map priorityKeyMap = WorklistDataServiceRegistry.lookupSiteConfiguration((WorklistOrder) worklistOrders.get(0)).getPriorityKeyMap();

				// A set, so orders sharing the same highest code add it only once; orders with
				// highest codes X, X and Y leave {X, Y}, and the highest of those according to the
				// map is returned.
				Set priorityKeys = new HashSet();

				for (final Iterator iterator = worklistOrders.iterator(); iterator.hasNext();) {
					WorklistOrder worklistOrder = (WorklistOrder) iterator.next();
					priorityKeys.add(WorklistOrderUtils.getOrderHighestPriorityKey(worklistOrder, priorityKeyMap).getCode());
				}
				return WorklistPropertyKeyUtilities.extractHighestWorklistProperty(priorityKeys, priorityKeyMap);
			}
		};
	}

	/**
	 * Builds highlighters over all priority keys of the configuration, coloured from its highlight
	 * colour maps, for the given column's index, and appends them to the shared list.
	 */
	private static void addPriorityHighlighter(GenericTableStructure structure, SiteConfiguration configuration, List highlighters, GenericTableColumn column) {
		DefaultPriorityHighlightColorProvider priorityColorProvider = new DefaultPriorityHighlightColorProvider(configuration.getPriorityHighlightColorMaps());
		highlighters.addAll(new PriorityColorStrategy(configuration.getPriorityKeyMap().values(), priorityColorProvider).createHighlighters(structure.getColumnIndex(column)));
	}
}
