package com.syrobex.lib.mmodal.report.store;

import com.syrobex.datamodels.worklistcommon.mmr.Owner;
import com.mmodal.cds.service.context.DocumentModelRepository;

import java.util.Collection;

/**
 * A (somewhat) opaque implementation to retrieve report templates.
 */
public interface ReportTemplateRetriever {

	/**
	 * Retrieve report templates from the repository server backend.
	 *
	 * @param workTypes A {@link Collection} of worktypes whose templates are retrieved
	 *
	 * @return a {@link Collection} of all retrieved report templates
	 * @throws MultiModalDocumentProviderException in case there is a problem
	 * retrieving the report templates
	 */
	public Collection retrieveTemplates(final Collection workTypes,
	                                    final DocumentModelRepository repository,
	                                    final Owner owner) throws MultiModalDocumentProviderException;

	/**
	 * Cause this object to shutdown itself gracefully. What actually happens
	 * when this is called is left entirely to the implementer.
	 *
	 * @param msTimeoutTime The implementor is requested to terminate in this span of time.
	 *
	 * @throws InterruptedException if interrupted while shutting down.
	 */
	public void shutdown(int msTimeoutTime) throws InterruptedException;
}
