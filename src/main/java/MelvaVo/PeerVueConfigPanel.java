/*
 * Settings panel subclass that adds a workspace chooser, filled from the server configuration's
 * spaces and preselected with its default. It also adds a warning panel, shown when the settings
 * hold no valid URL or no spaces exist. After a save, the chosen space's id is written to the user
 * session and that space becomes the server's default.
 */
package MelvaVo;

import javax.swing.JComboBox;

public class PeerVueConfigPanel extends ServerUrlEditor {

    private static final String DEFAULT_WORK_SPACE;
    private static final String PEERVUE_ERROR_MESSAGE;

    static {
        DEFAULT_WORK_SPACE = "Default Work Space";
        PEERVUE_ERROR_MESSAGE = "The PeerVue integration is not properly configured. Please contact your PACS " +
                "Administrator.";
    }

    private JComboBox workSpaceCombo;
    private WarningMessagePanel messagePanel;

    public PeerVueConfigPanel(ProtocolRepository editorDialog, UserSession properties,
                              PeerVueConfig server) {
        super(editorDialog, properties, server);
    }

    @Override
    public void addExtraControls() {
        populateWorkSpaces((PeerVueConfig) server);
        messagePanel = new WarningMessagePanel(this);
        // Must follow populateWorkSpaces, since it reads the combo's item count.
        if (!settings.hasValidUrl() || workSpaceCombo.getItemCount() == 0) {
            messagePanel.showMessage(PEERVUE_ERROR_MESSAGE);
        }
    }

    @Override
    public void afterSave() {
        applyWorkSpace((UserSession) settings, (PeerVueConfig) server);
    }

    private void populateWorkSpaces(PeerVueConfig server) {
        QiSpace[] items = server.getSpaces();
        workSpaceCombo = new JComboBox(items);
        workSpaceCombo.setSelectedItem(server.getDefaultSpace());
        addLabeledComponent(DEFAULT_WORK_SPACE, workSpaceCombo);
    }

    private void applyWorkSpace(UserSession properties, PeerVueConfig server) {
        int selectedIndex = workSpaceCombo.getSelectedIndex();
        QiSpace item = (QiSpace) workSpaceCombo.getItemAt(selectedIndex);
        // With no selection, getSelectedIndex gives -1 and getItemAt(-1) returns null, so an empty
        // id is stored and the server's default space is left unchanged.
        properties.setDefaultQiSpaceId(item != null ? item.id : "");
        if (item != null) {
            server.setDefaultSpace(item);
        }
    }
}
