package MelvaVo;

import java.io.IOException;
import java.net.URL;
import java.util.List;

/**
 * Plain stand-in for the client of the GE AW application server's web service (the server and
 * its protocol are not part of this program): asked, with the session's authentication token, for
 * the applications the server offers, it answers that the service is not available.
 */
public class GeAwWebServiceClient {
    private final URL url;
    private final String authToken;

    /**
     * Both values are only stored, since no request is ever made.
     */
    public GeAwWebServiceClient(URL url, String authToken) {
        this.url = url;
        this.authToken = authToken;
    }

    /** @return the offered applications as GeAwCommands; always throws, no server is reached */
    public List fetchApplications() throws IOException {
        // The URL is part of the message, so the report shows which server was asked.
        throw new IOException("The GE AW web service at " + url + " is not available");
    }
}
