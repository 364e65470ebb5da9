/*
 * Modal dialog showing the owner's preferences serialized to XML in a read-only pane with a single
 * Ok button; both ok and cancel just dispose it.
 */
package MelvaVo;

import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class UserPreferencesXmlDialog extends EnhancedDialog implements ActionListener {

    private JButton okButton;
    private ToolContext parentWindow;

    public UserPreferencesXmlDialog(ToolContext parentWindow) {
        super(parentWindow, "User Preferences XML Document", true);
        this.parentWindow = parentWindow;

        // The panel is filled before pack, and setSize then overrides the packed size with 600 by
        // 450 before the dialog is centred on its parent.
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new EmptyBorder(8, 8, 8, 8));
        buildTextArea(panel);
        buildButtonBar(panel);

        setContentPane(panel);
        pack();
        setSize(600, 450);
        setResizable(true);
        GuiUtilities.centerWindowOnParent(parentWindow, this);
    }

    private void buildTextArea(JPanel panel) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The preferences are serialized into memory, and the whole text is shown at once.
        parentWindow.getPreferences().getXmlWriter().write(false, buf);

        JEditorPane xmlBox = new JEditorPane("UTF-8", buf.toString());
        xmlBox.setEditable(false);

        JScrollPane scrollPane = new JScrollPane(xmlBox);
        // Width 400 with height 0 leaves the vertical size to the BorderLayout centre region.
        scrollPane.setPreferredSize(new Dimension(400, 0));
        panel.add("Center", scrollPane);
    }

    private void buildButtonBar(JPanel panel) {
        Box buttonBar = new Box(BoxLayout.X_AXIS);
        buttonBar.setBorder(new EmptyBorder(8, 8, 8, 8));
        // Glue on both sides centres the Ok button.
        buttonBar.add(Box.createGlue());
        okButton = new JButton("Ok");
        okButton.addActionListener(this);
        // As the default button, Ok is triggered by Enter.
        getRootPane().setDefaultButton(okButton);
        buttonBar.add(okButton);
        buttonBar.add(Box.createGlue());
        panel.add("South", buttonBar);
    }

    @Override
    public void ok() {
        dispose();
    }

    @Override
    public void cancel() {
        dispose();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the Ok button is registered, but its source is still checked.
        if (e.getSource() == okButton) {
            ok();
        }
    }
}
