/*
 * Modal dialog that shows the bundled release notes page under a heading with the product's
 * display version. The constructor builds the layout, sizes, centers and shows the dialog itself,
 * so creating an instance is enough to display it. The close button, ok and cancel all dispose the
 * window.
 */
package MelvaVo;

import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class ReleaseNotesDialog extends EnhancedDialog {
    private JButton closeButton;

    public ReleaseNotesDialog(JFrame jFrame) {
        // Modal with an empty window title; the visible heading is the label below.
        super(jFrame, "", true);
        JPanel panel = new JPanel(new BorderLayout());
        // The localized title is a MessageFormat pattern whose placeholder is filled with the
        // display version.
        JLabel jLabel = new JLabel(MessageFormat.format(Messages.localize("ReleaseNotesDialog.Dialog.Title"), ProductInfo.getDisplayVersion()));
        // Style value 1 is Font.BOLD, so the heading is bold 18 point.
        jLabel.setFont(new Font("SansSerif", 1, 18));
        panel.add("North", jLabel);
        panel.setBorder(new EmptyBorder(12, 12, 12, 12));
        setContentPane(panel);
        JEditorPane jEditorPane = new JEditorPane();
        try {
            jEditorPane.setPage(getClass().getResource("/Installer/Resources/release_notes/MelvaVoReleaseNotes.html"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        jEditorPane.setEditable(false);
        JScrollPane jScrollPane = new JScrollPane(jEditorPane);
        Dimension dimension = new Dimension();
        dimension.width = 650;
        dimension.height = 500;
        jScrollPane.setPreferredSize(dimension);
        jScrollPane.setBorder(new EmptyBorder(12, 12, 12, 12));
        panel.add("Center", jScrollPane);
        // Axis 0 is horizontal; glue on both sides of the button keeps it centered.
        Box box = new Box(0);
        box.add(Box.createGlue());
        this.closeButton = new JButton(Messages.localize("ReleaseNotesDialog.Close.Button.Label"));
        this.closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                ReleaseNotesDialog.this.dispose();
            }
        });
        // Enter activates the close button.
        getRootPane().setDefaultButton(this.closeButton);
        box.add(this.closeButton);
        box.add(Box.createGlue());
        panel.add("South", box);
        // Packing comes before centering, because the window's size is only known after pack.
        pack();
        setResizable(true);
        GuiUtilities.centerWindowOnParent(jFrame, this);
        // For a modal dialog show blocks, so the constructor returns only after the dialog closes.
        show();
    }

    @Override // GuiUtilities.Util.EnhancedDialog
    public void ok() {
        dispose();
    }

    @Override // GuiUtilities.Util.EnhancedDialog
    public void cancel() {
        dispose();
    }
}
