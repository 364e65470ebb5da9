/*
 * Plugs the Hermes viewer into the application frame. createCommand makes the
 * HermesBrowserLauncher configuration, and createDefaultFrameExtender later receives that
 * configuration back and builds a menu provider whose single item is a login dialog. configure
 * copies three launch settings from a flat property map into a preferences node.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;

import java.util.Map;

public class HermesLauncher extends ApplicationFrameExtender {

    public static final String LAUNCH_PATH = "/Launch3rdParty/Hermes";
    private static final String VIEWER_NAME = "HermesViewer";

    public HermesLauncher() {
        super(VIEWER_NAME);
    }

    @Override
    public HelpView createDefaultFrameExtender(
            final VersionedConfiguration config, Viewer viewer) {
        // The cast expects the object createCommand made; any other configuration type throws
        // ClassCastException here.
        final HermesBrowserLauncher launcher = (HermesBrowserLauncher) config;
        final HermesViewerLaunchTool tool = 
            new HermesViewerLaunchTool(launcher, viewer);
        View3DMenuProvider result = new View3DMenuProvider(viewer, tool) {

            @Override
            @SuppressWarnings("unchecked")
            public ImmutableList getMenuItems() {
                return ImmutableList.of(new HermesLoginDialog(launcher
                                        .getContext(), launcher, tool));
            }
        };

        return result;
    }

    @Override
    public HelpController createCommand(ProtocolRepository repo) {
        return new HermesBrowserLauncher(repo, getDisplayName());
    }

    @Override
    public String getDisplayName() {
        return "Hermes Viewer";
    }

    @Override
    public void configure(PreferencesNode node, Map properties) {
        // For example the property HermesViewer-username is written as username under the node at
        // /Launch3rdParty/Hermes.
        PreferencesNode child = node.node(LAUNCH_PATH);
        putIfPresent(child, "clientpath", properties.get(VIEWER_NAME
                + "-clientpath"));
        putIfPresent(child, "username", properties.get(VIEWER_NAME
                + "-username"));
        putIfPresent(child, "password", properties.get(VIEWER_NAME
                + "-password"));
    }

}
