/*
 * Names the column keys of a study result row, lists in order the keys a serialized key list may
 * hold, and converts between a key list and its '|'-joined string.
 */
package com.syrobex.patientsearch.lib;

import StringUtilities.StringJoin;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class StudyKey {

	public static final String PATIENT_ID = "PatID";
	
  public static final String  STUDY_INSTANCE_UID      = "StuInsUID";
  public static final String  NUMBER_OF_SERIES        = "Ser%";
  public static final String  DISPLAYED_PATIENT_NAME  = "PName";
  public static final String  ACCESSION_NUMBER        = "AccNum";
  public static final String  STUDY_DATE_TIME         = "StuDate";
  public static final String  MODALITIES_IN_STUDY     = "Mod";
  public static final String  STUDY_DESCRIPTION       = "StuDes";
  public static final String  STATUS                  = "Status";
  public static final String  DATE_OF_BIRTH 	      = "DateOfBirth";
  
  /**
   * Appears twice in each list; since parsing only checks membership, an 'XXX' token is accepted
   * and kept.
   */
  public static final String  SKIP_KEY = "XXX"; // placeholder for a key that is skipped

  public static final ImmutableList STUDY_KEYS_UNVERSIONED = ImmutableList.of(
  	PATIENT_ID,
    STUDY_INSTANCE_UID,
    NUMBER_OF_SERIES,
    DISPLAYED_PATIENT_NAME, 
    SKIP_KEY,
    ACCESSION_NUMBER,
    STUDY_DATE_TIME,
    MODALITIES_IN_STUDY,
    SKIP_KEY,
    STUDY_DESCRIPTION
  );
  
  /**
   * Equals the unversioned list plus DATE_OF_BIRTH, so parsing against it accepts either form.
   */
  public static final ImmutableList STUDY_KEYS_V1 = ImmutableList.of(
  	PATIENT_ID,
    STUDY_INSTANCE_UID,
    NUMBER_OF_SERIES,
    DISPLAYED_PATIENT_NAME, 
    SKIP_KEY,
    ACCESSION_NUMBER,
    STUDY_DATE_TIME,
    MODALITIES_IN_STUDY,
    SKIP_KEY,
    STUDY_DESCRIPTION,
    DATE_OF_BIRTH
  );

  public static List parseKeys(String serializedKeys) {
    return parseKeys(STUDY_KEYS_V1, serializedKeys);
  }
  
  public static String encodeKeys(List keys) {
    return StringJoin.listJoin(keys, "|");
  }
  
  /**
   * Only membership is checked, not position, and duplicates are kept. StringTokenizer skips empty
   * pieces, so 'PatID||AccNum' yields two keys. Any unknown token discards everything: 'PatID|Foo'
   * returns an empty list. Empty input returns an empty list as well.
   */
  public static List parseKeys(List permittedKeys, String serializedKeys) {
  	List keys = Lists.newArrayList();
  	StringTokenizer tokens = new StringTokenizer(serializedKeys, "|");
  	while (tokens.hasMoreTokens()) {
  		String key = tokens.nextToken();
			if (permittedKeys.contains(key)) {
				keys.add(key); 
			} else {
				return Collections.emptyList(); // invalid, abort
			}		
  	}
  	return keys;
  }
    
}
