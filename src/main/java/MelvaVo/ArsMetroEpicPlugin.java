/*
 * Plugs an integration named "ArsMetroEpic" into the application frame. It builds a menu extension
 * for viewer frames and a settings command bound to the repository. configure also copies one
 * output-path value from a map into the preferences.
 */
package MelvaVo;

import java.util.Map;

public class ArsMetroEpicPlugin extends ApplicationFrameExtender {
    public ArsMetroEpicPlugin() {
        super("ArsMetroEpic");
    }

    @Override
    public String getDisplayName() {
        return "Ars Metro Epic Integration";
    }

    @Override
    public HelpView createDefaultFrameExtender(VersionedConfiguration settings, Viewer viewer) {
        // Frames of any other type get no extension, and null is returned.
        if (viewer.getFrameType() != FrameType.VIEWER) {
            return null;
        }
        // The cast requires settings to be an XmlExportSettings, the type createCommand builds.
        return new DefaultMenuExtension(viewer.getContext(), (XmlExportSettings) settings);
    }

    @Override
    public HelpController createCommand(ProtocolRepository repository) {
        return new XmlExportSettings(repository, this);
    }

    @Override
    public void configure(PreferencesNode preferencesNode, Map map) {
        super.configure(preferencesNode, map);
        // The map key is the application name, a hyphen and "outputFilePath", for example
        // "ArsMetroEpic-outputFilePath" if the application name matches the name passed to super.
        putIfPresent(preferencesNode.node(getLaunchPath()), "outputFilePath", map.get(getApplicationName() + "-" + "outputFilePath"));
    }
}
