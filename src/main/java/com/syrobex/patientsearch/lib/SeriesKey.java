/*
 * Names the column keys of a series result row and lists, in order, the keys that a serialized
 * series key list may contain.
 */
package com.syrobex.patientsearch.lib;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class SeriesKey {
  public static final String SERIES_INSTANCE_UID = "SerInsUID";
  public static final String DISPLAYED_PATIENT_NAME = "PName";
  public static final String PATIENT_ID = "PatID";
  public static final String SERIES_DATE_TIME = "SerDate";
  public static final String MODALITY = "Mod";
  public static final String SERIES_ID = "SerNum"; 
  public static final String NUMBER_OF_IMAGES = "Image%";
  public static final String SERIES_DESCRIPTION = "SerDes";
  public static final String OFFLINE = "Offline";
  public static final String STATUS = "Status"; 
  public static final String SERIES_LOCATION = "SeriesLocation";
  public static final String SERIES_TYPE = "SeriesType";

  public static ImmutableList SERIES_KEYS_UNVERSIONED = ImmutableList.of(
    SERIES_INSTANCE_UID,
    DISPLAYED_PATIENT_NAME,
    PATIENT_ID,
    SERIES_DATE_TIME,
    MODALITY,
    SERIES_ID,
    NUMBER_OF_IMAGES,
    SERIES_DESCRIPTION
  );
  
  public static ImmutableList SERIES_KEYS_V1 = ImmutableList.of(
    SERIES_INSTANCE_UID,
    DISPLAYED_PATIENT_NAME,
    PATIENT_ID,
    SERIES_DATE_TIME,
    MODALITY,
    SERIES_ID,
    NUMBER_OF_IMAGES,
    SERIES_DESCRIPTION,
    SERIES_TYPE
  );
  
  /**
   * Checks against the V1 list, whose nine entries hold every unversioned key plus SERIES_TYPE, so
   * an unversioned list also parses; STATUS, OFFLINE and SERIES_LOCATION are rejected.
   */
  public static List parseKeys(String serializedKeys) {
    return StudyKey.parseKeys(SERIES_KEYS_V1, serializedKeys);
  }
}
