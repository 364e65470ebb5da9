package com.syrobex.core.scheduling.lib;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Strings.emptyToNull;

import com.google.common.base.Optional;

import java.util.Map;

import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.quartz.TriggerKey;

/**
 * Commonly used data map keys and access routines across all jobs.
 */
public enum CommonDataMapKeys {
	SuppressJobSchedulingLogging( "scheduling.suppressJobSchedulingLogging" ),
	SuppressJobExecutionLogging( "scheduling.suppressJobExecutionLogging" ),
	NoTraceableEntityCreation( "scheduling.noTraceableEntityCreation" ),

	Dbms( "defaultDatabaseJob.dbms" ),
	DatabaseApis( "defaultDatabaseJob.apis" ),
	DatabaseClass( "defaultDatabaseJob.database" ),
	DatabaseJobInstance( "defaultDatabaseJob.databaseJobInstance" ),
	DatabaseJobInjectionKey( "defaultDatabaseJob.databaseJobInjectionKey" ),
	JdbcConnectionAnnotation( "defaultDatabaseJob.connection" ),
	IsInTransaction( "defaultDatabaseJob.isInTransaction" ),

	TraceableEntity( "eventRecorder.traceableEntity" ),

	JobIdentity( "scheduling.jobIdentity" ),
	JobInjectionKey( "scheduling.jobInjectionKey" ),
	TriggerIdentity( "scheduling.triggerIdentity" ),
	IsDurableJob( "scheduling.isDurableJob" );

	private final String mKey;

	/**
	 * Every constant must have a non-empty key; an empty string fails enum initialization with a
	 * NullPointerException.
	 */
	private CommonDataMapKeys( final String key ) {
		mKey = checkNotNull( emptyToNull( key ) );
	}

	public String getKey() {
		return mKey;
	}

	/**
	 * Appends a value to a data map. The type of the value is checked against the key type and an exception will be
	 * thrown if the value is invalid.
	 *
	 * @param dataMap It will be appended to this data map and said data map will also be returned.
	 * @param value The value being sent to the data map, must match the type associated with the key.
	 *
	 * @return The updated data map being passed in.
	 */
	public JobDataMap append( final JobDataMap dataMap, final Object value ) {
		// Validation runs before the put, so a rejected value leaves the map unchanged.
		validateValue( value );
		dataMap.put( mKey, value );
		return dataMap;
	}

	/**
	 * Appends a value to a data map. The type of the value is checked against the key type and an exception will be
	 * thrown if the value is invalid.
	 *
	 * @param dataMap It will be appended to this data map and said data map will also be returned.
	 * @param value The value being sent to the data map, must match the type associated with the key.
	 *
	 * @return The updated data map being passed in.
	 */
	public Map<String, Object> append( final Map<String, Object> dataMap, final Object value ) {
		validateValue( value );
		dataMap.put( mKey, value );
		return dataMap;
	}

	/**
	 * Creates a new data map with this key and the specified value. The type of the value is not checked.
	 *
	 * @param value The value being sent to the data map.
	 *
	 * @return The new data map containing this key and the specified value.
	 */
	public JobDataMap newDataMap( final Object value ) {
		// No validateValue here, so any value type, including one invalid for this key, is stored.
		JobDataMap dataMap = new JobDataMap();
		dataMap.put( mKey, value );
		return dataMap;
	}

	/**
	 * Gets the value associated with this key from the specified data map.
	 *
	 * @param dataMap Contains the value associated with this key.
	 *
	 * @return The object associated with this key from the specified data map.
	 */
	public <T> T get( final JobDataMap dataMap ) {
		// The cast is unchecked, so a wrong T only fails later, at the caller's use of the value.
		@SuppressWarnings( "unchecked" )
		final T  value = (T)dataMap.get( mKey );
		return value;
	}

	/** Simple routine to append a job identity to a data map. */
	public static JobDataMap setJobIdentity( JobDataMap dataMap, JobKey identity ) {
		return JobIdentity.append( dataMap, identity );
	}

	/** Gets the job identity, if it was set. */
	public static Optional<JobKey> getJobIdentity( JobDataMap dataMap ) {
		// Throws ClassCastException if the stored value is not a JobKey; a missing key gives an
		// absent Optional.
		return Optional.fromNullable( (JobKey)dataMap.get( JobIdentity.getKey() ) );
	}

	/** Simple routine to append a trigger identity to a data map. */
	public static JobDataMap setTriggerIdentity( JobDataMap data, TriggerKey triggerKey ) {
		return TriggerIdentity.append( data, triggerKey );
	}

	/** Gets the trigger identity, if it was set. */
	public static Optional<TriggerKey> getTriggerIdentity( JobDataMap dataMap ) {
		return Optional.fromNullable( (TriggerKey)dataMap.get( TriggerIdentity.getKey() ) );
	}

	/** Specify if the job is durable. */
	public static JobDataMap setDurableJob( JobDataMap dataMap, boolean isDurable ) {
		return IsDurableJob.append( dataMap, isDurable );
	}

	/** Check if the job is durable. */
	public static boolean isDurableJob( JobDataMap dataMap ) {
		// A missing entry counts as false; a non-Boolean value throws ClassCastException.
		final Boolean value = (Boolean)dataMap.get( IsDurableJob.getKey() );
		return value != null && value;
	}

	/** Specify if the job will be run in a transaction. */
	public static JobDataMap setInTransaction( JobDataMap dataMap, boolean isInTransaction ) {
		return IsInTransaction.append( dataMap, isInTransaction );
	}

	/** Check if the job will be run in a transaction. */
	public static boolean isInTransaction( JobDataMap dataMap ) {
		final Boolean value = (Boolean)dataMap.get( IsInTransaction.getKey() );
		return value != null && value;
	}

	private void validateValue( final Object value ) {
		// Only JobIdentity, TriggerIdentity and IsDurableJob are type-checked; a null value fails
		// these checks, while all other keys accept any value, including null. IsInTransaction is
		// not checked.
		switch( this ) {
			case JobIdentity: {
				checkArgument( value instanceof JobKey );
				break;
			}
			case TriggerIdentity: {
				checkArgument( value instanceof TriggerKey );
				break;
			}
			case IsDurableJob: {
				checkArgument( value instanceof Boolean );
				break;
			}
		}
	}
}
