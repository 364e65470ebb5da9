/*
 * Shows a patient's worklist orders as a stack of tables, one per patient group: the active
 * patient's group is the master table and candidate patients' groups are slave tables, all backed
 * by inner models held in MultiPatientOrderTableModel. replaceOrders clears the tables and filter
 * editors, has the model regroup the orders, then calls rebuildTables, which uses the
 * createMasterTable, createSlaveTable and createTableSeparator factories here. applyFilterValues
 * reads the master's column filters and applies them to every inner model in two passes: match
 * expressions first, then relevant-prior state. Selections and relevance checkbox toggles in any
 * table update relevance through the model; selections are also passed on to the
 * PreviewPanelListener.
 */
package com.syrobex.rwl.todo.previewpanel;

import DataStructures.CollectionUtilities;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.lib.guiutilities.table.filterheader.FilterHeaderEditor;
import com.syrobex.lib.guiutilities.table.filtering.ColumnFilterDefinition;
import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;
import com.syrobex.lib.guiutilities.table.generic.GenericTable;
import com.syrobex.lib.guiutilities.table.multitable.DefaultMultiTableFilterHandler;
import com.syrobex.lib.guiutilities.table.multitable.GenericMultiTable;
import com.syrobex.lib.guiutilities.table.multitable.InnerTableModel;
import com.syrobex.lib.guiutilities.table.multitable.MultiTableSeparator;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataServiceRegistry;
import com.syrobex.rwl.todo.previewpanel.filtering.PatientOrderFilterMatchExpressionBuilder;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.integration.RelevantPriorManager;
import com.syrobex.worklistservice.lib.WorklistSearchUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiPatientOrderTable extends GenericMultiTable
{
	/**
	 * Receives each order selected in any inner table, after setupSelectionListener has marked
	 * that order relevant.
	 */
	private final PreviewPanelListener mPreviewPanelListener;

	public MultiPatientOrderTable(MultiPatientOrderTableModel patientOrderTableModel, PreferenceNodeInterface preferences, boolean isWritable, PreviewPanelListener previewPanelListener)
	{
		super(patientOrderTableModel, isWritable, preferences, new DefaultMultiTableFilterHandler());
		mPreviewPanelListener = previewPanelListener;
	}

	/**
	 * Runs on the event dispatch thread only. Clears first so old listeners and filter values are
	 * gone, then rebuilds the models and the tables in that order, because the tables are created
	 * from the new inner models.
	 */
	public void replaceOrders(WorklistPatient activePatient, OrderId activeOrderId, List activeOrders, Map patientSimilarityMap)
	{
		EventQueueUtilities.ensureEventDispatcherThread();

		// clear the contents of the table
		this.clear();

		// A null patient is only logged and rebuilding goes on; with no active patient no inner
		// model counts as the exact patient, so getMasterInnerTableModel returns null afterwards.
		if(activePatient == null)
		{
			DebugManager.getDefault().printWarning("Current patient should not be null when populating the Patient order list");
		}
		DebugManager.getDefault().printTrace("Repopulating patient order table, active patient is: " + activePatient + ", active order: " + activeOrderId);
		((MultiPatientOrderTableModel)getModel()).rebuildModels(activePatient, activeOrderId, activeOrders, patientSimilarityMap);
		this.rebuildTables();
	}

	/**
	 * Reads the exact patient's orders before filtering, through the master inner model, so it
	 * expects the active patient to have a group.
	 */
	public List getUnfilteredExactPatientOrders()
	{
		return CollectionUtilities.finalList(getMasterInnerTableModel().getTableModel().getUnfilteredWorklistOrders());
	}

	/**
	 * Searches only candidate groups, so the exact patient's id finds nothing here; an unknown id
	 * gives the shared immutable empty list.
	 */
	public List getUnfilteredPatientOrders(String patientId)
	{
		PatientOrderInnerTableModel candidateModel = ((MultiPatientOrderTableModel)getModel()).getCandidateModel(patientId);
		if (candidateModel == null)
		{
			return Collections.EMPTY_LIST;
		}
		return CollectionUtilities.finalList(candidateModel.getTableModel().getUnfilteredWorklistOrders());
	}

	/**
	 * Exact patient's orders come first, then those of each candidate whose separator model is
	 * marked relevant, in the model's sorted group order (confidence, then date proximity).
	 */
	public List getAllOrdersOfRelevantPatients()
	{
		List allPriorOrders = new ArrayList();
		allPriorOrders.addAll(getUnfilteredExactPatientOrders());
		List<PatientOrderInnerTableModel> relevantCandidateModels =
			((MultiPatientOrderTableModel)getModel()).getRelevantCandidateModels();
		for (PatientOrderInnerTableModel model : relevantCandidateModels)
		{
			allPriorOrders.addAll(model.getTableModel().getUnfilteredWorklistOrders());
		}
		return CollectionUtilities.finalList(allPriorOrders);
	}

	/**
	 * Unlike the unfiltered getters, this reads the rows each table model currently holds, so it
	 * reflects filtering; it covers every group, exact and candidate.
	 */
	public List getAllVisibleWorklistOrders()
	{
		List priorOrders = new ArrayList();
		for (PatientOrderInnerTableModel model : 
			 (List<PatientOrderInnerTableModel>) ((MultiPatientOrderTableModel)getModel()).getAllModels())
		{
			for (int i = 0; i < model.getTableModel().getRowCount(); i++)
			{
				priorOrders.add(model.getTableModel().getRow(i));
			}
		}
		return priorOrders;
	}

	/**
	 * Detaches every table from the relevant prior manager and resets every filter header editor
	 * before the base clear, so the next set of tables starts with no filter values and the old
	 * tables stop receiving relevance events.
	 */
	@Override
	public void clear()
	{
		for (PatientOrderTable table : (List<PatientOrderTable>) getAllTables())
		{
			table.removeRelevantPriorManagerListener();
		}
		Set<FilterHeaderEditor> filterHeaderEditors = ((PatientOrderTableStructure)
			((MultiPatientOrderTableModel)getModel()).getTableStructure()).
			getFilters().getFilterHeaderEditorRendererMap().keySet();
		for (FilterHeaderEditor editor : filterHeaderEditors)
		{
			editor.resetFilterValues();
		}
		super.clear();
	}

	/**
	 * getTableForRow finds the inner table holding the order; if none holds it, nothing gets
	 * focus.
	 */
	public void requestTableFocusForRow(WorklistOrder patientOrder)
	{
		PatientOrderTable table = (PatientOrderTable) getTableForRow(patientOrder);
		if (table != null)
		{
			table.requestFocus();
		}
	}

	/**
	 * Filter values come only from the master table and are applied to every group, slaves
	 * included, so one header filters the whole stack; a null master leaves everything unchanged.
	 * Visibility of inner tables is adjusted last, after every model holds its new filtered
	 * orders.
	 */
	public void applyFilterValues(PatientOrderTable master)
	{
		if (master == null)
		{
			return;
		}

		Set filterValues = master.getColumnFilterValues();

		DebugManager.getDefault().printTrace("Refreshing Patient Order table content with query: ");
		DebugManager.getDefault().printTrace("  ->" + filterValues);
		for (PatientOrderInnerTableModel model : (List<PatientOrderInnerTableModel>) ((MultiPatientOrderTableModel)getModel()).getAllModels())
		{
			List filteredOrders = filterPatientOrder(model.getTableModel(), filterValues);		
			// The RELEVANT_PRIOR column is filtered here against the relevant prior manager rather
			// than by the match expression of filterPatientOrder.
			ColumnFilterDefinition relevantFilterDefinition = master.getColumnFilterValue(PatientOrderColumn.RELEVANT_PRIOR);
			filteredOrders = filterByRelevantPriors(relevantFilterDefinition, filteredOrders);
			model.getTableModel().setFilteredOrders(filteredOrders);
		}

		adjustInnerTableComponentVisibility();
	}

	public MultiTableSeparator createTableSeparator(PatientOrderInnerTableModel innerModel)
	{
		return new PatientOrderTableSeparator(innerModel.getSeparatorModel());
	}

	/**
	 * Built like a slave table except for the last constructor argument, which is isEditing() here
	 * and false for slaves.
	 */
	public PatientOrderTable createMasterTable(PatientOrderInnerTableModel patientOrderTableModel)
	{
		PatientOrderTable table = new PatientOrderTable(patientOrderTableModel.getTableModel(), getPreferences(), isEditing(), 
														(PatientOrderTableStructure)
														((MultiPatientOrderTableModel)getModel()).getTableStructure(), isEditing());
		// the master table should get the extra relevant column
		setupSelectionListener(table);
		return table;
	}

	public PatientOrderTable createSlaveTable(PatientOrderInnerTableModel patientOrderTableModel)
	{
		PatientOrderTable table = new PatientOrderTable(patientOrderTableModel.getTableModel(), getPreferences(), isEditing(), 
														(PatientOrderTableStructure)
														((MultiPatientOrderTableModel)getModel()).getTableStructure(), false);
		setupSelectionListener(table);
		return table;
	}

	/**
	 * The exact patient's inner model, or null when no group belongs to the active patient.
	 */
	public PatientOrderInnerTableModel getMasterInnerTableModel()
	{
		return ((MultiPatientOrderTableModel)getModel()).getExactPatientModel();
	}

	/**
	 * Every inner model except the exact patient's, in the model's sorted order.
	 */
	public List getSlaveInnerTableModels()
	{
		return new ArrayList(((MultiPatientOrderTableModel)getModel()).getCandidateModels());
	}

	/**
	 * Master and slave tables share this listener logic. A selection first sets the order relevant
	 * (the model ignores this for the active order) and only then notifies the preview panel, so
	 * the listener sees the updated relevance.
	 */
	private void setupSelectionListener(PatientOrderTable table)
	{
		table.setPatientOrderTableListener(new PatientOrderTableListener()
		{
			public void patientOrderSelected(WorklistOrder worklistOrder)
			{
				((MultiPatientOrderTableModel)getModel()).setIsRelevant(WorklistOrderUtils.extractOrderId(worklistOrder), true);
				mPreviewPanelListener.patientOrderSelected(worklistOrder);
			}

			public void relevantCheckboxToggled(WorklistOrder worklistOrder)
			{
				((MultiPatientOrderTableModel)getModel()).toggleRelevantPriorSelection(worklistOrder);
			}
		});
	}

	/**
	 * Keeps orders whose relevance in the active RelevantPriorManager equals one of the filter's
	 * Boolean values; a null definition or empty value list returns the input as is, and a
	 * non-Boolean value throws IllegalArgumentException. Example: values [true], orders A
	 * (relevant) and B (not relevant) give [A]. With [true, false], the true matches come first,
	 * then the false ones; an order whose relevance is null matches neither.
	 */
	private List filterByRelevantPriors(ColumnFilterDefinition filterDefinition,
										List matchingOrders)
	{
		if(filterDefinition==null)
		{
			return matchingOrders;
		}
		List filterValues = filterDefinition.getFilterValues();
		if(filterValues==null || filterValues.isEmpty())
		{
			return matchingOrders;
		}
		List finalList = new ArrayList();
		RelevantPriorManager relevantPriorManager = 
			((MultiPatientOrderTableModel)getModel()).getActiveRelevantPriorManager();
		for (Iterator it = filterValues.iterator(); it.hasNext(); )
		{
			Object value = it.next();
			if(!(value instanceof Boolean))
			{
				throw new IllegalArgumentException(
					"RELEVANT filter value requires Boolean value, not "+value+
					" of class "+value.getClass());
			}
			Boolean bool = (Boolean)value;
			for (Iterator it2 = matchingOrders.iterator(); it2.hasNext(); )
			{
				WorklistOrder order = (WorklistOrder)it2.next();
				Boolean isRelevant = 
					relevantPriorManager.isRelevant(WorklistOrderUtils.extractOrderId(order));
				if(bool.equals(isRelevant))
				{
					finalList.add(order);
				}
			}
		}
		return finalList;
	}

	/**
	 * Works on a copy of the unfiltered orders; an empty set returns a new empty list without
	 * building a match expression. Otherwise the first order supplies the site configuration used
	 * for the study date property name.
	 */
	private List filterPatientOrder(PatientOrderTableModel tableModel, Set filterValues)
	{
		Collection unfilteredPatientOrders = new ArrayList(tableModel.getUnfilteredWorklistOrders());
		if(unfilteredPatientOrders.isEmpty())
		{
			return new ArrayList(unfilteredPatientOrders);
		}
		
		WorklistOrder firstOrder = (WorklistOrder)unfilteredPatientOrders.iterator().next();
		MatchConverterLookup matchConverterLookup = createMatchConverterLookup(firstOrder);
		PatientOrderFilterMatchExpressionBuilder builder = new PatientOrderFilterMatchExpressionBuilder();

		List filteredPatientOrders = WorklistSearchUtilities.filterOrders(unfilteredPatientOrders,
				builder.buildMatch(filterValues, matchConverterLookup));

		return filteredPatientOrders;
	}

	/**
	 * Answers null for username and order status; the study date property name is looked up on
	 * every call from the given order's site configuration.
	 */
	private static MatchConverterLookup createMatchConverterLookup(final WorklistOrder worklistOrder)
	{
		return new MatchConverterLookup()
		{
			public String getUsername()
			{
				return null;
			}

			public String getOrderStatus(String value)
			{
				return null;
			}
			
			public String getStudyDatePropertyName()
			{
				return WorklistDataServiceRegistry.lookupSiteConfiguration(worklistOrder).getStudyDateSource()
						.getDateProperty().getName();
			}
		};
	}

	/**
	 * These overloads adapt the generic multi-table callbacks to the patient-order versions; an
	 * argument of another type throws ClassCastException.
	 */
	public void applyFilterValues(GenericTable master)
	{
		applyFilterValues((PatientOrderTable)master);
	}

	public GenericTable createSlaveTable(InnerTableModel patientOrderInnerTableModel)
	{
		return createSlaveTable((PatientOrderInnerTableModel)patientOrderInnerTableModel);
	}

	public GenericTable createMasterTable(InnerTableModel patientOrderTableModel)
	{
		return createMasterTable((PatientOrderInnerTableModel)patientOrderTableModel);
	}

	public MultiTableSeparator createTableSeparator(InnerTableModel patientOrderInnerTableModel)
	{
		return createTableSeparator((PatientOrderInnerTableModel)patientOrderInnerTableModel);
	}
}
