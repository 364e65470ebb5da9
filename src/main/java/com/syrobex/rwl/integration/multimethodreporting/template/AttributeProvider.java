package com.syrobex.rwl.integration.multimethodreporting.template;

import java.util.HashMap;
import java.util.Map;

/**
 * Should always implement equals and hashCode methods.
 */
public abstract class AttributeProvider {
	
	/**
	 * Map of the ids' Strings and there corresponding Attribute.
	 */
	static final Map mConversionMap = new HashMap();
	
	/**
	 * May stay null; MultiMethodCdaFiller then falls back to a default formatter and stores it
	 * here.
	 */
	private MultiModalDateFormat.DateFormatter mDateFormatter; 
	
	/**
	 * Gets the value associated with the provided attribute.
	 * @param attribute The attribute to read the value from.
	 * @return the value associated to this attribute.
	 */
	public abstract String getValue(Attribute attribute);
	
	/**
	 * Sets the date formatter for the AttributeProvider.
	 * @param formatter the date formatter to set.
	 */
	public void setDateFormatter(MultiModalDateFormat.DateFormatter formatter) {
		mDateFormatter = formatter;
	}
	
	/**
	 * Gets the date formatter.
	 * @return the date formatter.
	 */
	public MultiModalDateFormat.DateFormatter getDateFormatter() {
		return mDateFormatter;
	}

	/**
	 * List of available attributes and their name displayed to the user.
	 */
	public enum Attribute {
		REASON_FOR_STUDY("Reason For Study", "reasonForStudy"), 
		CLINICAL_INFORMATION("Relevant Clinical Information", "clinicalInformation"), 
		STUDY_DESCRIPTION("Study Description", "studyDescription"), 
		ACCESSION_NUMBER("Accession Number", "accessionNumber"), 
		REFERRING_PHYSICIAN("Referring Physician", "referringPhysician"),
		PATIENT_NAME("Patient Name", "patientName"),
		DOB("Date of Birth", "dob"),
		STUDY_DATE("Study Date", "studyDate"), 
		DICTATING_RADIOLOGIST("Dictating Radiologist", "dictatingRadiologist"),
		ORGANIZATION("Organization", "organization");

		private final String mDisplayName;
		
		private final String mId;
		
		/**
		 * Constructor for enums values.
		 * @param displayName the name displayed to the user.
		 * @param id the id used internally to retrieve the enum value.
		 */
		Attribute(String displayName, String id) {
			mDisplayName = displayName;
			mId = id;
			// Enum constants are built during class initialization of Attribute, which needs the
			// outer static map to exist already; duplicate ids would silently keep only the last
			// constant.
			AttributeProvider.mConversionMap.put(id, this);
		}
		
		/**
		 * toString method that returns the name displayed to the user.
		 * @return the display name to the user.
		 */
		public String toString() {
			return mDisplayName;
		}
		
		/**
		 * Gets the display name of this attribute.
		 * @return the display name of this attribute.
		 */
		public String getDisplayName() {
			return mDisplayName;
		}
		
		/**
		 * Gets the identifier of this attribute.
		 * @return the identifier of this attribute.
		 */
		public String getId() {
			return mId;
		}
		
		/**
		 * Retrieves the enum value by matching the provided id to
		 * the ids of each enum.
		 * @param id input id
		 * @return the matching enum of this id if it exists, null otherwise.
		 */
		public static Attribute fromId(String id) {
			// Returns null for an unknown or null id, since HashMap allows a null key lookup.
			return (Attribute) AttributeProvider.mConversionMap.get(id);
		}
	}
}
