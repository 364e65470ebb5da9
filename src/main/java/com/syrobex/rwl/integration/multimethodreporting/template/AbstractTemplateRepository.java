/*
 * Caches templates that a subclass fetches and passes to setTemplates, which replaces the list,
 * marks content as fetched and notifies the registered listeners. refresh runs the subclass fetch
 * under the instance lock. getContent hands out an immutable snapshot. A null list reports an
 * error to the listeners and throws instead of replacing content.
 */
package com.syrobex.rwl.integration.multimethodreporting.template;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.syrobex.lib.desktoputilities.persistence.Repository;
import com.syrobex.lib.desktoputilities.persistence.RepositoryException;
import com.syrobex.lib.desktoputilities.persistence.RepositoryListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Will only fetch data if explicitly told to do so. Each subclass should call the {@link #setTemplates(List)} method
 * upon successfully fetching templates.
 */
public abstract class AbstractTemplateRepository implements Repository {

	/**
	 * Reassigned as a whole by setTemplates; volatile lets getContent see the new list without
	 * locking.
	 */
	private volatile List mTemplates;
	/**
	 * False until the first successful setTemplates and never reset afterwards.
	 */
	private final AtomicBoolean mHasFetchedTemplates;
	private List mTemplateRepositoryListeners;

	public AbstractTemplateRepository() {
		mTemplates = Collections.synchronizedList(new ArrayList());
		mTemplateRepositoryListeners = Collections.synchronizedList(new ArrayList());
		mHasFetchedTemplates = new AtomicBoolean();
	}

	@Override
	public synchronized void refresh() throws RepositoryException {
		fetchTemplates();
	}

	public abstract void fetchTemplates() throws RepositoryException;

	@Override
	public Set getContent() {
		// ImmutableSet keeps order, drops duplicate templates and throws on null elements.
		return ImmutableSet.copyOf(mTemplates);
	}

	@Override
	public void addRepositoryListener(RepositoryListener listener) {
		Preconditions.checkArgument(listener != null);
		mTemplateRepositoryListeners.add(listener);
	}

	@Override
	public void removeRepositoryListener(RepositoryListener listener) {
		Preconditions.checkArgument(listener != null);
		mTemplateRepositoryListeners.remove(listener);
	}

	@Override
	public boolean hasFetchedContent() {
		return mHasFetchedTemplates.get();
	}

	/**
	 * Called from the implementing class when templates have successfully been fetched.
	 *
	 * @param templates
	 *            new contents, if null then the listeners are notified of the error and an exception is thrown
	 */
	public void setTemplates(List templates) {
		if (templates == null) {
			IllegalArgumentException iae = new IllegalArgumentException("Missing templates.");
			// Iterating a synchronized list requires holding its own lock, or a concurrent add or
			// remove could break the iteration.
			synchronized (mTemplateRepositoryListeners) {
				Iterator it = mTemplateRepositoryListeners.iterator();
				while (it.hasNext()) {
					RepositoryListener templateRepositoryListener = (RepositoryListener) it.next();
					templateRepositoryListener.contentUpdateException(iae);
				}
			}
			throw iae;
		}
		// Copies the caller's list so later changes to it do not alter the repository's content.
		mTemplates = Collections.synchronizedList(new ArrayList(templates));
		// Set before notifying so listeners already see hasFetchedContent return true.
		mHasFetchedTemplates.set(true);
		synchronized (mTemplateRepositoryListeners) {
			Iterator it = mTemplateRepositoryListeners.iterator();
			while (it.hasNext()) {
				RepositoryListener templateRepositoryListener = (RepositoryListener) it.next();
				templateRepositoryListener.contentReplaced();
			}
		}
	}
}
