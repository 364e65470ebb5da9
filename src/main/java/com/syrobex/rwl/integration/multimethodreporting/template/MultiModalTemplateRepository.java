package com.syrobex.rwl.integration.multimethodreporting.template;

import com.syrobex.lib.desktoputilities.persistence.RepositoryException;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.IvCommunicator;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.IvCommunicatorException;
import com.mmodal.cds.ObjectId;

/**
 * Singleton repository that fetches the report templates through an {@link IvCommunicator} when
 * {@link #fetchTemplates()} is called.
 */
public class MultiModalTemplateRepository extends AbstractTemplateRepository {

	private IvCommunicator mIvCommunicator = null;
	private ObjectId mAuthorId = null;

	public static MultiModalTemplateRepository mRepoInstance = null;

	/**
	 * 
	 * @return returns singleton instance of MultiModalTemplateRepository
	 */
	public static synchronized MultiModalTemplateRepository getInstance() {
		// Lazy creation inside a synchronized method guarantees a single instance across threads.
		if (mRepoInstance == null) {
			mRepoInstance = new MultiModalTemplateRepository();
		}
		return mRepoInstance;
	}

	/**
	 * Assigns the provided parameters to the internal members.
	 * 
	 * @param ivc
	 *            iv communicator to use to fetch templates
	 * @param authorId
	 *            the author id the templates are fetched for
	 */
	public synchronized void init(IvCommunicator ivc, ObjectId authorId) {
		mIvCommunicator = ivc;
		mAuthorId = authorId;
	}

	@Override
	public void fetchTemplates() throws RepositoryException {
		try {
			// Templates are not set here; they must reach setTemplates by another path for the
			// content to change.
			mIvCommunicator.fetchReportTemplates(mAuthorId);
		} catch (IvCommunicatorException e) {
			throw new RepositoryException("There was a problem fetching the report templates.", e);
		}
	}
}
