package MelvaVo;

import com.google.common.collect.ImmutableList;

import java.util.Map;

/**
 * A plugin registered as "TraumaCadThinClient". It creates a TraumaCadLauncher command and, for a
 * viewer frame, a menu provider whose only item is a server URL editor. configure copies the
 * server base URL property into the launch preferences node.
 */
public class TraumaCadThinClientPlugin extends ApplicationFrameExtender
{

    public TraumaCadThinClientPlugin()
    {
        super("TraumaCadThinClient");
    }

    @Override
    public HelpView createDefaultFrameExtender(final VersionedConfiguration module, final Viewer frame)
    {
        // module must be a TraumaCadLauncher, as createCommand produces, and also a
        // ServerUrlPreference for the menu item's cast.
        final TraumaCadExtension extension = new TraumaCadExtension((TraumaCadLauncher)module, frame);
        return new View3DMenuProvider(frame, extension){

            @Override
            public ImmutableList getMenuItems()
            {
                // Each call builds a fresh editor for the same module and extension.
                return ImmutableList.of(new ServerUrlEditor(module.getContext(), (ServerUrlPreference)module, extension));
            }
        }
;
    }

    @Override
    public HelpController createCommand(ProtocolRepository bus)
    {
        return new TraumaCadLauncher(bus, getDisplayName());
    }

    @Override
    public String getDisplayName()
    {
        return "TraumaCad Thin Client";
    }

    @Override
    public void configure(PreferencesNode p, Map props)
    {
        PreferencesNode node = p.node("/Launch3rdParty/TraumaCadThinClient");
        // Reads the prefixed key "TraumaCadThinClient-ServerBaseURL" from props and writes it
        // under the plain key "ServerBaseURL".
        putIfPresent(node, "ServerBaseURL", props.get("TraumaCadThinClient-ServerBaseURL"));
    }



    private static final String DISPLAY_NAME = "TraumaCad Thin Client";
    private static final String PLUGIN_NAME = "TraumaCadThinClient";
    public static final String LAUNCH_PATH = "/Launch3rdParty/TraumaCadThinClient";
}
