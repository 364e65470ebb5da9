/*
 * Contract that PowerscribeCommunicator delegates to, one method per dictation operation. load
 * must succeed before the communicator forwards any other call; until then the communicator skips
 * these methods entirely. Reports are addressed by int ids, and accession numbers map to and from
 * sets of ids. login is the only method that declares InitializationException, which the
 * communicator logs instead of rethrowing.
 */
package com.syrobex.lib.integrations.dictation.powerscribe;

import com.google.common.collect.ImmutableSet;
import com.syrobex.rwl.integration.powerscribe.bidirectional.com32server.PowerscribeDictation;

public interface PowerscribeBridgeInterface
{
	/**
	 * Called from the communicator's initialize; an UnsatisfiedLinkError thrown here leaves the
	 * communicator marked as not loaded.
	 */
	public void load();

	public void login( String uServerURL, String uUserId, String uPassword ) throws InitializationException,
			PowerscribeException;

	public void logoff() throws PowerscribeException;

	public PowerscribeDictation createNewReport( boolean addendum, String[] accessionNumbers )
			throws PowerscribeException;

	public void editReport( int mroId ) throws PowerscribeException;

	public void completeCurrentReport() throws PowerscribeException;

	public void saveCurrentReport() throws PowerscribeException;

	public void closeCurrentReport() throws PowerscribeException;

	public void deleteReport( int mroId ) throws PowerscribeException;

	public int getCurrentReport() throws PowerscribeException;

	/**
	 * Returns a raw ImmutableSet; the communicator casts it to Set and substitutes an empty set
	 * for null.
	 */
	public ImmutableSet getReportsByAccessionNumber( String accessionNumber ) throws PowerscribeException;

	public int getCurrentAudioLength() throws PowerscribeException;

	public String getPatientId( int mroId ) throws PowerscribeException;

	public String getReportState( int mroId ) throws PowerscribeException;

	public String getLeadingAccessionNumber( int mroId ) throws PowerscribeException;

	public int getCurrentUserId() throws PowerscribeException;

	public ReportText getReportText( int uniqueID ) throws PowerscribeException;

	public boolean isAddendum( int mroId ) throws PowerscribeException;

	public void show() throws PowerscribeException;

	public void hide() throws PowerscribeException;

	/**
	 * Returns an int, not a boolean; the communicator maps a missing result to -1.
	 */
	public int getIsVisible() throws PowerscribeException;

	public void disableUiElements() throws PowerscribeException;

	/**
	 * This method and accessionToUniqueID are the two directions of the id-to-accession mapping;
	 * both return raw sets.
	 */
	public ImmutableSet uniqueIDToAccession( int mroId ) throws PowerscribeException;

	public ImmutableSet accessionToUniqueID( String accessionNumber ) throws PowerscribeException;

	public String getSignatorId( int mroId ) throws PowerscribeException;

	public void setUserProfile( UserProfileType profileType, boolean flag ) throws PowerscribeException;

	public boolean getUserProfile( UserProfileType profileType ) throws PowerscribeException;
}
