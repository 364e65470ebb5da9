package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.collect.Lists;
import com.syrobex.lib.logging.DebugManager;

import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ReportedData;
import org.jivesoftware.smackx.search.UserSearchManager;

/**
 * Responsible for searching the roster.
 */
public class RosterSearcher {
	private final ChatConnection connection;
	private boolean searchSupported = false;

	/**
	 * Creates the searcher.
	 * 
	 * @param connection
	 *            the chat connection.
	 */
	public RosterSearcher(ChatConnection connection) {
		this.connection = connection;
	}

	/**
	 * Searches the roster for a term. If searching is not supported, this
	 * method throws an UnsupportedOperationException.
	 * 
	 * @param searchTerm
	 *            the search term.
	 * @return a list of RosterContact that match the search term
	 * @throws XMPPException
	 *             if the roster search request fails
	 */
	public List searchRoster(final String searchTerm) throws XMPPException {
		// Must not run on the event dispatch thread, because each step below is a network request
		// to the chat server.
		EventQueueUtilities.ensureNotEventDispatcherThread();
		// searchSupported stays false until setFeatures reports the search feature, so callers
		// should check isSearchSupported first.
		if (!searchSupported) {
			throw new UnsupportedOperationException(
					"Remote roster search is not supported. Only a local search will be performed for: "
							+ searchTerm + ".");
		}

		UserSearchManager searchManager = connection.createUserSearchManager();
		// A missing manager, search service or form yields an empty list rather than an exception.
		if (searchManager == null)
			return Lists.newArrayList();

		final String searchService = findSearchService(searchManager);
		if (searchService == null) {
			return Lists.newArrayList();
		}

		Log.trace("Starting chat roster search for " + searchTerm + ".");

		final Form searchForm = getSearchForm(searchManager, searchService);
		if (searchForm == null) {
			return Lists.newArrayList();
		}

		final Form answerForm = searchForm.createAnswerForm();
		// The same term is offered for the username, first-name and last-name fields.
		fillAnswer(answerForm, "username", searchTerm);
		fillAnswer(answerForm, "first-name", searchTerm);
		fillAnswer(answerForm, "last-name", searchTerm);

		final ReportedData data = searchManager.getSearchResults(answerForm,
				searchService);
		return toRows(data);
	}

	public void setFeatures(final FeatureLookup featureLookup) {
		// Recomputed on every call, so a later feature lookup can turn search on or off.
		this.searchSupported = supportsSearch(featureLookup);
	}

	public boolean isSearchSupported() {
		return searchSupported;
	}

	/**
	 * Responsible for splitting a search term and setting the parts on the term
	 * on the answer form.
	 * 
	 * @param answerForm
	 *            the answer form.
	 * @param fieldName
	 *            the name of the field to set.
	 * @param text
	 *            the raw (unsplit) text.
	 */
	private void fillAnswer(final Form answerForm, final String fieldName,
			final String text) {
		// Splits on non-word characters, so "jean-luc" gives "jean" and "luc". A leading separator
		// yields an empty first term.
		final String[] terms = text.split("\\W");
		fillAnswers(answerForm, fieldName, terms);
	}

	/**
	 * Responsible for setting the specified answers onto the answer form.
	 * 
	 * @param answerForm
	 *            the answer form.
	 * @param fieldName
	 *            the name of the field to set.
	 * @param values
	 *            the string values to set.
	 */
	private void fillAnswers(final Form answerForm, final String fieldName,
			final String[] values) {
		for (int ndx = 0; ndx < values.length; ndx++) {
			answerForm.getField(fieldName).addValue(values[ndx]);
		}
	}

	private Form getSearchForm(final UserSearchManager searchManager,
			final String searchService) throws XMPPException {
		return searchManager.getSearchForm(searchService);
	}

	private String findSearchService(final UserSearchManager userSearchManager)
			throws XMPPException {
		final List searchServices = Lists.newArrayList();
		searchServices.addAll(userSearchManager.getSearchServices());
		if (searchServices.isEmpty()) {
			DebugManager
					.getDefault()
					.printTrace(
							"Unable to find a smack search service. Chat roster searches will not be performed.");
			return null;
		}

		// Only the first advertised search service is used.
		return (String) searchServices.get(0);
	}

	/**
	 * Converts a smack data structure to a list of roster contact. The rows of
	 * the report data will be listed in order
	 * 
	 * @param data
	 *            the report data.
	 * 
	 * @return the data as a list.
	 */
	private List toRows(ReportedData data) {
		final List results = Lists.newArrayList();

		// Results keep the row order of the server's report.
		for (Iterator i = data.getRows(); i.hasNext();) {
			ReportedData.Row row = (ReportedData.Row) i.next();
			final RosterContact result = toResult(row);
			results.add(result);
		}

		return results;
	}

	/**
	 * Converts a report row to a roster contact.
	 */
	private RosterContact toResult(ReportedData.Row row) {
		return new DirectoryEntry(row);
	}

	private boolean supportsSearch(final FeatureLookup featureLookup) {
		return featureLookup.isFeatureEnabled(RosterFeature.SYROBEX_SEARCH_FEATURE);
	}
}
