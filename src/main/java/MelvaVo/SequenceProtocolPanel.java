package MelvaVo;

import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JRadioButton;

/**
 * Preference panel for sequence protocols. Allows the selection of the breast
 * image orientation and, when the protocol state is not enabled, offers a
 * button that opens the protocol explorer.
 */
public class SequenceProtocolPanel extends ConfigPanel {
    
    private final ProtocolRepository viewer;
    /** Action of the protocol explorer button. */
    private final Action explorerAction;
    /**
     * Pending choice, read from the protocol settings when the panel is created. It is written
     * back only by applyChanges, so picking a button alone changes nothing in the settings.
     */
    private AnatomicalOrientation orientation = null;
    private final MenuContext protocolState;
    
    public SequenceProtocolPanel(
            ProtocolRepository viewer,
            MenuContext protocolState,
            Action explorerAction) {
        super("Sequence Protocols", null);
        this.protocolState = protocolState;
        this.explorerAction = explorerAction;
        // Reads from the parameter because the viewer field is not assigned until the next
        // statement.
        orientation = viewer.getAnatomicalOrientation();
        this.viewer = viewer;
    }

    @Override
    public void buildContents() {
        addOrientationOptions();
        if (!protocolState.isEnabled()) {
            // The explorer button is only added while the protocol state is not enabled.
            addExplorerButton();
        }
        addVerticalGlue();
    }
    
    private void addOrientationOptions() {
        JRadioButton ventralButton = new JRadioButton(
                createOrientationAction("Ventral Viewing",
                        AnatomicalOrientation.VENTRAL));

        JRadioButton dorsalButton = new JRadioButton(
                createOrientationAction("Dorsal Viewing",
                        AnatomicalOrientation.DORSAL));

        ButtonGroup group = new ButtonGroup();

        group.add(ventralButton);
        group.add(dorsalButton);
        
        // If the stored orientation is null, neither button starts selected. The group then has no
        // selection until the user clicks one.
        ventralButton.setSelected(orientation == AnatomicalOrientation.VENTRAL);
        dorsalButton.setSelected(orientation == AnatomicalOrientation.DORSAL);

        addSection("How to display Left and Right Breasts");
        addComponentRow(ventralButton, "Ventral");
        addComponentRow(dorsalButton, "Dorsal");
    } // end method addOrientationOptions()
    
    private Action createOrientationAction(String label,
            final AnatomicalOrientation orientation) {
        // The parameter shadows the field of the same name, so each action stores its own fixed
        // value, not the panel's current one.
        return new AbstractAction(label) {
            @Override
            public void actionPerformed(ActionEvent e) {
                SequenceProtocolPanel.setOrientation(SequenceProtocolPanel.this, orientation);
                // Marks the panel as changed so the choice is later applied. applyChanges clears
                // the flag again.
                setModified(true);
            } // end method actionPerformed(ActionEvent)
        };
    } // end method createOrientationAction(String, AnatomicalOrientation)
    
    /**
     * Adds the button that launches the protocol explorer.
     */
    private void addExplorerButton() {
        addSection("Protocol Explorer");
        addComponent(new JButton(explorerAction));
    }
    
    @Override
    public void applyChanges() {
        // Pushes the pending orientation, which may still be null, then clears the modified flag.
        AppearancePreferenceStore.setAnatomicalOrientation(viewer.getPreferenceRoot(), orientation);
        setModified(false);
    }

    /**
     * Static setter, reached from the anonymous action through the outer instance. Returns the
     * value it just stored.
     */
    public static AnatomicalOrientation setOrientation(
            SequenceProtocolPanel panel,
            AnatomicalOrientation orientation) {
        panel.orientation = orientation;
        return orientation;
    } // end method setOrientation(SequenceProtocolPanel, AnatomicalOrientation)
} // end class SequenceProtocolPanel
