/*
 * Posts an emergency impression to a servlet over HTTP and checks the reply. addImpression builds
 * the target URL, opens a POST connection, writes a form-encoded body through postRequest and then
 * reads the reply through readResponse. The body is written and closed before getInputStream is
 * called, because reading the input is what sends the request and waits for the answer. Any
 * IOException, and any reply whose first line does not start with "OK", ends as
 * EmergencyImpressionClientException.
 */
package com.syrobex.eit.lib;

import StringUtilities.StringEncoder;

import com.syrobex.lib.logging.Debug;
import com.syrobex.lib.logging.DebugManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class EmergencyImpressionsClient {
    private static final String EIT_SERVLET_PATH = "/Eit/Eit.Execute";

    /**
     * Same as the full overload with local set to true.
     */
    public static void addImpression(URL server, String hostname, String username, String phone1, String phone2, String accession, String impressionText,
            boolean alert) throws EmergencyImpressionClientException {
        addImpression(server, hostname, username, phone1, phone2, accession, impressionText, alert, true);
    }

    public static void addImpression(URL server, String hostname, String username, String phone1, String phone2, String accession, String impressionText,
            boolean alert, boolean local) throws EmergencyImpressionClientException {
        Debug logger = DebugManager.getDefault();
        try {
            URL fullURL = new URL(server.getProtocol(), server.getHost(), server.getPort(), EIT_SERVLET_PATH);
            logger.printTrace("Submitting impression to server. URL is [" + fullURL.toString() + "]");
            HttpURLConnection connection = openConnection(fullURL);
            OutputStream output = connection.getOutputStream();
            postRequest(output, hostname, username, phone1, phone2, accession, impressionText, alert, local);
            // For an HTTP error status HttpURLConnection throws IOException here, which the catch
            // below wraps.
            InputStream input = connection.getInputStream();
            readResponse(input);
        } catch (IOException e) {
            // Keeps the I/O failure's message and cause inside an anonymous
            // EmergencyImpressionClientException subclass.
            throw new EmergencyImpressionClientException(e.getMessage(), e) {
            };
        }
    }

    private static HttpURLConnection openConnection(URL url) throws IOException, ProtocolException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        return connection;
    }

    /**
     * Writes name=value pairs joined by &, starting with action=set; each value is URL-encoded in
     * ISO-8859-1 so an & or = inside the impression text cannot split a field, and the booleans go
     * out as true or false.
     */
    private static void postRequest(OutputStream output, String hostname, String username, String phone1, String phone2, String accession, String impressionText,
            boolean alert, boolean local) {
        PrintWriter out = new PrintWriter(output);
        out.print("action=set");
        out.print("&accession=" + StringEncoder.urlEncodeISO_8859_1(accession));
        out.print("&username=" + StringEncoder.urlEncodeISO_8859_1(username));
        out.print("&hostname=" + StringEncoder.urlEncodeISO_8859_1(hostname));
        out.print("&phone1=" + StringEncoder.urlEncodeISO_8859_1(phone1));
        out.print("&phone2=" + StringEncoder.urlEncodeISO_8859_1(phone2));
        out.print("&alert=" + StringEncoder.urlEncodeISO_8859_1(Boolean.toString(alert)));
        out.print("&text=" + StringEncoder.urlEncodeISO_8859_1(impressionText));
        out.print("&local=" + StringEncoder.urlEncodeISO_8859_1(Boolean.toString(local)));
        // Closing the PrintWriter also closes the connection's output stream, ending the request
        // body.
        out.flush();
        out.close();
    }

    /**
     * Only the first line decides success: null means no reply, a line starting with OK passes (so
     * OKAY also counts), and anything else fails with every reply line joined by newlines as the
     * message. Example: reply "ERR" then "bad accession" gives message "ERR\nbad accession". The
     * reader uses the platform default charset.
     */
    private static void readResponse(InputStream input) throws IOException, EmergencyImpressionClientException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        String response = reader.readLine();
        if (response == null) {
            throw new EmergencyImpressionClientException("Server did not acknowledge") {
            };
        } else if (!response.startsWith("OK")) {
            StringBuffer messages = new StringBuffer();
            messages.append(response);
            while ((response = reader.readLine()) != null) {
                messages.append("\n");
                messages.append(response);
            }
            throw new EmergencyImpressionClientException(messages.toString()) {
            };
        }
        DebugManager.getDefault().printTrace("Eit Servlet returned 'OK'.");
    }

}
