/*
 * Turns template attributes into display strings drawn from one wrapped order info. getValue
 * switches on the attribute, and name and date fields pass through helpers that tolerate null, so
 * an absent value yields null rather than an exception. Dates use the formatter returned by the
 * inherited getDateFormatter, or the default format when none is set. Any attribute the switch
 * does not handle logs a warning and yields null.
 */
package com.syrobex.rwl.integration.multimethodreporting.template;

import StringUtilities.StringJoin;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.util.extractors.PatientHistoryUtilities.PatientHistory;
import com.syrobex.rwl.integration.multimethodreporting.OrderInfo;
import com.syrobex.rwl.integration.multimethodreporting.PersonName;
import com.syrobex.rwl.util.extractors.WorklistOrderDescriptionExtractor;

import java.util.Date;

import org.apache.commons.lang.WordUtils;

public class OrderInfoAttributeProvider extends AttributeProvider {

	private final OrderInfo mOrderInfo;

	public OrderInfoAttributeProvider(OrderInfo orderInfo) {
		mOrderInfo = orderInfo;
	}

	@Override
	public String getValue(Attribute attribute) {

		switch(attribute) {
		
		// Both clinical-history cases return null when the order has no history, so callers must
		// accept null for these attributes.
		case CLINICAL_INFORMATION: {
			PatientHistory clinicalHistory = mOrderInfo.getClinicalHistory();
			if(clinicalHistory == null) {
				return null;
			} else {
				return clinicalHistory.getRelevantClinicalInfomation();
			}
		}
		
		case REASON_FOR_STUDY: {
			if(mOrderInfo.getClinicalHistory() == null) {
				return null;
			}
			return mOrderInfo.getClinicalHistory().getReasonForStudy();
		}
		case STUDY_DESCRIPTION:
			return WorklistOrderDescriptionExtractor.formatStudyDescriptions(mOrderInfo.getStudyDescriptions());
			
		case ACCESSION_NUMBER:
			// Accession numbers are joined with a comma and a space, so ["A1","A2"] becomes "A1,
			// A2".
			return StringJoin.collectionJoin(mOrderInfo.getAccessionNumbers(), ", ");
			
		case REFERRING_PHYSICIAN:
			return handleNullablePersonName(mOrderInfo.getReferringPhysician());
			
		case PATIENT_NAME:
			return handleNullablePersonName(mOrderInfo.getPatientName());
			
		case DOB:
			return handleNullableDate(mOrderInfo.getDob());
			
		case STUDY_DATE:
			return handleNullableDate(mOrderInfo.getStudyDate());
			
		case DICTATING_RADIOLOGIST:
			return handleNullablePersonName(mOrderInfo.getDictatingRadiologist());
			
		case ORGANIZATION:
			return mOrderInfo.getOrganization();

		} //end of switch statement 

		// If we get here, it means we couldn't find a match for the
		// attribute argument.
		DebugUtilities.printWarning(attribute + " is not a recognized field attribure.");
		// Reached only for enum constants without a case above, since every handled case returns.
		return null;
	}

	private static String handleNullablePersonName(PersonName name) {

		if(null == name) {
			return null;
		} else {
			// Lowercasing before capitalizing normalizes any casing, so "SMITH JOHN" or "smith
			// john" both become "Smith John".
			return WordUtils.capitalize(name.getFullName().toLowerCase());
		}
	}
	private String handleNullableDate(Date date) {

		if(null == date) {
			return null;
		} else {
			MultiModalDateFormat.DateFormatter df = getDateFormatter();
			// When no formatter has been set on this provider, dates still format, using the
			// default format and logging a trace line.
			if(df == null) {
				MultiModalDateFormat.DateFormat defaultFormatter = MultiModalDateFormat.DateFormat.DEFAULT; 
				DebugUtilities.printTrace("No date formatter was set, using " + defaultFormatter);
				df = defaultFormatter.getDateFormatter();
			}
			return df.format(date);
		}
	}

}
