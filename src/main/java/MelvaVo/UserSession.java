/*
 * Holds the launch integration's server-side preferences and decides at construction whether the
 * monitor integration is available. Handlers are registered under version numbers 1, 2 and 3. Once
 * preferences are loaded, the current handler is cast to ModelFactoryHooks and used to attach, to
 * pass on the server and user names, and to send a message on release. Availability needs a
 * session that is not monitor-only, a version above 1, and canAttach returning true. The getters
 * read the XML command directory, filename, timeout and other values from the preference node,
 * falling back to platform or constant defaults.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.PreferenceNodeManager;
import com.syrobex.tools.lib.PlatformUtilities;

import java.io.File;
import java.text.MessageFormat;

public class UserSession extends ServerUrlPreference
{
    /**
     * Used in milliseconds when CommandTimeoutMs is not set.
     */
    private static final int defaultTimeoutMs = 1500;
        
    public static final String UNIX_XML_DIR  = "/tmp/peerVue";
    public static final String DEFAULT_XML_FILENAME = "VoiceLink.xml";
    public static final String WINDOWS_XML_DIR = "C:\\XMLDrop";
    
    public static final String ENCODED_PAYLOAD = "BMQQpnfjPI6/gKhaa6RnBUSKCWlyePvROiDHTlZlKEc/vFSTrihiOKyQLpTO17fNpOPUnE1kKuO1\niL5b/UjRMA==";
    
    private static final String VERSION_KEY = "Version";
    private static final String SECRET_KEY_KEY = "SecretKey";
    private static final String DEFAULT_QI_SPACE_ID_KEY = "DefaultQiSpaceID";
    private static final String QI_SPACES_KEY = "QiSpaces";
    private static final String COMMAND_TIMEOUT_KEY = "CommandTimeoutMs";
    private static final String XML_DIR_KEY = "XmlCommandDirname";
    private static final String XML_FILENAME_KEY = "XmlCommandFilename";
    
    public static final String[] PREFERENCE_KEYS = { "ServerBaseURL", 
                                                     VERSION_KEY,
                                                     SECRET_KEY_KEY,
                                                     DEFAULT_QI_SPACE_ID_KEY,
                                                     QI_SPACES_KEY,                                                    
                                                     COMMAND_TIMEOUT_KEY,
                                                     XML_DIR_KEY,
                                                     XML_FILENAME_KEY };
    
    private final PreferenceNodeInterface preferences;
    private String qiSpaces;
    private String defaultQiSpaceId;
    /**
     * Fixed at construction; release notifies the handler only when this is true.
     */
    private final boolean peerVueAvailable;
    private final ModelFactoryHooks monitorHelper;

    public UserSession(ProtocolRepository serverConnection, String userId)
    {
       this(serverConnection, userId, false);
    }
    
    public UserSession(ProtocolRepository serverConnection, String userId, boolean runMonitorOnly)
    {
        super(serverConnection, "/Launch3rdParty/PeerVue", userId);
        registerVersion(1, new DefaultModelFactory());
        registerVersion(2, new PrivilegeCheck());
        registerVersion(3, new PeerVuePrivilegeCheck());
        
        preferences = serverConnection.getPreferenceNodeManager("/Launch3rdParty/PeerVue");
        // Preferences are loaded before the handler and the version are read just below.
        refreshFromPreferences();
        // The cast requires the current handler to implement ModelFactoryHooks; otherwise a
        // ClassCastException is thrown here.
        monitorHelper = (ModelFactoryHooks)getCurrentHandler();
        DebugUtilities.printTrace(MessageFormat.format("PeerVue: Using version {0}", Integer.valueOf(getVersion())));
        // Monitor-only sessions skip attaching entirely and report themselves unavailable.
        if (runMonitorOnly) {
            peerVueAvailable = false;
        }
        else {
            monitorHelper.onAttach(this);
            peerVueAvailable = checkPeerVueSupport();
            DebugUtilities.printTrace(MessageFormat.format("PeerVue: Can {0} Peer Vue Monitor.", new Object[]{ peerVueAvailable ? "use" : "not use" }));
            if (peerVueAvailable) {
                monitorHelper.onProperty(serverConnection.getServerName(), serverConnection.getUsername());
            }
        }
    }
    
    public boolean isAvailable()
    {
        return peerVueAvailable;
    }
    
    public String getSecretKey()
    {
       return preferences.get(SECRET_KEY_KEY, null);
    }

    @Override
    public void release()
    {
        // The finally block makes sure the superclass release runs even if the handler
        // notification throws.
        try {
            ProtocolRepository repository = getContext();
            if (peerVueAvailable) {
                monitorHelper.onMessage(repository.getServerName());
            }
        }
        finally {
            super.release();
        }
    }
    
    public String getXmlCommandDir()
    {
        String defaultDir = UNIX_XML_DIR;
        // The platform default is WINDOWS_XML_DIR on Windows and UNIX_XML_DIR elsewhere; a stored
        // XmlCommandDirname overrides both.
        if (PlatformUtilities.isWindows()) {
            defaultDir = WINDOWS_XML_DIR;
        }
        return preferences.get(XML_DIR_KEY, defaultDir);
    }
    
    public File getXmlCommandDirectory()
    {
        return new File(getXmlCommandDir());
    }
    
    public String getXmlCommandFilename()
    {
        return preferences.get(XML_FILENAME_KEY, DEFAULT_XML_FILENAME);
    }
    
    public String getQiSpaces()
    {
       return qiSpaces;
    }
    
    public String getDefaultQiSpaceId()
    {
        return defaultQiSpaceId;
    }
    
    public void setDefaultQiSpaceId(String defaultSpaceId)
    {
        // The preference is written before the field changes, so the old value is still on hand to
        // pass as the third argument.
        preferences.put(DEFAULT_QI_SPACE_ID_KEY, defaultSpaceId, this.defaultQiSpaceId);
        this.defaultQiSpaceId = defaultSpaceId;
    }

    public int getCommandTimeoutMs()
    {
        return preferences.getInt(COMMAND_TIMEOUT_KEY, defaultTimeoutMs);
    }

    @Override
    public void loadVersion(PreferenceNodeManager loader)
    {
        super.loadVersion(loader);
        // Read after the superclass has loaded its own values; a missing key leaves the field
        // null.
        this.qiSpaces = loader.get(QI_SPACES_KEY, null);
        this.defaultQiSpaceId = loader.get(DEFAULT_QI_SPACE_ID_KEY, null);
    }
    
    @Override
    public boolean hasValidUrl()
    {
        // A valid URL also needs the handler's canAttach to succeed.
        return super.hasValidUrl() && monitorHelper.canAttach(this);
    }
    
    private boolean checkPeerVueSupport()
    {
        // Version 1 never supports the monitor; from version 2 up, the handler decides.
        return getVersion() > 1 && monitorHelper.canAttach(this);
    }
}
