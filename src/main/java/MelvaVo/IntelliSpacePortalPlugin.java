/*
 * Plugin that adds an external-viewer launch integration under a fixed id and display name.
 * createCommand builds a PacsNameSetting for the launch path. createDefaultFrameExtender expects
 * that setting back and connects it to a LaunchExternalViewerAction and to a menu provider whose
 * single item is a settings panel. configure copies the PacsName value from the map into the
 * launch-path preference node.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;

import java.util.Map;

public class IntelliSpacePortalPlugin extends ApplicationFrameExtender
{
    public static final String DISPLAY_NAME = "IntelliSpace Portal";
    private static final String PLUGIN_ID = "IntelliSpacePortal";
    public static final String LAUNCH_PATH = "/Launch3rdParty/IntelliSpacePortal";
    
    public IntelliSpacePortalPlugin() {
        super("IntelliSpacePortal");
    }
    
    @Override
    public HelpView createDefaultFrameExtender(final VersionedConfiguration configuration, final Viewer view) {
        // Throws ClassCastException unless the configuration is a PacsNameSetting, such as the one
        // createCommand returns.
        final PacsNameSetting pacsSettings = (PacsNameSetting)configuration;
        final LaunchExternalViewerAction action = new LaunchExternalViewerAction(pacsSettings, view);
        return new View3DMenuProvider(view, action) {
            @Override
            public ImmutableList getMenuItems() {
                return ImmutableList.of(new PortalPluginSettingsPanel(pacsSettings.getPreferenceNode(), pacsSettings, action, IntelliSpacePortalPlugin.this.getDisplayName()));
            }
            
            @Override
            public void onActivate(final boolean active) {
                action.setActive(active);
            }
        };
    }
    
    @Override
    public HelpController createCommand(final ProtocolRepository repository) {
        return new PacsNameSetting(this.getLaunchPath(), repository, this.getDisplayName());
    }
    
    @Override
    public String getDisplayName() {
        return "IntelliSpace Portal";
    }
    
    @Override
    public void configure(final PreferencesNode p, final Map map) {
        super.configure(p, map);
        // The map key is the application name, a hyphen and PacsName; for example, application X
        // reads the key X-PacsName.
        putIfPresent(p.node(this.getLaunchPath()), "PacsName", map.get(this.getApplicationName() + "-" + "PacsName"));
    }
}
