/*
 * Fetches report templates from a document model repository and caches the worktypes that
 * repository lists as available. A call to retrieveDocuments first refreshes that cache, then asks
 * the worktype provider which worktypes to use, and passes them, together with the repository and
 * owner, to the retriever given through setReportTemplateRetriever. The retriever must be set
 * before retrieveDocuments runs with a non-empty worktype list. listAvailableWorktypes reads the
 * cache left by the last retrieveDocuments call.
 */
package com.syrobex.lib.mmodal;

import TimeUtilities.StopWatch;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklistcommon.mmr.Owner;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.mmodal.report.store.MultiModalDocumentProviderException;
import com.syrobex.lib.mmodal.report.store.ReportTemplateRetriever;
import com.syrobex.lib.mmodal.report.store.WorktypeProvider;
import com.mmodal.cds.service.context.DocumentModelRepository;
import com.mmodal.cds.service.vocab.CodedValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Retrieves report templates and the available worktypes from a CDS document model repository.
 */
public class ReportTemplateRepository extends MultiModalDocumentRepository
{

	private final DocumentModelRepository mRepository;
	private final WorktypeProvider mWorktypeProvider;
	/**
	 * Volatile, so a retriever set on one thread is visible to another thread running
	 * retrieveDocuments.
	 */
	private volatile ReportTemplateRetriever mReportTemplateRetriever;
	/**
	 * The whole collection is replaced on each refresh and never changed in place.
	 */
	private volatile Collection mAvailableWorktypes;

	public ReportTemplateRepository(final DocumentModelRepository repository,
	                                final Owner owner,
	                                final WorktypeProvider worktypeProvider,
								final String description) {
		super(owner, description);
		mRepository = repository;
		mWorktypeProvider = worktypeProvider;
		// Starts empty, so listAvailableWorktypes returns an empty list before the first
		// retrieveDocuments call.
		mAvailableWorktypes = Lists.newArrayList();
	}

	@Override
	public Collection retrieveDocuments() throws MultiModalDocumentProviderException
	{
		// The cache is refreshed even when the provider then returns nothing. If the refresh
		// throws, no templates are fetched and the previous cache stays.
		mAvailableWorktypes = retrieveAvailableWorktypes();
		final Collection worktypes = mWorktypeProvider.retrieveWorktypes(mRepository);

		// An empty worktype set is not an error: it gives an empty result and does not need a
		// retriever.
		if (worktypes.isEmpty())
		{
			DebugUtilities.printTrace(getDescription() + " does not have access to any report templates.");
			return new ArrayList();
		}

		// Checked only after the empty case, so a repository with no worktypes works without a
		// retriever.
		if (mReportTemplateRetriever == null)
		{
			throw new IllegalStateException("You must set a report template retriever for this repository.");
		}

		// Times the retriever call for the debug log below.
		final StopWatch stopWatch = StopWatch.DEFAULT_STOP_WATCH_FACTORY.createStopWatch();
		stopWatch.start();
		DebugUtilities.printDebug("Received " + worktypes.size() + " worktype(s) "
			                          + "from report template repository " + getDescription() + ". "
			                          + "Fetching the report template content...");

		final Collection response;
		response = mReportTemplateRetriever.retrieveTemplates(worktypes, mRepository, getOwner());
		DebugUtilities.printDebug("Report templates successfully retrieved for report template repository "
			                          + getDescription() + " in " + stopWatch.getCumulativeTimeUiString());
		return response;
	}

	public void setReportTemplateRetriever(final ReportTemplateRetriever reportTemplateRetriever) {
		mReportTemplateRetriever = reportTemplateRetriever;
	}

	public Collection listAvailableWorktypes() {
		// A copy, so callers can change the returned list without touching the cache.
		return new ArrayList(mAvailableWorktypes);
	}

	public int retrieveChecksum() throws MultiModalCommunicationException
	{
		try
		{
			// Any failure, checked or unchecked, is wrapped as a MultiModalCommunicationException.
			return mRepository.getCheckSum();
		}
		catch (final Exception exception)
		{
			throw handleWebServiceExceptions(exception);
		}
	}

	public Collection retrieveAvailableWorktypes() throws MultiModalDocumentProviderException
	{
		try
		{
			final StopWatch stopWatch = StopWatch.DEFAULT_STOP_WATCH_FACTORY.createStopWatch();
			stopWatch.start();
			DebugUtilities.printDebug("Retrieving available worktypes for " + getDescription() + ".");
			final CodedValue[] response = mRepository.listAvailableWorktypes();
			// A null response gives an empty list. For example, three coded values give a
			// three-element list backed by the array.
			List result = new ArrayList();

			if (response != null)
			{
				result = Arrays.asList(response);
			}

			DebugUtilities.printDebug(result.size() + " available worktypes for " + getDescription() + " retrieved "
				                          + "in " + stopWatch.getCumulativeTimeUiString() + ".");
			return result;
		}
		catch (final Exception exception)
		{
			final String message = "Unable to retrieve available worktypes for " + getDescription() + ".";
			// Every failure, including a runtime exception from the repository, is wrapped with
			// the repository description and kept as the cause.
			throw new MultiModalDocumentProviderException(message, exception);
		}
	}

	private MultiModalCommunicationException handleWebServiceExceptions(final Exception exception)
			throws MultiModalCommunicationException
	{
		return new MultiModalCommunicationException("There was an error using the CDS web service", exception);
	}
}
