/*
 * Tool configuration that keeps its port and launch URL in a preference node and holds a session
 * and an event listener that are set from outside. release first runs the parent's release, then
 * removes the listener for OneViewEvent from the inherited context and closes the session.
 * setSession must therefore have been called before release.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

public class IlluminateTool extends VersionedConfiguration {
    private IlluminateSession session;
    private final PreferenceNodeInterface preferences;
    private OrderEventListener listener;

    public IlluminateTool(ProtocolRepository repository, PreferenceNodeInterface preferences) {
        super(repository, "Softek Illuminate");
        this.preferences = preferences;
    }

    @Override
    public void release() {
        super.release();
        context.removeListener(OneViewEvent.class, listener);
        session.close();
    }

    public String getPort() {
        // Both preference getters return an empty string when the key has no stored value.
        return preferences.get("Port", "");
    }

    public void setPort(String port) {
        preferences.put("Port", port, getPort());
    }

    public String getLaunchUrl() {
        return preferences.get("LaunchUrl", "");
    }

    public PreferenceNodeInterface getPreferences() {
        return preferences;
    }

    public IlluminateSession getSession() {
        return session;
    }

    public void setSession(IlluminateSession session) {
        this.session = session;
    }

    public void setListener(OrderEventListener listener) {
        this.listener = listener;
    }
}
