/*
 * Patient search field keys as string constants, each value being the field's camel-case name,
 * usable wherever a search field is picked out by its key string.
 */
package com.syrobex.patientsearch.lib;

public final class SearchFieldKey {
  public static final String PATIENT_ID = "patientId";  
  public static final String PATIENT_NAME = "patientName";  
  public static final String ACCESSION_NUMBER = "accessionNumber";  
  public static final String REFERRING_PHYSICIAN = "referringPhysician";  
  public static final String STUDY_DESCRIPTION = "studyDescription";  
  public static final String SERIES_DESCRIPTION = "seriesDescription";  
  public static final String REQUESTED_PROCEDURE_ID = "requestedProcedureId";
}
