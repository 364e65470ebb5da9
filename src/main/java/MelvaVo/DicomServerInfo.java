/*
 * Holds one DICOM server's AE title, host, port, description and query flag as immutable values.
 * It converts to and from a map with fixed keys, and toMap writes strings that the map constructor
 * can read back.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import java.util.HashMap;
import java.util.Map;

public class DicomServerInfo {

    private final String aeTitle;
    private final String hostname;
    private final String serverDescription;
    private final int port;
    private final boolean acceptsQueries;

    private static final String PORT_KEY = "Port";
    private static final String HOSTNAME_KEY = "Hostname";
    private static final String AE_TITLE_KEY = "AE Title";
    private static final String SERVER_DESCRIPTION_KEY = "Server Description";
    private static final String ACCEPTS_QUERIES_KEY = "Accepts Queries";

    private static final String TRUE_VALUE = "true";

    public DicomServerInfo(String aeTitle, String hostname, int port) {
        // With no description or flag given, the server is recorded as not accepting queries,
        // whereas the map constructor defaults that flag to true.
        this(aeTitle, hostname, port, "", false);
    }

    public DicomServerInfo(String aeTitle, String hostname, int port, final String serverDescription,
            boolean acceptsQueries) {
        this.aeTitle = aeTitle;
        this.hostname = hostname;
        this.port = port;
        this.serverDescription = serverDescription;
        this.acceptsQueries = acceptsQueries;
    }

    /**
     * Missing keys fall back to defaults: with only AE Title set, hostname and description are
     * empty, port is 0 and acceptsQueries is true.
     */
    public DicomServerInfo(Map entryMap) {
        this.aeTitle = stringOrDefault(entryMap.get(AE_TITLE_KEY), "");
        this.hostname = stringOrDefault(entryMap.get(HOSTNAME_KEY), "");
        this.port = parsePort(stringOrDefault(entryMap.get(PORT_KEY), ""));
        this.serverDescription = stringOrDefault(entryMap.get(SERVER_DESCRIPTION_KEY), "");
        this.acceptsQueries = isTrue(stringOrDefault(entryMap.get(ACCEPTS_QUERIES_KEY), TRUE_VALUE));
    }

    /**
     * A value that is present but is not a String fails the cast with ClassCastException.
     */
    private static String stringOrDefault(Object obj, String defaultValue) {
        String rc;
        if (obj == null)
            rc = defaultValue;
        else
            rc = (String) obj;

        return rc;
    }

    /**
     * An exact, case-sensitive match, so "TRUE" or "yes" read as false.
     */
    private static boolean isTrue(String aString) {
        return aString.equals(TRUE_VALUE);
    }

    private static int parsePort(String portStr) {
        // Empty or non-numeric text leaves 0. There is no range check, so "-5" gives -5.
        int rc = 0;
        try {
            rc = Integer.parseInt(portStr);
        } catch (NumberFormatException e) {
        }

        return rc;
    }

    public String getAeTitle() {
        return aeTitle;
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    public String getServerDescription() {
        return serverDescription;
    }

    public boolean isAcceptsQueries() {
        return acceptsQueries;
    }

    public Map toMap() {
        Map serverConfig = new HashMap();
        serverConfig.put(SERVER_DESCRIPTION_KEY, serverDescription);
        serverConfig.put(AE_TITLE_KEY, aeTitle);
        serverConfig.put(HOSTNAME_KEY, hostname);
        serverConfig.put(PORT_KEY, "" + port);
        serverConfig.put(ACCEPTS_QUERIES_KEY, "" + acceptsQueries);

        return serverConfig;

    }

    /**
     * Falls back to the AE title when the description is blank.
     */
    public String getDisplayName() {
    	if ( StringCheck.isStringBlank(serverDescription) ) {
            return aeTitle;
    	} else {
    		return serverDescription;
    	}
    }

    @Override
    public String toString() {
        String rc = "mAeTitle = " + aeTitle + " mHostname = " + hostname + " mServerDescription = " + serverDescription
                + " mPort = " + port + " mAcceptsQueries = " + acceptsQueries;

        return rc;
    }
}
