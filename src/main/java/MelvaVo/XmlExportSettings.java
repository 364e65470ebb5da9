/*
 * Stores export settings for one plugin. The output file path lives in a preference node named by
 * the plugin's launch path, and the XML version comes from the control file. The constructor
 * registers an order listener for OneViewEvent on the repository, and release removes that
 * listener again.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

public class XmlExportSettings extends VersionedConfiguration {
    public static final String OUTPUT_FILE_PATH_KEY = "outputFilePath";
    public static final String VERSION_KEY3 = "version";
    public static final String EPIC_VALUE = "epic";

    public static final String XML_EXTENSION = ".xml";

    private final EventListener listener;
    private final ArsMetroEpicPlugin settingsSource;

    public XmlExportSettings(ProtocolRepository context, ArsMetroEpicPlugin source) {
        super(context, source.getDisplayName());
        settingsSource = source;
        listener = new ArsMetroEpicOrderListener(this);
        // Subscribed here, so release must be called to remove this same listener instance.
        context.addListener(OneViewEvent.class, listener);
    }
    
    @Override
    public void release() {
        getContext().removeListener(OneViewEvent.class, listener);
    }

    private PreferenceNodeInterface getPreferenceNode() {
        return getContext().getPreferenceRoot()
                .preferenceNodeInterface(settingsSource.getLaunchPath());
    }

    public String getOutputFilePath() {
        // Returns an empty string when no path has been stored.
        return getPreferenceNode().get(OUTPUT_FILE_PATH_KEY, "");
    }

    public void setOutputFilePath(String path) {
        // A null path is ignored and leaves the stored value unchanged; otherwise the currently
        // stored path is passed along with the new one.
        if (path != null) {
            getPreferenceNode().put(OUTPUT_FILE_PATH_KEY, path, getOutputFilePath());
        }
    }

    public int getXmlVersion() {
        // Reads an integer named by the application name plus "-version" from a fixed control-file
        // section, falling back to 1 when it is absent.
        String epicXmlVersionPropertyName = settingsSource.getApplicationName() + "-" + VERSION_KEY3;

        return getContext().getControlFile()
                .getInt("InteleViewer3rdParty", epicXmlVersionPropertyName, 1);
    }

}
