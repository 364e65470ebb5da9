package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

/**
 * The per-session part of a RIS integration: its preference node (host, port, retry settings)
 * and the message sender that carries the viewer's commands to the RIS.
 */
public class ServerConnectionConfig extends VersionedConfiguration {
    protected final PreferenceNodeInterface preferences;

    /**
     * Null until setCommunicator is called, and sendCommand needs it set.
     */
    private AbstractMessageSender communicator;

    /**
     * The name, key map, defaults map and product name identify the integration to its
     * subclasses; the settings themselves are read from the node under their bare names.
     */
    public ServerConnectionConfig(ProtocolRepository context, PreferenceNodeInterface preferences, String name,
            PairNameFormatter keyMap, PairNameResolver defaultsMap, String productName) {
        super(context, name);
        // Only the node is kept here. The retry settings are read from it on every call.
        this.preferences = preferences;
    }

    /** The node the settings are stored under. */
    public PreferenceNodeInterface getPreferences() {
        return preferences;
    }

    public void setCommunicator(AbstractMessageSender communicator) {
        this.communicator = communicator;
    }

    /**
     * Number of attempts per message, as stored by PreferencesBase.configure; one by default.
     */
    public String getRetryCount() {
        // Returned as the stored text, without parsing, so callers must convert and check it.
        return preferences.get(AbstractMessageSender.RETRY_KEY, "1");
    }

    /**
     * Wait between attempts, in milliseconds; none by default.
     */
    public String getRetryWaitMillis() {
        return preferences.get(AbstractMessageSender.WAIT_RETRY_KEY, "0");
    }

    /**
     * Sends the command for the patient and order to the RIS, off the calling thread.
     */
    public void sendCommand(String patientId, String orderNumber) {
        // Throws NullPointerException if no communicator has been set.
        communicator.sendAsync(patientId, orderNumber);
    }
}
