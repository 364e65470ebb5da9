/*
 * Extends the version-one query interface with one method returning a map of service properties,
 * and declares twelve string constants on the interface.
 */
package com.syrobex.worklistservice.lib;

import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.Map;

/**
 * Version two of the worklist services interface. 
 *
 */
public interface WorklistServices2 extends WorklistServices1 {	
	
	/**
	 * Interface fields are implicitly public, static and final; the Java names and the string
	 * values differ, for example the hours field's value names no unit, so match on the value when
	 * comparing text.
	 */
	public static final String IN_PROGRESS_STATUSES_PROPERTY = "In Progress Statuses";
	public static final String IN_PROGRESS_QUERY_SUPPORT_PROPERTY = "In Progress Query Support";
	public static final String DICTATED_QUERY_SUPPORT_PROPERTY = "Dictated Query Support";
	public static final String DICTATED_QUERY_MAX_TIME_RANGE_IN_HOURS_PROPERTY = "Dictated Query Maximum Time Range";
	public static final String COMPUTED_PATIENT_AGE_QUERY_SUPPORT_PROPERTY = "Computed Patient Age Query Support Property";
	public static final String PATIENT_CLASS_PROPERTY = "Worklist Patient Class Description Mapping";
	public static final String PATIENT_LOCATION_DEPARTMENT_PROPERTY = "Worklist Patient Location Department Mapping";
	public static final String COMPUTED_ORDER_STATUS_QUERY_SUPPORT_PROPERTY = "ComputedOrderStatus Query Support";
	public static final String PATIENT_INSURANCE_TYPE_PROPERTY_SUPPORT = "Patient Insurance Type Property Support";
	public static final String OVERVIEW_QUERY_SUPPORT_PROPERTY = "Overview Query Support";
	public static final String OVERVIEW_QUERY_LOWER_LIMIT_IN_HOURS_PROPERTY = "Overview Query Lower Limit";
	public static final String OVERVIEW_QUERY_HIGHER_LIMIT_IN_HOURS_PROPERTY = "Overview Query Higher Limit";
	
	/**
	 * Returns a raw Map whose key and value types this declaration leaves open; failures surface
	 * as ServiceException.
	 */
	public Map getServiceProperties() throws ServiceException;
    
}
