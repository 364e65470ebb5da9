/*
 * Downloads a rendered report from a ReportDistribution servlet and writes it to a local file. The
 * request URL carries the username, the current session id, the accession and three include flags,
 * plus a validation code and procedure ids when given. The URL is built at export time, so the
 * setters must be called first. An HTTP status other than 200 becomes an exception with a mapped
 * message before the output file is opened. The date-taking export ignores the date, and print-all
 * has no effect.
 */
package DrariNix.Export;

import FileUtilities.FileOperations;

import HttpUtilities.UriBuilder;

import StringUtilities.StringJoin;

import com.syrobex.datamodels.user.SessionIdProvider;
import com.syrobex.lib.logging.DebugManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads a report from a ReportDistribution server.
 */
public class RemoteReportExporter implements ReportExporter
{
    private static final String SERVLET_URL = "/ReportDistribution/RenderReport";
    private static final int COPY_BUFFER_SIZE = 8192;
    public static final String EXPORTER_ID = "RemoteExporter";
    
    private final URL mBaseUrl;
    private final String mUsername;
    private final SessionIdProvider mSessionIProvider;
    private final String mAccessionNumber;
    private final String mValidationCode;
    private final List mRequestedProcedureIds;

    /**
     * Include flags default to off and go into the query unchanged.
     */
    private boolean mIncludeHistory = false;
    private boolean mIncludeImpressions = false;
    private boolean mIncludeKeyImages = false;

    /**
     * Maps the servlet's HTTP status codes, including non-standard 51x codes, to exception text;
     * keys are autoboxed Integers, matching the int lookup in verifyResponseCode.
     */
    private static final Map mResponseCodeLookUp = new HashMap();
    static
    {
        mResponseCodeLookUp.put(400, "Required HTTP parameters are missing");
        mResponseCodeLookUp.put(401,
            "The session no longer exists, the session is no longer valid " +
            "or the specified username does not match the session.");
        mResponseCodeLookUp.put(500, "An error inside the HTTP server " +
            "prevented it from fulfilling the request");
        mResponseCodeLookUp.put(510, "The report with the given accession number could not be found");
        mResponseCodeLookUp.put(511, "Study access restrictions prevent this user from viewing the report");
        mResponseCodeLookUp.put(512, "There is no template that is flagged as the 'default' template");
        mResponseCodeLookUp.put(514, "The version of the report in the RIG is different " + 
            "from the version that was requested for rendering. The report may have been updated in the interim");
        mResponseCodeLookUp.put(515, "There was a problem obtaining the patient information from the Hl7 gateway server");
        mResponseCodeLookUp.put(516, "There was a problem rendering the PDF. No output was generated");
    }

    /**
     * Exports a report stored in a remote server.
     *
     * @param baseUrl The url of the server where the ReportDistribution is running.
     * @param username The username to access the server.
     * @param sessionIProvider Provides the id of the session.
     * @param accessionNumber The accession number of the report to download.
     * @param validationCode The code used to validate the export, or null.
     * @param requestedProcedureIds The requested procedure ids which must be included in
     * the output, or null.
     */
    public RemoteReportExporter(URL baseUrl, String username,
        SessionIdProvider sessionIProvider,
        String accessionNumber,
        String validationCode,
        List requestedProcedureIds)
    {
        mBaseUrl = baseUrl;
        mUsername = username;
        mSessionIProvider = sessionIProvider;
        mAccessionNumber = accessionNumber;
        mValidationCode = validationCode;
        mRequestedProcedureIds = requestedProcedureIds;
    }

    /**
     * Same as the full constructor with no validation code and no procedure-id filter.
     */
    public RemoteReportExporter(URL baseUrl, String username,
        SessionIdProvider sessionIProvider,
        String accessionNumber)
    {
        this(baseUrl, username, sessionIProvider, accessionNumber, null, null);
    }    
    
    @Override
    public void export(File p_exportedReportFile) throws Exception
    {
        // Checked at export rather than in the constructor, so a null base URL fails only when
        // exporting.
        if (mBaseUrl == null)
        {
            throw new IllegalArgumentException("The base url cannot be null");
        }

        URL query = createQuery();
        URLConnection connection = query.openConnection();

        DebugManager.getDefault().printTrace("Getting report from: " + query.toString());
        // For HTTP, getResponseCode sends the request; a failing status throws here, before the
        // output file is created.
        verifyResponseCode(connection);
        
        InputStream inputStream = connection.getInputStream();
        // getContentLength returns -1 when the length is unknown, which skips the size check
        // below; a mismatch is only logged and the file is kept.
        int inputStreamLength = connection.getContentLength();
        byte[] buffer = new byte[COPY_BUFFER_SIZE];
        FileOutputStream fileStream = new FileOutputStream(p_exportedReportFile);

        long copiedByteCount = FileOperations.copy(inputStream, fileStream, buffer);
        
        if(inputStreamLength >= 0 && copiedByteCount != inputStreamLength)
        {
            DebugManager.getDefault().printError("The expected file size: " + 
                inputStreamLength + " does not match the copied bytes: " + copiedByteCount);
        }

        fileStream.close();
    }

    /**
     * Verifies that the response code was valid given that an exception will not
     * be thrown if it is not.
     *
     * @param connection The connection used. This only works for http
     * connections, any other connection is valid.
     *
     * @throws Exception If the response code is not valid.
     */
    private void verifyResponseCode(URLConnection connection) throws Exception
    {
        // Non-HTTP connections have no status code, so they pass unchecked.
        if (!(connection instanceof HttpURLConnection))
        {
            return;
        }
        int responseCode = ((HttpURLConnection) connection).getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK)
        {
            return;
        }
        // Codes not in the map, e.g. 403, get a generic message carrying the number.
        String message = (String) mResponseCodeLookUp.get(responseCode);

        if (message != null)
        {
            throw new Exception("Failed to get report: " + message);
        }
        else
        {
            throw new Exception("Failed to get report. Got unknown code: " + responseCode);
        }
    }


    @Override
    public void export(File p_exportedReportFile, Date p_date) throws Exception
    {
        export(p_exportedReportFile);
    }

    @Override
    public void setIncludeHistory(boolean p_includeHistory)
    {
        mIncludeHistory = p_includeHistory;
    }

    @Override
    public void setIncludeImpressions(boolean p_includeImpressions)
    {
        mIncludeImpressions = p_includeImpressions;
    }

    @Override
    public void setIncludeKeyImages(boolean p_includeKeyImages)
    {
        mIncludeKeyImages = p_includeKeyImages;
    }
    
    /**
     * Has no effect; only the single accession given at construction is fetched.
     */
    @Override
    public void setPrintAll(boolean printAll)
    {
        // not supported in this implementation
    }
    
    /**
     * Boolean flags are added as they stand; ValidationCode only when non-null, and RP only for a
     * non-empty list joined with commas, e.g. ["12", "15"] gives "12,15". The session id is read
     * fresh on each export.
     */
    private URL createQuery()
    {
        UriBuilder builder = new UriBuilder(mBaseUrl, SERVLET_URL);
        builder.addParameter("UserName", mUsername);
        builder.addParameter("SID", mSessionIProvider.getSessionId());

        builder.addParameter("AccessionId", mAccessionNumber);
        builder.addParameter("IncludeKeyImages", mIncludeKeyImages);
        builder.addParameter("IncludeImpressions", mIncludeImpressions);
        builder.addParameter("IncludeClinicalHistory", mIncludeHistory);

        if (mValidationCode != null)
        {
            builder.addParameter("ValidationCode", mValidationCode);
        }
        if (mRequestedProcedureIds != null && mRequestedProcedureIds.size() > 0)
        {
            builder.addParameter("RP", StringJoin.collectionJoin(mRequestedProcedureIds, ","));
        }

        return builder.getUrl();
    }
    
    @Override
    public boolean usesTemplate()
    {
        return true;
    }
    
    @Override
    public boolean supportsExportingAllOrders()
    {
        return false;
    }

    @Override
    public boolean selectKeyImages()
    {
        return false;
    }
}
