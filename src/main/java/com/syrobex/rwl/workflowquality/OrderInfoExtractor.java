/*
 * Builds a flat OrderInfo summary from a worklist order. Accession number, organization and
 * patient fields are copied directly, while modalities, description and order date are delegated
 * to reusable extractor classes. extractOrderInfo is the only public entry point, and each private
 * helper builds a fresh extractor per call, so nothing is shared between calls.
 */
package com.syrobex.rwl.workflowquality;

import com.syrobex.datamodels.workflowquality.OrderInfo;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.datamodels.worklist.util.WorklistOrderUtils;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.rwl.util.extractors.OldestDateTimeOrderExtractor;
import com.syrobex.rwl.util.extractors.WorklistOrderDescriptionExtractor;
import com.syrobex.rwl.util.extractors.WorklistOrderModalityExtractor;

import java.util.Date;

/**
 * Holds only static methods and no fields, so every call works from its argument alone.
 */
public class OrderInfoExtractor {

	/**
	 * Expects a non-null order with a patient; a missing patient throws a NullPointerException.
	 */
	public static OrderInfo extractOrderInfo(WorklistOrder worklistOrder) {
		OrderInfo  orderInfo= new OrderInfo();
		orderInfo.setAccessionNumber(worklistOrder.getAccessionNumber());
		orderInfo.setModalities(extractWorklistOrderModalities(worklistOrder));
		// The organization comes from the order's generic property map and is cast to String, so a
		// value of another type throws a ClassCastException here.
		orderInfo.setOrganization((String)worklistOrder.getProperty(WorklistOrder.OrganizationCode));
		orderInfo.setReferringPhysicianName(extractReferringPhysicianName(worklistOrder));
		orderInfo.setOrderDescription(extractWorklistOrderDescription(worklistOrder));
		orderInfo.setOrderDate(extractWorklistOrderDate(worklistOrder));
		orderInfo.setPatientId(worklistOrder.getPatient().getPatientId());
		orderInfo.setPatientName(worklistOrder.getPatient().getFullName());
		// The date of birth goes through WorklistOrderUtils rather than the patient object used
		// for id and name.
		orderInfo.setPatientDateOfBirth(WorklistOrderUtils.extractPatientDateOfBirth(worklistOrder));
		return orderInfo;
	}

	private static String extractReferringPhysicianName(WorklistOrder worklistOrder) {
		// The cast expects the property, when present, to be a WorklistPersonName; any other type
		// throws a ClassCastException.
		WorklistPersonName referringDoctor = (WorklistPersonName)worklistOrder.getProperty(WorklistOrder.ReferringDoctor);
		// A missing referring doctor gives an empty string, not null.
		return referringDoctor != null ? referringDoctor.getFullName() : "";
	}

	private static Date extractWorklistOrderDate(WorklistOrder worklistOrder) {
		// The order date is the oldest observation date and time among the order's scheduled
		// procedure steps.
		return new OldestDateTimeOrderExtractor(WorklistScheduledProcedureStep.ObservationDateTime).extractValue(worklistOrder);
	}

	private static String extractWorklistOrderModalities(WorklistOrder worklistOrder) {
		// The modality extractor builds the text itself, so the format of the modalities string is
		// set there, not here.
		return new WorklistOrderModalityExtractor().extractValue(worklistOrder);
	}

	private static String extractWorklistOrderDescription(final WorklistOrder worklistOrder) {
		return new WorklistOrderDescriptionExtractor().extractValue(worklistOrder);
	}
}
