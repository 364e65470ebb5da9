/*
 * Adds an encryption key, a default mode string and a list of post-fix ids to the server URL
 * preference, all read from a PreferenceNodeManager in loadVersion. hasValidUrl accepts the
 * configuration only when the base URL check passes and an encryption key is present. loadVersion
 * must therefore run before hasValidUrl or the getters give meaningful values.
 */
package MelvaVo;

import StringUtilities.StringSplit;
import StringUtilities.ToString;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeManager;

import java.util.Set;

public class CcmcDocViewerPreferences extends ServerUrlPreference {
    public static final String ENCRYPTION_KEY_NAME = "EncryptionKey";
    public static final String DEFAULT_SMODE_NAME = "DefaultSMode";
    public static final String POST_FIX_IDS_NAME = "PostFixIds";
    
    private String encryptionKey;
    private String defaultSMode;
    /**
     * Starts as an empty array, so getPostFixIds returns an empty array rather than null before
     * loadVersion has run.
     */
    private String[] postFixIds = new String[0];
    
    public static final String[] PREFERENCE_KEYS = { "ServerBaseURL",
                                                     ENCRYPTION_KEY_NAME,
                                                     DEFAULT_SMODE_NAME, 
                                                     POST_FIX_IDS_NAME };

    public CcmcDocViewerPreferences(ProtocolRepository context, String urlKey, String violationKey) {
        super(context, urlKey, violationKey);
    }

    @Override
    public void loadVersion(PreferenceNodeManager preferences) {
        super.loadVersion(preferences);
        // A missing key leaves encryptionKey null, a missing mode falls back to "0", and missing
        // ids fall back to an empty string.
        encryptionKey = preferences.get( ENCRYPTION_KEY_NAME, null );
        defaultSMode = preferences.get( DEFAULT_SMODE_NAME, "0" );
        postFixIds = parsePostFixIds( preferences.get( POST_FIX_IDS_NAME, "" ) );
    }

    private static String[] parsePostFixIds(final String idsString) {
        // Splits on commas with both setSplit flags set to true. Because the result is a Set, an
        // id listed twice appears once, and the array order follows the set's iteration order.
        Set ids = StringSplit.setSplit( idsString, ",", true, true );
        DebugUtilities.printTrace( "Configured CcmcDocViewer-PostFixIds: " + ToString.set(ids ));
        return (String[])ids.toArray(new String[ids.size()]);
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public String getDefaultSMode() {
        return defaultSMode;
    }

    public String[] getPostFixIds() {
        return postFixIds;
    }

    @Override
    public boolean hasValidUrl() {
        // The && short-circuits, so the missing-key error is logged only when the base URL check
        // has already passed.
        return (super.hasValidUrl() && hasEncryptionKey());
    }

    private boolean hasEncryptionKey() {
        boolean isOkay = true;
        if (!areAllNonBlank( new String[] { encryptionKey })) {
            DebugUtilities.printError( "CcmcDocViewer: Encryption key is not configured. Ensure the preferences.cfg has the CcmcDocViewer-EncryptionKey value set.");
            isOkay = false;
        }
        return isOkay;
    }

}
