/*
 * Keeps integration settings stored in a named preferences node: an application path and two
 * server URLs. It also holds a list of loaded items with two sets of listeners. Every getter and
 * check of the three values reloads them from the node before answering, and only the application
 * path is written back. The constructor subscribes to the launcher so that its change notices
 * reach the change listeners, and release undoes that. addItems appends items, marks them loaded
 * and tells the load listeners.
 */
package MelvaVo;

import StringUtilities.SplitQuoted;
import StringUtilities.StringCheck;

import com.syrobex.lib.preferences.PreferenceNodeManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConfigSettings extends VersionedConfiguration {
    public static final String APPLICATION_PATH_KEY = "ApplicationPath";
    public static final String PACS_SERVER_URL_KEY = "PACSServerURL";
    public static final String GEAW_SERVER_URL_KEY = "GEAWServerURL";
    /**
     * Appended to the GEAW server URL by getGeawServiceUrl.
     */
    private static final String GEAW_SERVICE_PATH = "/pacsinteg/awservice";
    /**
     * Appended to the PACS server URL by getPacsWebServiceUrl.
     */
    private static final String PACS_SERVICE_PATH = "/ExternalDataService/axisservices/PacsWebServicePort";
    private final AwIntegrationLauncher configNotifier;
    private final String nodeName;
    private String applicationPath;
    private String pacsServerUrl;
    private String geawServerUrl;
    /**
     * Filled only by addItems, and never cleared here; duplicates are kept.
     */
    private List items = new ArrayList();
    /**
     * Becomes true on the first addItems call, even one with an empty list, and never returns to
     * false.
     */
    private boolean itemsLoaded;
    private List loadListeners = new ArrayList();
    private List changeListeners = new ArrayList();
    private ConfigChangeListener configListener;

    public ConfigSettings(String nodeName, ProtocolRepository repository, AwIntegrationLauncher geAwConfigurationNotifier, String configName) {
        super(repository, configName);
        this.nodeName = nodeName;
        this.configNotifier = geAwConfigurationNotifier;
        this.itemsLoaded = false;
        // The listener is kept in a field so that release can remove the same instance it added.
        this.configListener = new ConfigChangeListener() {
            @Override
            public void onConfigChanged() {
                ConfigSettings.fireChanged(ConfigSettings.this);
            }
        };
        geAwConfigurationNotifier.addListener(this.configListener);
    }

    public AwIntegrationLauncher getConfigNotifier() {
        return this.configNotifier;
    }

    /**
     * A null value is skipped, so clearing a field never removes a stored key; otherwise the
     * current stored value is passed along with the new one.
     */
    private void putPreference(PreferenceNodeManager preferenceNodeManager, String key, String value) {
        if (value != null) {
            preferenceNodeManager.put(key, value, preferenceNodeManager.get(key, null));
        }
    }

    private PreferenceNodeManager getPreferenceNode() {
        return getContext().getPreferenceNodeManager(this.nodeName);
    }

    /**
     * Keys that are absent from the node leave the matching field null.
     */
    @Override
    public void loadVersion(PreferenceNodeManager preferenceNodeManager) {
        super.loadVersion(preferenceNodeManager);
        this.applicationPath = preferenceNodeManager.get(APPLICATION_PATH_KEY, null);
        this.pacsServerUrl = preferenceNodeManager.get(PACS_SERVER_URL_KEY, null);
        this.geawServerUrl = preferenceNodeManager.get(GEAW_SERVER_URL_KEY, null);
    }

    private void loadFromNode() {
        loadVersion(getPreferenceNode());
    }

    /**
     * Only the application path is written; the two URLs are read here but never stored.
     */
    @Override
    public void save() {
        putPreference(getPreferenceNode(), APPLICATION_PATH_KEY, this.applicationPath);
    }

    public boolean isConfigured() {
        loadFromNode();
        // True only when the path passes both checks and both server URLs are non-blank.
        return isApplicationPathValid() && isServerConfigured();
    }

    public boolean isApplicationPathValid() {
        loadFromNode();
        // Both conditions must hold: the path must be accepted by isValidPath and must not be
        // blank.
        return ApplicationPathConfiguration.isValidPath(this.applicationPath) && !StringCheck.isStringBlank(this.applicationPath);
    }

    public boolean isServerConfigured() {
        loadFromNode();
        // False as soon as either URL is blank, so a configuration needs both.
        return (StringCheck.isStringBlank(this.pacsServerUrl) || StringCheck.isStringBlank(this.geawServerUrl)) ? false : true;
    }

    public String getApplicationPath() {
        loadFromNode();
        return this.applicationPath;
    }

    public String getPacsServerUrl() {
        loadFromNode();
        return this.pacsServerUrl;
    }

    public String getPacsWebServiceUrl() {
        loadFromNode();
        List quotedString = new SplitQuoted('\"').split(this.pacsServerUrl);
        if (quotedString.size() != 1) {
            throw new IllegalStateException("Invalid parameter list configured.  PACSServerURL is: " + this.pacsServerUrl + quotedString.toString());
        }
        return ((String) quotedString.get(0)) + PACS_SERVICE_PATH;
    }

    public String getGeawServerUrl() {
        loadFromNode();
        return this.geawServerUrl;
    }

    public String getGeawServiceUrl() {
        loadFromNode();
        // Same rule as for the PACS URL: exactly one part, followed by GEAW_SERVICE_PATH, or
        // IllegalStateException.
        List quotedString = new SplitQuoted('\"').split(this.geawServerUrl);
        if (quotedString.size() != 1) {
            throw new IllegalStateException("Invalid parameter list configured.  GEAWSServerServiceUrl is: " + this.geawServerUrl + quotedString.toString());
        }
        return ((String) quotedString.get(0)) + GEAW_SERVICE_PATH;
    }

    public void setApplicationPath(String applicationPath) {
        // The new path is saved at once, so the next reload in any getter reads it back from the
        // node.
        this.applicationPath = applicationPath;
        save();
    }

    /**
     * When the session closes, a configured integration (both URLs set) stops listening for
     * launcher changes and logs out.
     */
    @Override
    public void release() {
        if (isServerConfigured()) {
            this.configNotifier.removeListener(this.configListener);
            GeAwIntegration.logout(getApplicationPath());
        }
    }

    public boolean isItemsLoaded() {
        return this.itemsLoaded;
    }

    private void notifyChanged() {
        // The loop iterates over a copy, so a callback may add or remove listeners without
        // breaking the iteration.
        Iterator it = new ArrayList(this.changeListeners).iterator();
        while (it.hasNext()) {
            ((UpdateCallback) it.next()).execute();
        }
    }

    public void addItems(List list) {
        this.itemsLoaded = true;
        this.items.addAll(list);
        // Load listeners are called only after the items are appended, so they already see the new
        // items through getItems.
        Iterator it = new ArrayList(this.loadListeners).iterator();
        while (it.hasNext()) {
            ((ChangeNotifier) it.next()).notifyChanged();
        }
    }

    public void addChangeListener(UpdateCallback updateCallback) {
        this.changeListeners.add(updateCallback);
    }

    public void removeChangeListener(UpdateCallback updateCallback) {
        this.changeListeners.remove(updateCallback);
    }

    public void addLoadListener(ChangeNotifier changeNotifier) {
        this.loadListeners.add(changeNotifier);
    }

    public void removeLoadListener(ChangeNotifier changeNotifier) {
        this.loadListeners.remove(changeNotifier);
    }

    public List getItems() {
        // The live list is returned, so callers see later additions and can change it.
        return this.items;
    }

    /**
     * Static bridge used by the anonymous launcher listener to reach the private notifyChanged.
     */
    public static void fireChanged(ConfigSettings configSettings) {
        configSettings.notifyChanged();
    }
}
