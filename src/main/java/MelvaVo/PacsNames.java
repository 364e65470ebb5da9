package MelvaVo;

import java.util.HashMap;
import java.util.Map;

/**
 * The PACS names the user gave, by PACS server URL.
 */
public class PacsNames {
    private static final Map namesByUrl = new HashMap();

    /**
     * The class lock guards the shared map; storing a URL again replaces its name.
     */
    public static synchronized void store(String serverBaseUrl, String pacsName) {
        namesByUrl.put(serverBaseUrl, pacsName);
    }
}
