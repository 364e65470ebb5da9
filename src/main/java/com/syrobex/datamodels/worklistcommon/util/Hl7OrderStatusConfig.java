/*
 * Holds order status configuration from three inputs: configuration keys mapped to status codes,
 * descriptions given per key, and a transition sequence of codes. The constructor first validates
 * that the three required keys appear in each input, then stores the code map, re-keys the
 * descriptions by code and stores the sequence. Lookups by key go through getCode, which throws
 * for an unknown key. compareStatus and orderStatusComparator rank status codes by their position
 * in the transition sequence, and codes outside it sort last.
 */
package com.syrobex.datamodels.worklistcommon.util;

import DataStructures.CollectionUtilities;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Order status configuration: status codes by key, descriptions by status code and
 * the sequence in which status codes follow each other.
 */
public class Hl7OrderStatusConfig {

	public static final String KEY_ORDER_SCHEDULED_STATUS = "ORDER_SCHEDULED_STATUS";
	public static final String KEY_ORDER_PATIENT_ARRIVED_STATUS = "ORDER_PATIENT_ARRIVED_STATUS";
	public static final String KEY_ORDER_VALIDATED_STATUS = "ORDER_VALIDATED_STATUS";
	public static final String KEY_ORDER_PENDING_COMPLETION_STATUS = "ORDER_PENDING_COMPLETION_STATUS";
	public static final String KEY_ORDER_COMPLETED_STATUS = "ORDER_COMPLETED_STATUS";
	public static final String KEY_ORDER_DICTATED_STATUS = "ORDER_DICTATED_STATUS";
	public static final String KEY_ORDER_TRANSCRIBED_STATUS = "ORDER_TRANSCRIBED_STATUS";
	public static final String KEY_REPORT_PENDING_STATUS = "REPORT_PENDING_STATUS";
	public static final String KEY_REPORT_AVAILABLE_STATUS = "REPORT_AVAILABLE_STATUS";
	public static final String KEY_ORDER_CANCELLED_STATUS = "ORDER_CANCELLED_STATUS";
	public static final String KEY_REPORT_PRELIMINARY_STATUS = "REPORT_PRELIMINARY_STATUS";
	public static final String KEY_PRIOR_ORDER_STATUS = "PRIOR_ORDER_STATUS";
	
	/**
	 * validate checks only these three keys, so other keys such as the dictated, transcribed or
	 * scheduled ones may be absent, and their accessors then throw from getCode.
	 */
	private static final String REQUIRED_KEYS[] = new String[] { 
		KEY_ORDER_PATIENT_ARRIVED_STATUS,
		KEY_ORDER_COMPLETED_STATUS,
		KEY_REPORT_AVAILABLE_STATUS
	};
	
	private final Map mCodesByKey;
	/**
	 * Keyed by status code, unlike the descriptions input, which is keyed by configuration key.
	 */
	private final Map mDescriptionsByCode;
	private final List mTransitionSequence;

	public Hl7OrderStatusConfig(Map codesBykeyIn, Map descriptionsByCodeIn, List transitionSequenceIn) throws IllegalArgumentException {
		
		// Runs before any field is assigned, so bad input throws before the object exists; a null
		// map or list gives a NullPointerException here instead.
		validate(codesBykeyIn, descriptionsByCodeIn, transitionSequenceIn);
		
		mCodesByKey = CollectionUtilities.finalMap(codesBykeyIn);
		
		
		// Reads mCodesByKey, so it must stay after the assignment above.
		mDescriptionsByCode = mapDescriptionsByCode(mCodesByKey, descriptionsByCodeIn);
		
		mTransitionSequence = CollectionUtilities.finalList(transitionSequenceIn);
	}
	
	public List getTransitionSequence() {
		return mTransitionSequence;
	}
	
	public String statusCompleted() {
		return getCode(KEY_ORDER_COMPLETED_STATUS);
	}

	public String statusPatientArrived() {
		return getCode(KEY_ORDER_PATIENT_ARRIVED_STATUS);
	}
	
	public String statusReportAvailable() {
		return getCode(KEY_REPORT_AVAILABLE_STATUS);
	}

	public String statusDictated() {
		return getCode(KEY_ORDER_DICTATED_STATUS);
	}
	
	public String statusTranscribed() {
		return getCode(KEY_ORDER_TRANSCRIBED_STATUS);
	}
	
	public String statusScheduled() {
		return getCode(KEY_ORDER_SCHEDULED_STATUS);
	}
	
	public boolean isContainedInTransitionSequence(String statusCodeIn) {
		return mTransitionSequence.contains(statusCodeIn);
	}

	/**
	 * Falls back to the code itself when no description is stored, which includes keys whose
	 * description was missing and was therefore mapped to null.
	 */
	public String getDescription(String statusCodeIn) {
		String description = (String) mDescriptionsByCode.get(statusCodeIn);
		if (description != null) { return description; }
		return statusCodeIn;
	}
	
	/**
	 * Verify that every required key is present in the parameters
	 * @param codesByKey status codes by key
	 * @param descriptionsByCode descriptions by key
	 * @param transitionSequence sequence of status codes
	 * @throws IllegalArgumentException describing the problem
	 */
	private static void validate(Map codesByKey, Map descriptionsByCode, List transitionSequence) {
		for (int i = 0; i < REQUIRED_KEYS.length; i++) {
			final String key = REQUIRED_KEYS[i]; 
			if (!codesByKey.containsKey(key)) {
				throw new IllegalArgumentException("codesbyKey map (aka: PACS.cfg [ORDER_STATUS_CODES]) does not contain required key: " + key);
			}
			if (!descriptionsByCode.containsKey(key)) {
				throw new IllegalArgumentException("Status code description map (aka: PACS.cfg [ORDER_STATUS_CODES_DESCRIPTION]) does not contain required key: " + key);
			}
			// The sequence holds codes, not keys, so the check uses the code that the key maps to.
			if (!transitionSequence.contains(codesByKey.get(key))) {
				throw new IllegalArgumentException("Status code transition sequence (aka: PACS.cfg [Hl7GatewayServer]STATE_TRANSITION_MAP) does not contain required key: " + key);
			}
		}
	}
	
	/**
	 * For example, codes {ORDER_COMPLETED_STATUS -> "CM"} and descriptions {ORDER_COMPLETED_STATUS
	 * -> "Completed"} give {"CM" -> "Completed"}. If two keys share a code, the key iterated later
	 * wins, and HashMap iteration order decides which key that is.
	 */
	private Map mapDescriptionsByCode(Map codesByKey, Map descriptionsByCode) {
		Map result = new HashMap();
		Iterator i = codesByKey.keySet().iterator();
		while (i.hasNext()) {
			// Keys must be Strings, otherwise this cast throws ClassCastException.
			String key = (String) i.next();
			result.put(codesByKey.get(key), descriptionsByCode.get(key));
		}
		return CollectionUtilities.finalMap(result);
	}
	
	public String getCode(String key) {
		String code = (String) mCodesByKey.get(key);
		if (code != null) { return code; }
		throw new IllegalArgumentException("Cannot determine status code for key: " + key);
	}

	/**
	 * With sequence [A, B, C], compareStatus(A, C) is 0 - 2 = -2. An unknown code ranks as
	 * Integer.MAX_VALUE, so it compares after any known one. Because indices are never negative,
	 * the subtraction cannot overflow, and two unknown codes compare as 0.
	 */
	public int compareStatus(String status1, String status2) {
		return getStatusCodeTransitionIndex(status1) - getStatusCodeTransitionIndex(status2);
	}
	
	public Comparator orderStatusComparator() {
		return new Comparator() {
			// Elements must be Strings, otherwise the casts throw ClassCastException.
			public int compare(Object o1, Object o2) {
				return compareStatus((String) o1, (String) o2);
			}
		};
	}

	/**
	 * @param statusCode status code to look up
	 * @return The index into the transition sequence
	 */
	private int getStatusCodeTransitionIndex(String statusCode) {
		// If a code appears more than once, its first position is used.
		int index = mTransitionSequence.indexOf(statusCode);
		if (index == -1) {
			// If the status code is not found, we want it to sort to the end
			return Integer.MAX_VALUE;
		}
		return index;
	}
}
