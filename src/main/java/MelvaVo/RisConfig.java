package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.util.Map;

/**
 * Abstract preference definition for a RIS connection. createNode creates RisPreferences nodes,
 * and createProcessor and createRisSession turn such a node into a SocketConnector that carries
 * the primary and secondary options. configure copies the RIS hostname and port from a startup map
 * into the node at the launch path. createProcessor casts its preferences to RisPreferences, so it
 * expects nodes created by createNode.
 */
public abstract class RisConfig extends PreferencesBase
{
    public static final String RIS_HOSTNAME_KEY = "RisHostname";
    public static final String RIS_PORT_KEY = "RisPort";

    public RisConfig(String name, PairNameFormatter keyHandler, PairNameResolver nodeIdentifier)
    {
        super(name, keyHandler, nodeIdentifier);
    }

    public SocketConnector createRisSession(String name, ProtocolRepository context, RisPreferences prefs)
    {
        return new SocketConnector(name, prefs, primaryOptions, secondaryOptions);
    }

    @Override
    public RisPreferences createNode(ProtocolRepository context, PreferenceNodeInterface storeFactory, String name, PairNameFormatter keyHandler, PairNameResolver nodeIdentifier)
    {
        return new RisPreferences(context, storeFactory, name, primaryOptions, secondaryOptions, getDisplayName());
    }

    @Override
    public void configure(PreferencesNode reference, Map map)
    {
        super.configure(reference,  map);
        // The values go into the launch-path child of the given node, after the base class has
        // applied its own settings.
        PreferencesNode node = reference.node(getLaunchPath());
        // The map keys are the application name, a hyphen, and then the key name.
        putIfPresent(node, RIS_HOSTNAME_KEY, map.get(getApplicationName() + "-" + RIS_HOSTNAME_KEY));
        putIfPresent(node, RIS_PORT_KEY, map.get(getApplicationName() + "-" + RIS_PORT_KEY));
    }

    @Override
    public AbstractMessageSender createProcessor(String name, ProtocolRepository context, ServerConnectionConfig prefs)
    {
        // The cast throws ClassCastException if the preferences passed in are not RisPreferences.
        return createRisSession(name, context, (RisPreferences) prefs);
    }
}
