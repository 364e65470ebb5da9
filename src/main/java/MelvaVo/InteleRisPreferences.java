/*
 * Preference set for the InteleRIS product, built on PreferencesBase: it supplies a fixed display
 * name, a name formatter that keeps only the friendly name, and factories for connection configs,
 * file transfer sessions and order listeners. The configs and sessions are built from the primary
 * and secondary options held by the base class. createMonitor accepts only senders made as
 * FileTransferSession, since it casts to that type.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.io.File;

public class InteleRisPreferences
extends PreferencesBase {
    private static final String productName = "InteleRIS";

    public InteleRisPreferences() {
        super("InteleRIS", InteleRisPreferences.identityResolver(), null);
    }

    /**
     * Ignores the extension and returns the friendly name unchanged.
     */
    private static PairNameFormatter identityResolver() {
        return new PairNameFormatter(){

            public String format(String extension, String friendlyName) {
                return friendlyName;
            }
        };
    }

    @Override
    public FileTransferSession createProcessor(String friendlyName, ProtocolRepository repository, ServerConnectionConfig it) {
        // Session output goes to inteleris.txt in the user's home directory; the friendlyName and
        // repository arguments are not used.
        File file = new File(System.getProperty("user.home") + File.separator + "inteleris.txt");
        return new FileTransferSession("InteleRIS", it, this.primaryOptions, this.secondaryOptions, file);
    }

    @Override
    public ServerConnectionConfig createNode(ProtocolRepository repository, PreferenceNodeInterface node, String label, PairNameFormatter resolver, PairNameResolver formatter) {
        // The label, formatter and resolver arguments are ignored; product name and display name
        // are both InteleRIS.
        return new ServerConnectionConfig(repository, node, "InteleRIS", this.primaryOptions, this.secondaryOptions, this.getDisplayName());
    }

    @Override
    public String getDisplayName() {
        return "InteleRIS";
    }

    @Override
    public HelpView createDefaultFrameExtender(VersionedConfiguration config, Viewer parent) {
        return null;
    }

    public PatientAccessionOrderListener createPreferences(FileTransferSession prefs) {
        return new PatientAccessionOrderListener(prefs);
    }

    @Override
    public PatientAccessionOrderListener createMonitor(AbstractMessageSender connection) {
        // Throws ClassCastException for any sender that is not a FileTransferSession.
        return this.createPreferences((FileTransferSession)connection);
    }
}
