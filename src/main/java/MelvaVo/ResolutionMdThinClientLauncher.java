/*
 * Registers a launcher extension under the service name "ResolutionMDThinClient". createCommand
 * builds a ResolutionLauncher, and createDefaultFrameExtender wraps a launcher and viewer in an
 * action shown through a menu provider. configure stores one server URL setting under LAUNCH_PATH.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;

import java.util.Map;

public class ResolutionMdThinClientLauncher extends ApplicationFrameExtender {
    private static final String DISPLAY_NAME = "ResolutionMD Thin Client";
    private static final String SERVICE_NAME = "ResolutionMDThinClient";

    /**
     * Node that configure writes to: "/Launch3rdParty/ResolutionMDThinClient".
     */
    public static final String LAUNCH_PATH = "/Launch3rdParty/" + SERVICE_NAME;

    public ResolutionMdThinClientLauncher() {
        // The same service name also forms the last part of LAUNCH_PATH.
        super(SERVICE_NAME);
    }

    @Override
    public HelpView createDefaultFrameExtender(final VersionedConfiguration configuration, Viewer viewer) {
        // Expects the ResolutionLauncher built by createCommand; any other type throws
        // ClassCastException.
        final ResolutionLauncher launcher = (ResolutionLauncher) configuration;
        final ResolutionMdAction action = new ResolutionMdAction(launcher, viewer);

        return new View3DMenuProvider(viewer, action) {
            @Override
            public ImmutableList getMenuItems() {
                // Each call builds a new one-item list whose editor shares the launcher and action
                // given to the provider.
                return ImmutableList.of(new ServerUrlEditor(configuration.getContext(), launcher, action));
            }
        };
    }

    @Override
    public HelpController createCommand(ProtocolRepository ix) {
        // The launcher is labelled with DISPLAY_NAME through getDisplayName.
        return new ResolutionLauncher(ix, getDisplayName());
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public void configure(PreferencesNode preferencesNode, Map map) {
        // Copies the "ResolutionMDThinClient-ServerBaseURL" map entry to the ServerBaseURL key
        // under LAUNCH_PATH.
        putIfPresent(preferencesNode.node(LAUNCH_PATH), "ServerBaseURL", map.get("ResolutionMDThinClient-ServerBaseURL"));
    }
}
