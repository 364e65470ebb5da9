package MelvaVo;

import javax.swing.JTextField;

public class ServerUrlEditor extends ConfigPanel {

    private JTextField urlField;

    public final ServerUrlPreference settings;
    public final ExternalWebViewerAction server;

    public ServerUrlEditor(
            final ProtocolRepository repository,
            final ServerUrlPreference settings,
            final ExternalWebViewerAction action) {

        super(action.getName(), repository.getPreferenceRoot());
        this.settings = settings;
        this.server = action;
    }

    @Override
    public void buildContents() {

        // Pre-filled with the stored base URL, 30 columns wide.
        urlField = new JTextField(settings.getServerBaseUrl(), 30);
        addLabeledComponent(server.getName() + " Server Base URL:", urlField);
        addExtraControls();
        addVerticalGlue();
    }

    /**
     * Template method to allow subclasses to add in-line configuration fields.
     */
    public void addExtraControls() {

    }

    /**
     * The URL is stored first and afterSave runs next, so reload sees both the new
     * URL and anything a subclass saved. The text is stored exactly as typed.
     */
    @Override
    public void applyChanges() {

        settings.setServerBaseUrl(urlField.getText());
        afterSave();
        server.reload();
    }

    /**
     * Template method to allow subclasses to handle the post-save state manually.
     */
    public void afterSave() {

    }
}
