package com.syrobex.worklistservice.lib;

import DateUtilities.DateStringBuilder;

import Notification.NotificationType;
import Notification.Notifier;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.worklistservice.lib.exception.WorklistOrderValidationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A utility class for WorklistOrder validation. Validation failures are reported
 * through the given notifier.
 */
public final class WorklistOrderValidationUtilities {
	
	/**
	 * Prefix for notifier keys, so that validation notifications form their own key space.
	 */
	public static final String NOTIFIER_KEY_PREFIX = "WORKLIST_ORDER_VALIDATION_";
	
	/**
	 * Validates the WorklistOrders included in the argument orders. Raises error notifications
	 * for those that fail validation, and returns the ones that pass.
	 * @param iOrders the orders to validate
	 * @param iNotifier notifier to call for error notifications
	 * @return a list of valid WorklistOrder objects, ie those that pass validation
	 */
	public static List validateOrders(Collection iOrders, Notifier iNotifier) {
		// Orders that fail validation are left out of the result rather than aborting the loop.
		// The input collection is not modified, and an empty input yields an empty list.
		List validOrders = new ArrayList();
		for (Iterator ii = iOrders.iterator(); ii.hasNext();) {
			WorklistOrder order = (WorklistOrder) ii.next();
			try {
				validateOrder(order);
				validOrders.add(order);
			} catch (WorklistOrderValidationException wove) {
				// Each failed order produces exactly one notification; any other exception
				// propagates.
				String orderId = extractNotifierKey(order);
				StringBuffer message = new StringBuffer();
				message.append("Order ");
				message.append(orderId);
				message.append(" is invalid because: ");
				message.append(wove.getProperty());
				message.append(" is ");
				message.append(wove.getFailureReason());
				// The key includes the order id and the current date, so a given invalid order is
				// reported as major at most once per key each day. For example:
				// WORKLIST_ORDER_VALIDATION_AccNum_A1_PatId_P9_ followed by the date.
				iNotifier.notifyMajorOnlyOnce(NOTIFIER_KEY_PREFIX + orderId + "_" + DateStringBuilder.getCurrentDate(), message.toString(), NotificationType.DATA_ERROR, "WORKLIST_LIBRARY_1");
			}
		}
		return validOrders;
	}
	
	/**
	 * @param iOrder
	 * @return a notifier key identifying the worklist order
	 */
	public static String extractNotifierKey(WorklistOrder iOrder) {
		StringBuffer sb = new StringBuffer();
		sb.append("AccNum_");
		sb.append(iOrder.getAccessionNumber());
		sb.append("_PatId_");
		// The patient may be null, because this key is also built for orders that failed the
		// Patient check.
		sb.append(iOrder.getPatient() != null ? iOrder.getPatient().getPatientId() : "null");
		return sb.toString();
	}
	
	/**
	 * Validates the WorklistOrder. Throws a WorklistOrderValidationException if any problems are found. 
	 * @param iOrder worklist order to validate
	 * @throws WorklistOrderValidationException
	 */
	public static void validateOrder(WorklistOrder iOrder) throws WorklistOrderValidationException {
		// The mandatory fields are checked first, so validatePatient below never receives a null
		// patient.
		validateDataModel(iOrder, WorklistOrder.AccessionNumber, WorklistOrder.Patient);
		
		// A null procedure list is not checked and would throw NullPointerException, not a
		// validation exception.
		Collection procedures = (Collection) iOrder.getProperty(WorklistOrder.RequestedProcedureList);
		// An order needs at least one requested procedure.
		if (procedures.isEmpty()) {
			throw new WorklistOrderValidationException(WorklistOrder.RequestedProcedureList, "empty");
		}
		// Validation stops at the first failing procedure; only that failure is reported.
		for (Iterator ii = procedures.iterator(); ii.hasNext();) {
			WorklistRequestedProcedure procedure = (WorklistRequestedProcedure) ii.next();
			validateRequestedProcedure(procedure);
		}
		
		WorklistPatient patient = (WorklistPatient) iOrder.getProperty(WorklistOrder.Patient);
		validatePatient(patient);
	}
	
	private static void validatePatient(WorklistPatient iPatient) throws WorklistOrderValidationException {
		validateDataModel(iPatient, WorklistPatient.PatientId);
	}
	
	private static void validateRequestedProcedure(WorklistRequestedProcedure iProcedure) throws WorklistOrderValidationException {
		validateDataModel(iProcedure, WorklistRequestedProcedure.RequestedProcedureId);
		
		Collection steps = (Collection) iProcedure.getProperty(WorklistRequestedProcedure.ScheduledProcedureStepList);
		// A procedure must have at least one scheduled step. A null list would throw
		// NullPointerException.
		if (steps.isEmpty()) {
			throw new WorklistOrderValidationException(WorklistRequestedProcedure.ScheduledProcedureStepList, "empty");
		}
		for (Iterator ii = steps.iterator(); ii.hasNext();) {
			WorklistScheduledProcedureStep step = (WorklistScheduledProcedureStep) ii.next();
			validateDataModel(step, WorklistScheduledProcedureStep.ScheduledProcedureStepId);
		}
	}
	
	/**
	 * Checks only for null; empty strings pass. It throws on the first missing field, in argument
	 * order.
	 */
	private static void validateDataModel(MapDataModel iModel, ModelProperty... iMandatoryFields) throws WorklistOrderValidationException {
		for (ModelProperty field : iMandatoryFields) {
			if (iModel.getProperty(field) == null) {
				throw new WorklistOrderValidationException(field);
			}
		}
	}

	private WorklistOrderValidationUtilities() {}

}
