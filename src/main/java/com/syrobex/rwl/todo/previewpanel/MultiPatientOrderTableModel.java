/*
 * Holds one inner model per patient group for the patient order multi-table. rebuildModels records
 * the active order id, order and patient, groups the orders by patient through
 * buildOrdersByPatientMap, and wraps each group in a table model and a separator model. Groups are
 * sorted with the active patient first, then by similarity confidence from highest to lowest, then
 * by how close each group's nearest order is in time to the active order. The active fields set
 * during rebuilding are later read by getExactPatientModel, setIsRelevant and
 * getActiveRelevantPriorManager, so those calls reflect the most recent rebuild. Relevance itself
 * lives in the RelevantPriorManager that the provider returns for the active order id.
 */
package com.syrobex.rwl.todo.previewpanel;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.lib.guiutilities.table.multitable.GenericMultiTableModel;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.util.extractors.OldestDateTimeOrderExtractor;
import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.integration.RelevantPriorManager;
import com.syrobex.worklist.integration.RelevantPriorManagerProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiPatientOrderTableModel extends GenericMultiTableModel
{
	/**
	 * Looked up again on each getActiveRelevantPriorManager call, so the manager in use follows
	 * mActiveOrderId.
	 */
	private final RelevantPriorManagerProvider mRelevantPriorManagerProvider;
	/**
	 * Handed unchanged to every PatientOrdersModel created in createTableModel.
	 */
	private final LinkedOrderPredicate mLinkedOrderPredicate;

	/**
	 * Active order, may be null.
	 */
	private WorklistOrder mActiveWorklistOrder;
	
	/**
	 * Active patient, may be null.
	 */
	private WorklistPatient mActivePatient;
	/**
	 * Key for the relevant prior manager and passed to each new table model; set only by
	 * rebuildModels.
	 */
	private OrderId mActiveOrderId;

	public MultiPatientOrderTableModel(PatientOrderTableStructure tableStructure,
									   RelevantPriorManagerProvider relevantPriorManagerProvider,
									   LinkedOrderPredicate linkedOrderPredicate)
	{
		super(tableStructure);
		mRelevantPriorManagerProvider = relevantPriorManagerProvider;
		mLinkedOrderPredicate = linkedOrderPredicate;
	}

	/**
	 * Populates the table.
	 *
	 * @param activePatient activePatient, the current patient; null is OK
	 * @param activeOrderId activeOrderId, the associated order for the current patient
	 * @param patientOrders list of patient orders, will include active order (order associated with current patient)
	 * @param patientSimilarityMap map of patient id to Double (confidence)
	 */
	public void rebuildModels(WorklistPatient activePatient, OrderId activeOrderId, List patientOrders, Map patientSimilarityMap)
	{
		// Event dispatch thread only. The old inner models are cleared before the active fields
		// change. activeOrderId must be non-null because its accession number is read; the active
		// order is found by that accession number inside patientOrders, and is null if no order
		// there has it.
		EventQueueUtilities.ensureEventDispatcherThread();

		clear();
		mActiveOrderId = activeOrderId;
		mActiveWorklistOrder = WorklistOrderUtils.findWorklistOrderByAccession(activeOrderId.getAccessionNumber(), patientOrders);
		mActivePatient = activePatient;

		// The returned map preserves the sorted group order, so inner models are added, and later
		// shown, in that order.
		Map allPatientOrdersAssociations = buildOrdersByPatientMap(patientOrders, activePatient, mActiveWorklistOrder, patientSimilarityMap);
		for (Iterator it = allPatientOrdersAssociations.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			WorklistPatient patient = (WorklistPatient) entry.getKey();
			List patientOrderList = (List) entry.getValue();

			PatientOrderTableModel tableModel = createTableModel(mActiveOrderId, patientOrderList);	
			// The similarity value may be null, for example for a patient missing from the map.
			PatientOrderTableSeparatorModel separatorModel =
				new PatientOrderTableSeparatorModel(patient, mActiveWorklistOrder, 
													patientOrderList, 
													(Double) patientSimilarityMap.get(patient.getPatientId()),
													getActiveRelevantPriorManager().getCandidatePatientIdManager());
			PatientOrderInnerTableModel innerModel = new PatientOrderInnerTableModel(patient, tableModel, separatorModel);
			this.addInnerModel(innerModel);
		}
	}

	/**
	 * First inner model whose patient equals the active patient; null when the active patient is
	 * null or has no group.
	 */
	public PatientOrderInnerTableModel getExactPatientModel()
	{
		for (PatientOrderInnerTableModel innerTableModel : (List<PatientOrderInnerTableModel>)getInnerModels())
		{
			if (isExactPatient(innerTableModel))
			{
				return innerTableModel;
			}
		}
		return null;
	}

	/**
	 * Lists.newArrayList gives a fresh list, so getCandidateModels can remove from it without
	 * changing the base class's inner models.
	 */
	public List getAllModels()
	{
		return Lists.newArrayList(getInnerModels());
	}

	public List getCandidateModels()
	{
		List candidateModels = getAllModels();
		// With no exact patient model this removes null, which leaves every model in place.
		candidateModels.remove(getExactPatientModel());
		return candidateModels;
	}

	/**
	 * Keeps the sorted order of the candidate groups, using the relevance flag held by each
	 * separator model.
	 */
	public List getRelevantCandidateModels()
	{
		List relevantModels = new ArrayList();
		List<PatientOrderInnerTableModel> candidateModels = getCandidateModels();
		for (PatientOrderInnerTableModel priorOrderInnerModel : candidateModels)
		{
			if (priorOrderInnerModel.getSeparatorModel().isRelevant())
			{
				relevantModels.add(priorOrderInnerModel);
			}
		}
		return relevantModels;
	}

	/**
	 * Returns the first candidate group whose patient id equals patientId; the exact patient is
	 * excluded, and null means no match.
	 */
	public PatientOrderInnerTableModel getCandidateModel(String patientId)
	{
		List<PatientOrderInnerTableModel> candidateModels = getCandidateModels();
		for (PatientOrderInnerTableModel model : candidateModels)
		{
			if (model.getPatient().getPatientId().equals(patientId))
			{
				return model;
			}
		}
		return null;
	}

	/**
	 * Relevance is flipped from its current value in the active manager, so two toggles restore
	 * the original state.
	 */
	public void toggleRelevantPriorSelection(WorklistOrder worklistOrder)
	{
		OrderId orderId = WorklistOrderUtils.extractOrderId(worklistOrder);
		setIsRelevant(orderId, !getActiveRelevantPriorManager().isRelevant(orderId));
	}

	/**
	 * The active order is ignored, so selecting it records no relevance. Other orders are stored
	 * in the active manager as a one-entry map.
	 */
	public void setIsRelevant(OrderId orderId, Boolean isRelevant)
	{
		// if this is the order for the active patient, don't bother saving this entry
		if (this.mActiveWorklistOrder != null && WorklistOrderUtils.extractOrderId(this.mActiveWorklistOrder).equals(orderId))
		{
			return;
		}
		getActiveRelevantPriorManager().setRelevant(Collections.singletonMap(orderId, isRelevant));
	}

	public RelevantPriorManager getActiveRelevantPriorManager()
	{
		return mRelevantPriorManagerProvider.getRelevantPriorManager(mActiveOrderId);
	}

	/**
	 * Groups orders by patient id and returns a LinkedHashMap from patient to order list, in
	 * sorted order. Example: orders for P (active patient), Q (confidence 0.9), R (0.9) and one
	 * order with no patient. The patientless order is skipped; P sorts first with highest
	 * confidence. Q and R tie, so if Q's nearest order is two days from the active order's date
	 * and R's is ten days away, Q comes before R. Within each list, orders keep their input order.
	 */
	public static Map buildOrdersByPatientMap(List patientOrders, WorklistPatient activePatientModel, WorklistOrder activeOrderModel, Map patientSimilarityMap)
	{
		// Keyed by patient id, so separate patient objects with the same id share one group.
		Map orderAssociations = new HashMap();
		Map patientIdToPatient = new HashMap();

		for (Iterator it = patientOrders.iterator(); it.hasNext();)
		{
			WorklistOrder worklistOrder = (WorklistOrder) it.next();

			WorklistPatient patient = worklistOrder.getPatient();
			if(patient==null)
			{
				continue;
			}
			String patientId = patient.getPatientId();
			List associations = (List) orderAssociations.get(patientId);
			if(associations==null)
			{
				associations = new ArrayList();
				orderAssociations.put(patientId, associations);
				// The first patient object seen for an id becomes that group's key in the result.
				patientIdToPatient.put(patientId, patient);
			}
			associations.add(worklistOrder);
		}
		List entries = new ArrayList(orderAssociations.entrySet());
		Collections.sort(entries, new Comparator<Map.Entry>()
		{
			private final Map mConfidenceLevelByPatientId = patientSimilarityMap;
			private final WorklistPatient mExactPatient = activePatientModel;
			// Computed once in the instance initializer below; null when there is no active order
			// or it has no observation date.
			private final Date mActiveWorklistOrderDate;
			private static final double LOWEST_CONFIDENCE  = -Double.MAX_VALUE;
			private static final double HIGHEST_CONFIDENCE = Double.MAX_VALUE;
			private static final OldestDateTimeOrderExtractor OLDEST_DATE_EXTRACTOR =
				new OldestDateTimeOrderExtractor(WorklistScheduledProcedureStep.ObservationDateTime);
			{
				mActiveWorklistOrderDate = extractOldestDate(activeOrderModel);
			}
			
			private static Date extractOldestDate(WorklistOrder activeOrderModel)
			{
				if(activeOrderModel==null)
				{
					return null;
				}
				return OLDEST_DATE_EXTRACTOR.extractValue(activeOrderModel);
			}
			
			public int compare(Map.Entry entry1, Map.Entry entry2)
			{
				int confidenceResult = compareConfidenceLevel((String)entry1.getKey(), (String)entry2.getKey());
				if (confidenceResult != 0)
				{
					return confidenceResult;
				}
				return comparePriors((List)entry1.getValue(), (List)entry2.getValue());
			}

			/**
			 * Orders whose closest prior is nearer in time to the active order come first.
			 */
			private int comparePriors(List entry1, List entry2)
			{
				// Without an active date every confidence tie compares equal, and the stable sort
				// keeps those entries in the HashMap's iteration order, which is not defined.
				if(mActiveWorklistOrderDate == null)
				{
					return 0;
				}
				return Long.valueOf(computeClosestPriorDateDistance(entry1, mActiveWorklistOrderDate)).
					compareTo(computeClosestPriorDateDistance(entry2, mActiveWorklistOrderDate));
			}

			// Smallest absolute gap in milliseconds between the active date and each order's
			// oldest observation date. Example: orders 7 days and 2 days from the active date give
			// the 2-day gap. Orders without a date are skipped, and a group with no dates gets
			// Long.MAX_VALUE, so it sorts after any dated group.
			private static long computeClosestPriorDateDistance(List priors, Date activeWorklistOrderDate)
			{
				long value = Long.MAX_VALUE;
				for (Iterator it = priors.iterator(); it.hasNext();)
				{
					WorklistOrder order = (WorklistOrder)it.next();
					Date date = extractOldestDate(order);
					if(date==null)
					{
						continue;
					}
					long distance = Math.abs(activeWorklistOrderDate.getTime() - date.getTime());
					value = Math.min(distance, value);
				}
				return value;
			}

			// Example: confidence 0.9 sorts before 0.5, and the active patient's
			// HIGHEST_CONFIDENCE sorts before all others.
			private int compareConfidenceLevel(String patientId1, String patientId2)
			{ //note reverse ordering
				Double confidence1 = getConfidence(patientId1);
				Double confidence2 = getConfidence(patientId2);
				
				return confidence2.compareTo(confidence1);
			}

			// A null id and a patient absent from the map both get LOWEST_CONFIDENCE (the latter
			// with a warning); the active patient's id gets HIGHEST_CONFIDENCE whatever the map
			// says.
			private Double getConfidence(String patientId)
			{
				if(patientId==null)
				{
					return LOWEST_CONFIDENCE;
				}
				if (mExactPatient!=null && patientId.equals(mExactPatient.getPatientId()))
				{
					return HIGHEST_CONFIDENCE;
				}
				Double confidence = (Double) mConfidenceLevelByPatientId.get(patientId);
				if(confidence==null)
				{
					DebugManager.getDefault().printWarning("Patient: "+patientId+" has no confidence level.");
					return LOWEST_CONFIDENCE;
				}
				return confidence;
			}
		});
		// Rekeys the sorted entries from patient id to patient object; the LinkedHashMap keeps the
		// sorted order for rebuildModels.
		Map sortedPatientOrderAssociations = new LinkedHashMap();
		for (Iterator it = entries.iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			sortedPatientOrderAssociations.put(patientIdToPatient.get(entry.getKey()), entry.getValue());
		}
		return sortedPatientOrderAssociations;
	}

	/**
	 * Each group gets its own PatientOrdersModel, all sharing the provider, the active order id
	 * and the linked order predicate.
	 */
	private PatientOrderTableModel createTableModel(OrderId activeOrderId, List patientOrderList)
	{
		PatientOrdersModel patientOrdersModel = new PatientOrdersModel(mRelevantPriorManagerProvider, activeOrderId, patientOrderList, mLinkedOrderPredicate);
		return new PatientOrderTableModel((PatientOrderTableStructure)this.getTableStructure(), patientOrdersModel, patientOrderList);
	}

	/**
	 * Uses WorklistPatient.equals; with no active patient no model is exact.
	 */
	private boolean isExactPatient(PatientOrderInnerTableModel patientOrderInnerTableModel)
	{
		if(this.mActivePatient == null)
		{
			return false;
		}
		return (patientOrderInnerTableModel!=null &&
				patientOrderInnerTableModel.getPatient().equals(this.mActivePatient));
	}
}
