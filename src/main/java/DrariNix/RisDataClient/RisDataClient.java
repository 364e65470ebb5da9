/*
 * Fetches report viewer data from a server entirely during construction. It opens the URL, checks
 * the schema version from the response headers, unwraps gzip when the content encoding says so,
 * and unmarshals the XML with JAXB into a ReportViewerRoot. It then checks the schema version
 * again from the parsed root, along with the status and the presence of the header and order list.
 * Any failure comes out of the constructor as an exception, so a constructed client holds non-null
 * data that getReportData returns.
 */
package DrariNix.RisDataClient;

import HttpUtilities.HttpUtilities;

import GartaTro.ErrorCode;
import GartaTro.OrderHeaderList;
import GartaTro.ReportViewerHeader;
import GartaTro.ReportViewerRoot;
import GartaTro.Status;
import GartaTro.StatusCode;

import XmlSchema.ReportViewerSchema;
import XmlSchema.Util.LenientValidationHandler;

import com.syrobex.lib.logging.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class RisDataClient
{
	private final Debug mDebug;

	private final JAXBContext mJaxbContext;

	private final Unmarshaller mUnmarshaller;

	private ReportViewerRoot mReportData;

	public RisDataClient(String url, Debug debug)
		throws RisDataException, MalformedURLException, IOException
	{
		// The short form always requests schema version 2.
		this(url, debug, true);
	}

	public RisDataClient(String url, Debug debug, boolean requestVersion2Xml)
		throws RisDataException, MalformedURLException, IOException
	{
		this.mDebug = debug;

		String updatedUrl = url;
		if (requestVersion2Xml)
		{
			// The parameter is appended with "&", so the given url is expected to already contain
			// a query string.
			updatedUrl = updatedUrl + "&schemaVersion=2";
		}
		this.mDebug.printTrace("In RisDataClient constructor. Creating new JAXBContext and Unmarshaller");
		try
		{
			// The context is built for the GartaTro package through this class's class loader, so
			// the generated binding classes must be visible to that loader.
			this.mJaxbContext = JAXBContext.newInstance("GartaTro", getClass().getClassLoader());

			this.mUnmarshaller = this.mJaxbContext.createUnmarshaller();

			LenientValidationHandler.makeUnmarshallerLenient(this.mUnmarshaller);

			InputStream input = connect(updatedUrl);

			parseInput(input);
		}
		catch (JAXBException e)
		{
			this.mDebug.printStackTrace(e);
			// JAXB failures from context creation or unmarshalling become RisDataServerException,
			// while URL and IO errors pass through unchanged.
			throw new RisDataServerException(e);
		}
	}

	private InputStream connect(String url)
		throws MalformedURLException, IOException, RisDataException
	{
		InputStream retInputStream = null;
		URL u = new URL(url);

		this.mDebug.printTrace("Opening connection to report viewer server: " + url);
		URLConnection urlCon = u.openConnection();
		// Obtaining the stream performs the request, so connection and HTTP failures surface as
		// IOException before any schema check runs.
		InputStream stream = urlCon.getInputStream();

		verifySchemaCompatibilityFromHeader(urlCon);

		String contentEncoding = urlCon.getContentEncoding();
		// Both "gzip" and "x-gzip" are unwrapped; a missing or any other encoding is read as is.
		if ((contentEncoding != null) && ((contentEncoding.equals("gzip")) || (contentEncoding.equals("x-gzip"))))
		{
			this.mDebug.printTrace("Obtained compressed input stream");

			GZIPInputStream inputStream = new GZIPInputStream(stream);
			retInputStream = inputStream;
		}
		else
		{
			this.mDebug.printTrace("Obtained regular input stream");

			retInputStream = stream;
		}
		return retInputStream;
	}

	private void verifySchemaCompatibilityFromHeader(URLConnection urlCon)
		throws IncompatibleSchemaException
	{
		// With 0 passed as the default, a missing header yields major version 0, which
		// verifySchemaCompatibility treats as not provided.
		int serverSchemaVersionMajor = HttpUtilities.getIntHeader(urlCon, "Syrobex-Schema-Version-Major", 0);

		int serverSchemaVersionMinor = HttpUtilities.getIntHeader(urlCon, "Syrobex-Schema-Version-Minor", 0);

		this.mDebug.printTrace("Checking HTTP header for server schema version");
		verifySchemaCompatibility(serverSchemaVersionMajor, serverSchemaVersionMinor);
	}

	private void verifySchemaCompatibility(int serverSchemaVersionMajor, int serverSchemaVersionMinor)
		throws IncompatibleSchemaException
	{
		// A major version of 0 or less only logs a warning. Major 2 with minor 4 is an exact
		// match, and major 2 with any other minor only warns. Any other positive major throws; for
		// example, 2.3 warns and 3.0 throws.
		if (serverSchemaVersionMajor > 0)
		{
			String serverSchemaVersion = serverSchemaVersionMajor + "." + serverSchemaVersionMinor;

			String clientSchemaVersion = ReportViewerSchema.getSchemaVersion();
			if (serverSchemaVersionMajor != 2)
			{
				String exceptionMsg = "Server GartaTro schema version " + serverSchemaVersion + " is incompatible with " + "client schema version " + clientSchemaVersion;

				throw new IncompatibleSchemaException(exceptionMsg);
			}
			if (serverSchemaVersionMinor != 4)
			{
				String errMsg = "Minor GartaTro schema version difference: " + "server: " + serverSchemaVersion + ", client: " + clientSchemaVersion;

				this.mDebug.printWarning(errMsg);
			}
			else
			{
				String successMsg = "Server and client GartaTro schema versions match exactly (" + serverSchemaVersion + ")";

				this.mDebug.printDebug(successMsg);
			}
		}
		else
		{
			this.mDebug.printWarning("Server did not provide the GartaTro schema version.");
		}
	}

	private void parseInput(InputStream inputStream)
		throws JAXBException, RisDataException
	{
		this.mDebug.printTrace("In RisDataClient.parseInput. Unmarshalling data from input stream");

		this.mReportData = ((ReportViewerRoot)this.mUnmarshaller.unmarshal(inputStream));
		if (this.mReportData != null)
		{
			// The version is checked again from the parsed data, because the header check accepts
			// responses that carry no version header.
			verifySchemaCompatibilityFromXml();

			Status status = this.mReportData.getStatus();
			if (status != null)
			{
				StatusCode statusCode = status.getStatusCode();
				// Only an ERROR status fails the parse; any other status code continues.
				if (statusCode == StatusCode.ERROR)
				{
					ErrorCode errorCode = status.getErrorCode();
					String details = status.getDetails();

					boolean authError = isAuthenticationError(errorCode);
					if (authError)
					{
						throw new AuthenticationException("Failed user authentication. Server returned\n" + errorCode + ": " + details);
					}
					throw new RisDataException("ERROR Status returned by server: " + errorCode + " [ " + details + "]");
				}
				this.mDebug.printTrace("OK Status returned by server");
			}
			else
			{
				// A missing status is tolerated with a warning, but the header and order list
				// below must both be present.
				this.mDebug.printWarning("No status info returned by server. Could be due to early PACS-2-3-6 version of XmlDataServlet");
			}
			ReportViewerHeader reportViewerHeader = this.mReportData.getReportViewerHeader();
			if (reportViewerHeader == null)
			{
				throw new RisDataException("ReportViewerHeader returned by server is null");
			}
			OrderHeaderList orderHeaderList = reportViewerHeader.getOrderHeaderList();
			if (orderHeaderList == null)
			{
				throw new RisDataException("OrderHeaderList returned by server is null");
			}
			// The order count is only logged; an empty list is accepted.
			int numOrderHeaders = orderHeaderList.getNumberOfOrderHeaders();

			this.mDebug.printTrace("Data contains " + numOrderHeaders + " orders.");
		}
		else
		{
			throw new RisDataException("ReportData returned by server is null");
		}
	}

	private void verifySchemaCompatibilityFromXml()
		throws IncompatibleSchemaException
	{
		int serverSchemaVersionMajor = this.mReportData.getSchemaVersionMajor();

		int serverSchemaVersionMinor = this.mReportData.getSchemaVersionMinor();

		this.mDebug.printTrace("Checking schema version in unmarshalled objects");

		verifySchemaCompatibility(serverSchemaVersionMajor, serverSchemaVersionMinor);
	}

	public ReportViewerRoot getReportData()
	{
		return this.mReportData;
	}

	private boolean isAuthenticationError(ErrorCode errorCode)
	{
		// Three authentication codes map to AuthenticationException; every other error code yields
		// a plain RisDataException.
		return (errorCode == ErrorCode.FAILED_AUTHENTICATION_MACADDRESS) || (errorCode == ErrorCode.FAILED_AUTHENTICATION_PASSWORD) || (errorCode == ErrorCode.FAILED_AUTHENTICATION_SID);
	}
}
