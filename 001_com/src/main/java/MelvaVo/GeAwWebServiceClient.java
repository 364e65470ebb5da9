package MelvaVo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Client of the GE AW application server's web service: asks it, with the session's
 * authentication token, for the applications it offers. Each line of the answer is one
 * application: key|label|description|modalities (comma-separated). Throws IOException when the
 * server does not answer or refuses.
 */
public class GeAwWebServiceClient {
    private final URL url;
    private final String authToken;

    public GeAwWebServiceClient(URL url, String authToken) {
        this.url = url;
        this.authToken = authToken;
    }

    /** @return the offered applications as GeAwCommands */
    public List fetchApplications() throws IOException {
        String query = (url.getQuery() == null ? "?" : "&") + "auth=" + URLEncoder.encode(String.valueOf(authToken), "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString() + query).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("The GE AW web service answered " + connection.getResponseCode());
            }
            List applications = new ArrayList();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.trim().length() == 0) {
                    continue;
                }
                String[] fields = (line + "|||").split("\\|", -1);
                List modalities = fields[3].trim().length() == 0 ? null : Arrays.asList(fields[3].trim().split(","));
                applications.add(new GeAwCommand(fields[0].trim(), fields[1].trim(), fields[2].trim(), modalities));
            }
            return applications;
        } finally {
            connection.disconnect();
        }
    }
}
