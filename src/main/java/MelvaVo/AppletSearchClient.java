package MelvaVo;

import StringUtilities.StringJoin;

import com.syrobex.datamodels.user.SessionException;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.patientsearch.lib.SeriesKey;
import com.syrobex.patientsearch.lib.StudyKey;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Runs a search by POSTing to the server and parsing its pipe-separated text response. Result
 * codes set here: 0 success, 1 error, 2 no studies found, 3 query too broad, 4 cancelled, 5 search
 * action not supported by the server.
 */
public class AppletSearchClient extends SearchClientBase
{
	private static final String CONTENT_TYPE = "application/x-ims-search-results";	
    private static final String CONNECT_TIMEOUT_PROPERTY = "sun.net.client.defaultConnectTimeout";
    private static final String READ_TIMEOUT_PROPERTY = "sun.net.client.defaultReadTimeout";
    /**
     * A property value of "-1" is treated as unset, the same as an absent one, and is replaced.
     */
    private static final String UNSET_TIMEOUT = "-1";

    public static final String CONSTRAIN_QUERY_MESSAGE = "Sorry, you must further constrain your query !";
	private static final String NO_STUDIES_MESSAGE = "No studies matching your criteria were found.";
	private static final String NO_STUDIES_MESSAGE_FR = "Aucune \u00c3\u00a9tude correspondant \u00c3\u00a0 vos crit\u00c3\u00a8res n'a \u00c3\u00a9t\u00c3\u00a9 trouv\u00c3\u00a9e.";
    /**
     * 300000 ms is five minutes, for both connect and read.
     */
    private static final String CONNECT_TIMEOUT_MILLIS = "300000";
    private static final String READ_TIMEOUT_MILLIS = "300000";

    private InteleBrowserSearchUrlBuilder searchConfiguration;
	private SearchProvider searchAction;
	private boolean cancelled;
	private List results;
	private boolean sessionExpired = false;
	private boolean badSessionId = false;
	private boolean restrictedAccess = false;
	
    /**
     * Constructor
     * 
     * @param urlProvider
     *            builds the search URL and provides the user name and session id.
     */
    public AppletSearchClient(InteleBrowserSearchUrlBuilder urlProvider)
    {
        this.searchConfiguration = urlProvider;
    }
	
	public boolean isSessionExpired()
	{
		return sessionExpired;
	}
	
	public boolean isBadSessionId()
	{
		return badSessionId;
	}	

	public boolean isRestrictedAccess()
	{
		return restrictedAccess;
	}	
	
	/**
	 * Marks any currently running search as cancelled and discards its results.
	 */
	@Override
	public void cancel() throws IOException
	{
		// performSearch checks this flag, so an error from the interrupted request does not
		// overwrite result code 4.
		cancelled = true;
		setResultCode(4);
		results = null;
		setStatusMessage("Cancelled search");
	}	
	
    /**
     * Only fills in timeouts that are unset, so values already configured for the JVM are kept.
     */
    private void ensureNetworkTimeouts()
    {
        String connectTimeout = System.getProperty(CONNECT_TIMEOUT_PROPERTY);
        if (connectTimeout == null || connectTimeout.equals(UNSET_TIMEOUT))
        {
            DebugUtilities.printTrace("Setting system property "
                    + CONNECT_TIMEOUT_PROPERTY + " to " + CONNECT_TIMEOUT_MILLIS + " (was "
                    + connectTimeout + ")");
            System.setProperty(CONNECT_TIMEOUT_PROPERTY, CONNECT_TIMEOUT_MILLIS);
        }
        String readTimeout = System.getProperty(READ_TIMEOUT_PROPERTY);
        if (readTimeout == null || readTimeout.equals(UNSET_TIMEOUT))
        {
            DebugUtilities.printTrace("Setting system property " + READ_TIMEOUT_PROPERTY + " to "
                    + READ_TIMEOUT_MILLIS + " (was " + readTimeout + ")");
            System.setProperty(READ_TIMEOUT_PROPERTY, READ_TIMEOUT_MILLIS);
        }
    }

	@Override
	public SearchRequest createRequest(Set studies, boolean loadOtherViews)
	{
		String query = StringJoin.arrayJoin(studies.toArray(), searchConfiguration.getProfileName());
		SearchRequest request = new SearchRequest();
		request.addCriterion(new SearchCriterion(query, "EQUALS","sf0","comparator0"));
		request.setResultLimit(-1);
		request.setLoadOtherViews(loadOtherViews);
		return request;
	}

	/**
	 * Performs a search using the current search action.
	 */
	@Override
	public void performSearch()
	{
        String serverName = "???"; // for messages until URL is built
		try
		{
		    // restrictedAccess is not reset here and keeps its value from an earlier search.
		    ensureNetworkTimeouts();
			cancelled = false;
			sessionExpired = false;
			badSessionId = false;
			
			URL searchURL = searchConfiguration.getSearchUrl(buildUrlQuery());
            serverName = searchURL.getHost();
			HttpURLConnection conn = (HttpURLConnection) searchURL.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
            conn.setUseCaches(false);
			conn.setRequestMethod("POST");

			StringBuilder postData = new StringBuilder();
			postData.append(buildPostData());
			conn.getOutputStream().write(postData.toString().getBytes());
			// the query holds the session id, so it is left out of the log
			DebugUtilities.printTrace("Posting to appletsearch the following URL: " + serverName
					+ searchURL.getPath() + ", with Post data: " + postData);

			String actionPerformed = getActionName();
			// Reading the content type sends the request and waits for the response headers.
			String contentType = conn.getContentType();
			// verify that the server understood the relatedSeriesSearch action
			if ("relatedSeriesSearch".equals(actionPerformed)
					&& !CONTENT_TYPE.equals(contentType))
			{
				String exceptionMsg = "Server does not support the " + actionPerformed
						+ " search action.";
				setResultCode(5);
				setStatusMessage(exceptionMsg);
				results = null;
				DebugUtilities.printWarning("Search action was [" + actionPerformed
						+ "], expected content type [" + CONTENT_TYPE
						+ "] but got content type [" + contentType + "] instead. "
						+ exceptionMsg);
				return;
			}

            // A cancel that arrived while waiting for the response leaves results null and result
            // code 4 in place.
            if (cancelled)
            {
                // don't process the response
                DebugUtilities.printTrace("Search client cancelled. Aborting search.");
                return;
            }

			InputStreamReader streamReader = new InputStreamReader(conn.getInputStream());
			BufferedReader inputReader = new BufferedReader(streamReader);
			DebugUtilities.printTrace("Search input stream received. Now parsing data");
			results = parseResponse(inputReader);
		}
        catch (Exception e)
        {
            // Exceptions caused by a cancel are not reported as connection errors.
            if (cancelled)
            {
                // don't process the response
                DebugUtilities.printTrace("Search client cancelled. Aborting search.");
                return;
            }
            setResultCode(1);
            final String exceptionMsg = e.toString();
            // truncate long messages
            if (exceptionMsg.length() > 100)
            {
                // Keeps the detail at 100 characters: the first 97 plus "...".
                setStatusMessage("Error connecting to server: " + serverName + "\n" + exceptionMsg.substring(0, 97) + "...");
            }
            else
            {
                setStatusMessage("Error connecting to server: " + serverName + "\n" + exceptionMsg);
            }
            DebugUtilities.printException("Error in SearchClient: ", e);
            results = null;
        }
	}

	/**
	 * @param reader
	 *            where the server response comes in on
	 * @return the list of studies returned (as {@link StudySet}), null
	 *         for fail, empty list for no results
	 * @throws IOException
	 */
	public List parseResponse(BufferedReader reader) throws IOException
	{
		// Layout: an optional study-key line followed directly by a series-key line, then study
		// rows, each followed by as many series lines as its third field says. A first line
		// starting with "-" is an error code instead.
		boolean readingHeaders = true;
		String line;
		List studyFields = StudyKey.STUDY_KEYS_UNVERSIONED;
		List seriesFields = SeriesKey.SERIES_KEYS_UNVERSIONED;
		List studies = new ArrayList();

		while ((line = reader.readLine()) != null)
		{
			if (readingHeaders)
			{
				readingHeaders = false;

				// if first line starts with -, the search failed
				if (line.startsWith("-"))
				{
					handleErrorLine(line);
					return null;
				}

				// Read and parse optional Header lines
				List parsedStudyFields = StudyKey.parseKeys(line);
				// A first line that yields no study keys is not a header; it falls through and is
				// parsed as a study row with the default keys.
				if (!parsedStudyFields.isEmpty())
				{
					studyFields = parsedStudyFields;

					// read the rest of the headers
					line = reader.readLine();
					seriesFields = SeriesKey.parseKeys(line);

					if (seriesFields.isEmpty())
					{
						throw new IOException("Unable to parse series keys from [" + line + "]");
					}
					continue;
				}
			}

			// Lines with a positive series count are studies, followed by their series
			int numSeries = 0;
			// Rows with a series count of 0, and lines with fewer than two fields, are skipped and
			// never become studies.
			if ((numSeries = parseSeriesCount(line)) > 0)
			{
				StudySet study = new StudySet(studyFields, line);
				studies.add(study);

				// parse each individual series
				for (int ii = 0; ii < numSeries; ii++)
				{
					// Series lines are consumed here, so the outer loop never treats them as study
					// rows.
					line = reader.readLine();

					// Fewer series were returned than the study announced
					if (line == null)
					{
						setResultCode(1);
						setStatusMessage("Data consistency error");
						DebugUtilities.printError("Expected " + numSeries + " series for study with UID ["
								+ study.getAttribute("StuInsUID") + " but only obtained " + ii + ".");
						return null;
					}
					study.addSeries(new SeriesEntry(seriesFields, line, study));
				}
			}
		}

		// If the first line was not read, we got no data at all, this is an
		// error case
		if (readingHeaders)
		{
			setResultCode(1);
			setStatusMessage("No data received from server");
			DebugUtilities.printError(getStatusMessage() + " (returning null)");
			return null;
		}

		setResultCode(0);
		return studies;
	}

	private void handleErrorLine(String line)
	{
		// Everything after the first three characters is the message, so the code must be followed
		// by exactly one separator character; a line shorter than three characters makes substring
		// throw.
		if (line.startsWith("-1"))
		{
			DebugUtilities.printTrace("First line starts with -1: Search returned ["
					+ line.substring(3) + "]. Returning null.");

            final String message = line.substring(3);
            setStatusMessage(message);

			// relies on the server returning the same description strings as the client

			if (isSessionExpiredLine(line))
			{
				sessionExpired = true;
			}
			
			if (isBadSessionLine(line))
			{
				badSessionId = true;
			}	
			
			if (isRestrictedAccessLine(line))
			{
				restrictedAccess = true;
			}

            // default for any -1 response code
            int resultCode = 1;
            if (CONSTRAIN_QUERY_MESSAGE.equals(message))
            {
                resultCode = 3;
            }
            else if (NO_STUDIES_MESSAGE.equals(message) || NO_STUDIES_MESSAGE_FR.equals(message))
            {
                resultCode = 2;
            }
			setResultCode(resultCode);
		}
		else if (line.startsWith("-2"))
		{
			DebugUtilities.printTrace("First line starts with -2: Search would have returned too many results. Returning null.");
			setResultCode(3);
			setStatusMessage(line.substring(3));
		}
	}

	private boolean isRestrictedAccessLine(String line)
	{
		return line.substring(3).equals(SearchFailureReason.RESTRICTED_ACCESS.getDescription());
	}

	private boolean isSessionExpiredLine(String line)
	{
		return line.substring(3).equals(SessionException.SESSION_EXPIRED.getDescription());
	}

	private boolean isBadSessionLine(String line)
	{
		return line.substring(3).equals(SessionException.BAD_SESSION_ID.getDescription());
	}

	/**
	 * Parses the series count for a line if it is a record row
	 * 
	 * @param line
	 *            The line to parse
	 * @return the series count if the line is a record row, -1 otherwise
	 */
	private int parseSeriesCount(String line)
	{
		// Empty fields are kept, so "a||2" yields three fields.
		// "id|desc|3|x" returns 3. With exactly two fields reading the third throws
		// ArrayIndexOutOfBoundsException, and a non-numeric third field throws NumberFormatException;
		// performSearch handles both as errors.
		String[] lineTokens = line.split("\\|", -1);
		if (lineTokens.length > 1)
		{
			// the series count is the third field
			int numSeries = Integer.parseInt(lineTokens[2]);
			return numSeries;
		}
		return -1;
	}

	/**
	 * searchAction must be set first. The Action parameter and getActionName both use the
	 * related-series key, which performSearch compares against the response content type.
	 */
	public String buildUrlQuery()
	{
		StringBuilder urlQuery = new StringBuilder();
		urlQuery.append("?UserName=" + searchConfiguration.getUserName());
		urlQuery.append("&SID=" + searchConfiguration.getSessionId());
		urlQuery.append("&Action=" + searchAction.getRelatedSeriesSearchKey());

		return urlQuery.toString();
	}

	public String buildPostData()
	{
		StringBuilder postData = new StringBuilder();
		postData.append(searchAction.getAppletSearchKey());

		return postData.toString();
	}

	@Override
	public SearchProvider getSearchAction()
	{
		return searchAction;
	}

	@Override
	public void setSearchAction(SearchProvider searchAction)
	{
		this.searchAction = searchAction;
	}

	@Override
	public List getResults()
	{
		return results;
	}

	public String getActionName()
	{
		return searchAction.getRelatedSeriesSearchKey();
	}
}
