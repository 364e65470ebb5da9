package com.syrobex.rwl.dataservice.live;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistAudio;
import com.syrobex.datamodels.worklist.WorklistAudioData;
import com.syrobex.datamodels.worklist.WorklistAudioId;
import com.syrobex.datamodels.worklist.WorklistDraft;
import com.syrobex.datamodels.worklist.WorklistDraftData;
import com.syrobex.datamodels.worklist.WorklistImpression;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.worklistservice.lib.WorkflowClient;
import com.syrobex.worklistservice.lib.WorkflowServices1;
import com.syrobex.worklistservice.lib.WorkflowServices2;
import com.syrobex.worklistservice.lib.WorkflowServices4;
import com.syrobex.worklistservice.lib.WorkflowServices5;

import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Implementation of WorkflowServices that is a wrapper around the service clients from
 * the worklist service library.
 */
public final class LiveWorkflowServices implements WorkflowServices5
{
	/** Provides the base URL, user name and session id used to create the service clients. */
	private final SessionInfoProvider mSessionInfoProvider;

	/**
	 * The major versions of the worklist service that are supported.
	 */
	private final Set mSupportedVersions;

	/** The dictating users; may be null. */
	private final List mDictatingUsers;

	/**
	 * Every service call goes through this factory, which makes a new client on each request;
	 * tests can pass their own factory to the second constructor.
	 */
	private final WorkflowServicesFactory mWorkflowServicesFactory;

	/**
	 * Constructs a service.
	 * @param inSessionInfoProvider provides the base URL and session used to reach the service
	 * @param supportedVersions the major versions of the worklist service that we'll need; must not be null
	 * @param dictatingUsers a list of the dictating users
	 */
	public LiveWorkflowServices(final SessionInfoProvider inSessionInfoProvider,
			final Set supportedVersions, final List dictatingUsers)
	{
		// The default factory builds real clients through WorkflowClient, using the base URL, user
		// name and session id read from the provider at call time.
		this(inSessionInfoProvider, supportedVersions, dictatingUsers, new WorkflowServicesFactory()
		{

			@Override
			public WorkflowServices1 createWorkflowClient(final URL inBaseURL, final String inAuthenticatedUser,
					final String inSessionId) throws ServiceException
			{
				return WorkflowClient.createWorkflowClient(inBaseURL, inAuthenticatedUser, inSessionId);
			}
		});
	}

	/**
	 * Constructs a service.
	 * @param inSessionInfoProvider provides the base URL and session used to reach the service
	 * @param supportedVersions the major versions of the worklist service that we'll need; must not be null
	 * @param dictatingUsers a list of the dictating users
	 * @param inFactory creates the workflow clients
	 */
	public LiveWorkflowServices(final SessionInfoProvider inSessionInfoProvider,
			final Set supportedVersions, final List dictatingUsers, final WorkflowServicesFactory inFactory)
	{
		mSessionInfoProvider = inSessionInfoProvider;
		mDictatingUsers = dictatingUsers;
		mWorkflowServicesFactory = inFactory;
		// The set is wrapped through CollectionUtilities.finalSet, so later changes by the caller
		// to the set passed in are not expected to alter which versions this instance reports as
		// supported. A null set is not allowed here.
		mSupportedVersions = CollectionUtilities.finalSet(supportedVersions);
	}

	/**
	 * Creates an addendum for the given order.  If inAudio is null and the worklist service does
	 * not support empty addenda then an addendum will NOT be created.
	 * @param inOrderId the id of the order
	 * @param inOrderModifiedDate order modified date of the order
	 * @param inAudio if not null, then audio and other fields that go with the new addendum
	 * @return the id of the new addendum or null if the service does not support empty addenda
	 * and inAudio is null
	 * @throws ServiceException if there is a problem with the service
	 */
	public WorklistAudioId addAddendum(final WorkflowItemId inOrderId, final Date inOrderModifiedDate,
			final WorklistAudioData inAudio) throws ServiceException
	{
		DebugManager.getDefault().printTrace("Adding addendum to order: " + inOrderId);

		// When this returns false no client is created and nothing is sent to the service, so a
		// null result from this method means the addendum was never registered and not that the
		// call failed.
		if (!supportsEmptyAddendum(inOrderId, inAudio))
		{
			return null;
		}

		return createWorkflowClient().addAddendum(inOrderId, inOrderModifiedDate, inAudio);
	}

	/**
	 * Returns whether the service supports creating the addendum, which is always the case when audio is given.
	 *
	 * This method will log a warning if the service does not support it.
	 *
	 * @param inOrderId the id of the order, used in the warning
	 * @param inAudio the audio of the addendum, may be null
	 */
	public boolean supportsEmptyAddendum(final WorkflowItemId inOrderId, final WorklistAudioData inAudio)
	{
		// Audio being present is enough on its own; the version set is only consulted for an empty
		// addendum.
		if (inAudio != null)
		{
			// all versions of the service support creating addenda with audio
			return true;
		}

		// otherwise the service must support version 3
		if (supportsMajorVersion(3))
		{
			return true;
		}

		// The warning is the only trace that the service was skipped, because addAddendum returns
		// null without throwing.
		DebugManager.getDefault().printWarning("The WorklistService does not support creating addendum  without an audio file. The service will not be notified of the  creation of the addendum for " + inOrderId);

		return false;
	}

	/**
	 * Saves the emergency impression to the order.
	 * @param inID the ID of the order
	 * @param inImpression the impression to be saved
	 * @throws ServiceException if there is a problem contacting the service
	 */
	public void addEmergencyImpression(final WorkflowItemId inID, final WorklistImpression inImpression)
	throws ServiceException
	{
		createWorkflowClient().addEmergencyImpression(inID, inImpression);
	}

	/**
	 * Cancels dictation on the given order.
	 * @param inOrderId id of the order
	 * @throws ServiceException if there is a problem with the service
	 */
	public void cancelDictation(final WorkflowItemId inOrderId) throws ServiceException
	{
		DebugManager.getDefault().printTrace("Cancelling dictation for order: " + inOrderId);
		createWorkflowClient().cancelDictation(inOrderId);
	}

	/**
	 * Extends the dictation lock of the given order on the server.
	 * @param inOrderId the ID of the order
	 * @throws ServiceException if there is a problem contacting the service
	 */
	public void extendDictation(final WorkflowItemId inOrderId) throws ServiceException
	{
		DebugManager.getDefault().printTrace("Extending dictation lock for order: " + inOrderId);
		createWorkflowClient().extendDictation(inOrderId);
	}

	public WorklistAudioId finishDictation(final WorkflowItemId inOrderId, final Date inOrderModifiedDate,
			final WorklistAudioData inAudio) throws ServiceException
	{
		return createWorkflowClient().finishDictation(inOrderId, inOrderModifiedDate, inAudio);
	}

	public WorklistAudio getAudioFile(final WorklistAudioId inAudioId) throws ServiceException
	{
		DebugManager.getDefault().printTrace("Get audio file: " + inAudioId);
		return createWorkflowClient().getAudioFile(inAudioId);
	}

	/**
	 * Determines whether or not the server is in a degraded state.
	 * @return true if the server is degraded, false otherwise
	 * @throws ServiceException if there is a problem contacting the service
	 */
	public boolean isDegraded() throws ServiceException
	{
		return createWorkflowClient().isDegraded();
	}

	public void modifyPriority(final WorkflowItemId inOrderId, final String inPriority) throws ServiceException
	{
		DebugManager.getDefault().printTrace("Modified priority of order: " + inOrderId);
		createWorkflowClient().modifyPriority(inOrderId, inPriority);
	}

	public void reserveForDictation(final WorkflowItemId inOrderId) throws ServiceException {
		DebugManager.getDefault().printTrace("Reserved for dictation order: " + inOrderId);

		createWorkflowClient().reserveForDictation(inOrderId);
	}

	public void startDictation(final WorkflowItemId inOrderId) throws ServiceException {
		DebugManager.getDefault().printTrace("Starting dictation for order: " + inOrderId);

		createWorkflowClient().startDictation(inOrderId);
	}

	/**
	 * Removes the reservation for dictation state for the given order.
	 * @param inOrderId id of the order
	 * @throws ServiceException if there is a problem with the service
	 */
	public void unreserveForDictation(final WorkflowItemId inOrderId) throws ServiceException
	{
		DebugManager.getDefault().printTrace("Releasing reserved for dictation status for order: " + inOrderId);
		createWorkflowClient().unreserveForDictation(inOrderId);
	}

	/**
	 * The list of dictating users.
	 * @return the list of dictating users
	 * @throws ServiceException if the dictating users are not available
	 */
	public List getDictatingUsers() throws ServiceException
	{
		// A null list given at construction is reported as a ServiceException on every call, so
		// callers handle it like a failed service request.
		if (mDictatingUsers == null)
		{
			throw new ServiceException("Couldn't get the dictating users.");
		}

		return mDictatingUsers;
	}

	public void reserveForDictationByUser(final WorklistUser inUser, final WorkflowItemId inOrderId)
	throws ServiceException
	{
		DebugManager.getDefault().printTrace("Reserved for dictation order: " + inOrderId +
		" by user: " + inUser);

		// Methods from protocol 2 and later fetch a fresh client and cast it; an older client
		// causes UnsupportedProtocolException instead of a ClassCastException.
		final WorkflowServices2 services = createWorkflowClient2();
		services.reserveForDictationByUser(inUser, inOrderId);
	}

	public void signDictationReport(final WorkflowItemId inOrderId, final Date inOrderModifiedDate,
			final String inUsername) throws ServiceException
	{
		DebugManager.getDefault().printTrace("Signing report for order: " + inOrderId);

		final WorkflowServices4 services = createWorkflowClient4();
		services.signDictationReport(inOrderId, inOrderModifiedDate, inUsername);
	}

	public void signAddendumReport(WorkflowItemId inOrderId, Date inOrderModifiedDate, String inCurrentUsername)
		throws ServiceException
	{
		DebugManager.getDefault().printTrace("Signing addendum for order: " + inOrderId);

		final WorkflowServices4 services = createWorkflowClient4();
		services.signAddendumReport(inOrderId, inOrderModifiedDate, inCurrentUsername);
	}

	/**
	 * Returns whether the worklist service supports a particular major version
	 * @param inVersion the major version
	 * @return true if the service supports the major version, false otherwise
	 */
	public boolean supportsMajorVersion(final int inVersion)
	{
		// The int is boxed to Integer before the lookup, so the set must hold Integer values; a
		// set holding other number types such as Long would never match.
		return mSupportedVersions.contains(inVersion);
	}

	/**
	 * Creates and returns a WorkflowServices4 from the factory.
	 * @return a workflow client cast as a WorkflowServices4
	 * @throws ServiceException if there is a problem getting the client
	 * from the service
	 * @throws UnsupportedProtocolException if the client does not support
	 * version 4 of the protocol
	 */
	private WorkflowServices4 createWorkflowClient4() throws ServiceException
	{
		// The check is made against the client the factory actually returns, not against
		// mSupportedVersions, so both must agree for a versioned call to succeed.
		final WorkflowServices1 workflowClient = createWorkflowClient();
		if (workflowClient instanceof WorkflowServices4)
		{
			return (WorkflowServices4) workflowClient;
		}
		throw new UnsupportedProtocolException("Protocol WorkflowServices4 is not supported.");
	}

	/**
	 * Same as createWorkflowClient4, but for the protocol 5 methods that operate on lists of
	 * orders.
	 */
	private WorkflowServices5 createWorkflowClient5() throws ServiceException
	{
		final WorkflowServices1 workflowClient = createWorkflowClient();
		if (workflowClient instanceof WorkflowServices5)
		{
			return (WorkflowServices5) workflowClient;
		}
		throw new UnsupportedProtocolException("Protocol WorkflowServices5 is not supported.");
	}

	/**
	 * Creates and returns a WorkflowServices2 from the factory.
	 * @return a workflow client cast as a WorkflowServices2
	 * @throws ServiceException if there is a problem getting the client
	 * from the service
	 * @throws UnsupportedProtocolException if the client does not support
	 * version 2 of the protocol
	 */
	private WorkflowServices2 createWorkflowClient2() throws ServiceException
	{
		final WorkflowServices1 workflowClient = createWorkflowClient();
		if (workflowClient instanceof WorkflowServices2)
		{
			return (WorkflowServices2) workflowClient;
		}
		throw new UnsupportedProtocolException("Protocol WorkflowServices2 is not supported.");
	}

	private WorkflowServices1 createWorkflowClient() throws ServiceException
	{
		// The session values are read again on every call, so a renewed session id or base URL is
		// picked up without rebuilding this object.
		return mWorkflowServicesFactory.createWorkflowClient(mSessionInfoProvider.getBaseUrl(),
				mSessionInfoProvider.getUsername(), mSessionInfoProvider.getSessionId());
	}

	public WorklistDraft startOrGetAddendumDraft(final List inOrderIds, final boolean inIsLinked)
	throws ServiceException
	{
		DebugUtilities.printTrace("Calling WorkflowService5 to start or resume addendum for order(s) " + inOrderIds +
				" isLinked=" + inIsLinked);

		return createWorkflowClient5().startOrGetAddendumDraft(inOrderIds, inIsLinked);
	}

	public void saveDictationDrafts(final List inOrderIds, final WorklistDraftData inDraftData,
			final boolean inIsLinked) throws ServiceException
	{
		DebugUtilities.printTrace("Calling WorkflowService5 to save dictation draft for order: " + inOrderIds +
				" isLinked=" + inIsLinked);

		createWorkflowClient5().saveDictationDrafts(inOrderIds, inDraftData, inIsLinked);
	}

	public void saveAddendumDrafts(final List inOrderIds, final WorklistDraftData inDraftData,
			final boolean inIsLinked) throws ServiceException
	{
		DebugUtilities.printTrace("Calling WorkflowService5 to save addendum draft for order(s) " + inOrderIds +
				" isLinked=" + inIsLinked);

		createWorkflowClient5().saveAddendumDrafts(inOrderIds, inDraftData, inIsLinked);
	}

	public void resumeDictationDrafts(final List inOrderIds, final boolean inIsLinked) throws ServiceException
	{
		DebugUtilities.printTrace("Calling WorkflowService5 to acknowledge that dictation was resumed draft for " +
				"order: " + inOrderIds + " isLinked=" + inIsLinked);

		createWorkflowClient5().resumeDictationDrafts(inOrderIds, inIsLinked);
	}

	public void resumeAddendumDrafts(final List inOrderIds, final boolean inIsLinked) throws ServiceException
	{
		DebugUtilities.printTrace("Calling WorkflowService5 resumedAddendumDraft for order(s) " + inOrderIds +
				" isLinked=" + inIsLinked);

		createWorkflowClient5().resumeAddendumDrafts(inOrderIds, inIsLinked);
	}

	public void cancelAddenda(final java.util.List inOrderIds, final boolean inIsLinked) throws ServiceException
	{
		DebugUtilities.printTrace("Calling WorkflowService5 cancelAddendum for " + inOrderIds +
				" isLinked=" + inIsLinked);

		createWorkflowClient5().cancelAddenda(inOrderIds, inIsLinked);
	}

	public WorklistDraft startOrGetDictationDraft(final List inOrderIds, final boolean inIsLinked)
	throws ServiceException
	{
		DebugUtilities.printTrace("Calling WorkflowService5 startOrResumeDictation for order: " + inOrderIds +
				" isLinked=" + inIsLinked);

		return createWorkflowClient5().startOrGetDictationDraft(inOrderIds, inIsLinked);
	}

	public void signDictationReports(final List inOrderIds, final Date inOrderModifiedDate, final String inUsername,
			final boolean inIsLinked)
	throws ServiceException
	{
		DebugUtilities.printTrace("Calling WorkflowServices5 signDictationReports for " +
				createLogMessageForLinkedOrders(inOrderIds, inIsLinked) + " isLinked=" + inIsLinked);

		createWorkflowClient5().signDictationReports(inOrderIds, inOrderModifiedDate, inUsername, inIsLinked);
	}

	public void signAddendumReports(final List inOrderIds, final Date inOrderModifiedDate, final String inUsername,
			final boolean inIsLinked)
	throws ServiceException
	{
		DebugUtilities.printTrace("Calling WorkflowServices5 signAddendumReports for " +
				createLogMessageForLinkedOrders(inOrderIds, inIsLinked) + " isLinked=" + inIsLinked);

		createWorkflowClient5().signAddendumReports(inOrderIds, inOrderModifiedDate, inUsername, inIsLinked);
	}

	public WorklistAudioId finishDictations(final List inOrderIds, final Date inOrderModifiedDate,
			final WorklistAudioData inAudio, final boolean inIsLinked)
	throws ServiceException
	{
		DebugUtilities.printTrace("Calling WorkflowServices5 finishDictation for " +
				createLogMessageForLinkedOrders(inOrderIds, inIsLinked) + " isLinked=" + inIsLinked);

		return createWorkflowClient5().finishDictations(inOrderIds, inOrderModifiedDate, inAudio, inIsLinked);
	}

	/**
	 * Used only for trace output: a list of orders with inIsLinked true is shown as "linked", and
	 * otherwise as "batched".
	 */
	private static String createLogMessageForLinkedOrders(final List inOrderIds, final boolean inIsLinked)
	{
		return (inIsLinked ? "linked" : "batched") + " orders: " + inOrderIds;
	}

	public void cancelDictations(final List inOrderIds, final boolean inIsLinked) throws ServiceException
	{
		DebugUtilities.printTrace("Calling WorkflowServices5 cancelDictations for " +
				createLogMessageForLinkedOrders(inOrderIds, inIsLinked) + " isLinked=" + inIsLinked);

		createWorkflowClient5().cancelDictations(inOrderIds, inIsLinked);
	}

	public void extendDictations(final List inOrderIds, final boolean inIsLinked) throws ServiceException
	{
		DebugUtilities.printTrace("Calling WorkflowServices5 extendDictations for " +
				createLogMessageForLinkedOrders(inOrderIds, inIsLinked) + " isLinked=" + inIsLinked);

		createWorkflowClient5().extendDictations(inOrderIds, inIsLinked);
	}

	public WorklistAudioId addAddenda(final List inOrderIds, final Date inOrderModifiedDate,
			final WorklistAudioData inAudio, final boolean inIsLinked) throws ServiceException
	{
		DebugUtilities.printTrace("Calling WorkflowServices5 addAddendums for " +
				createLogMessageForLinkedOrders(inOrderIds, inIsLinked) + " isLinked=" + inIsLinked);

		return createWorkflowClient5().addAddenda(inOrderIds, inOrderModifiedDate, inAudio, inIsLinked);
	}

	/**
	 * This is the single place where clients are created, and implementations may throw
	 * ServiceException when the service cannot be reached.
	 */
	public interface WorkflowServicesFactory
	{
		WorkflowServices1 createWorkflowClient(URL inBaseURL, String inAuthenticatedUser, String inSessionId)
		throws ServiceException;
	}
}
