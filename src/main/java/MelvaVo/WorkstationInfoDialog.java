/*
 * Modal dialog that says the workstation contact information is unset and offers three buttons. Ok
 * marks the dialog accepted and closes it. The two reminder buttons store a boolean under one
 * preference key, true for never ask again and false for ask later, and then close it without
 * accepting. Callers show the dialog and read isAccepted afterwards. Ok is also the default
 * button. main shows the dialog over an empty frame with a dark theme and a
 * NullPreferenceNodeInterface, then exits once the dialog closes.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.MetalThemeEditor;
import GuiUtilities.LookAndFeel.Theme.MetalThemeFactoryTheme;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;
import GuiUtilities.Util.EnhancedDialog;

import com.syrobex.lib.preferences.NullPreferenceNodeInterface;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class WorkstationInfoDialog extends EnhancedDialog {
    private static final String NEVER_ASK_LABEL = "No, don't ask me again";
    private static final String LATER_LABEL = "Ask me later";
    private static final String TITLE = "Workstation information";
    private static final String MESSAGE = "The contact information for this workstation has not been set.";
    private static final String QUESTION = "Would you like to set it?";
    private static final String OK_LABEL = "Ok";

    private final JComponent contentPanel;
    private final Action laterAction;
    private final Action neverAction;
    private final Action okAction;
    private final JLabel messageLabel;
    private final JLabel questionLabel;
    private final PreferenceNodeInterface preferences;
    private boolean accepted = false;

    public WorkstationInfoDialog(Frame parent, PreferenceNodeInterface preferences) {
        // The dialog is modal, so setVisible(true) blocks the caller until dispose runs.
        super(parent, TITLE, true);
        this.preferences = preferences;

        contentPanel = new JPanel();
        
        // The actions must exist before initLayout, which builds the buttons from them, so
        // initLayout stays last in the constructor.
        okAction = createOkAction(this);
        laterAction = createLaterAction(this);
        neverAction = createNeverAction(this);

        messageLabel = new JLabel(MESSAGE);
        questionLabel = new JLabel(QUESTION);

        initLayout();
    }

    /**
     * accepted is set before dispose, so a caller that resumes after setVisible returns reads
     * true.
     */
    @Override
    public void ok() {
    	accepted = true;
        dispose();
    }

    @Override
    public void cancel() {
        // Closes without touching accepted, which stays false unless ok ran.
        dispose();
    }

    public boolean isAccepted() {
    	return accepted;
    }

    private void initLayout() {
        contentPanel.setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(8, 8, 8, 8));

        final JButton okButton = new JButton(okAction);
        final JButton laterButton = new JButton(laterAction);
        final JButton neverButton = new JButton(neverAction);

        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        buttonPanel.add(okButton);
        buttonPanel.add(laterButton);
        buttonPanel.add(neverButton);

        final JPanel textPanel = new JPanel(new GridBagLayout());
        final GridBagBuilder textLayout = new GridBagBuilder();
        textPanel.add(messageLabel, textLayout.setLocation(0, 0).getConstraints());
        textPanel.add(questionLabel, textLayout.setLocation(0, 1).getConstraints());

        contentPanel.add(textPanel, BorderLayout.NORTH);
        contentPanel.add(new JPanel(), BorderLayout.CENTER); // spacer.
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);

        setContentPane(contentPanel);
        // Pressing Enter in the dialog triggers Ok.
        getRootPane().setDefaultButton(okButton);

        // Sizes the dialog to the preferred sizes of the labels and buttons.
        pack();
    }

    /**
     * NEVER stores true and NEXT_SESSION stores false under the same key. Both paths then go
     * through cancel, so isAccepted stays false.
     */
    private void savePreference(ReminderChoice choice) {
        AppearancePreferenceStore.setSmartTooltip(
                preferences,
                "Instant Messaging Workstation Location Set",
                choice == ReminderChoice.NEVER);
        cancel();
    }

    /**
     * The action keeps the dialog passed from the constructor but uses it only on a click, which
     * comes after the dialog is built and shown.
     */
    private static AbstractAction createNeverAction(final WorkstationInfoDialog dialog) {
        return new AbstractAction() {
            {
                putValue(AbstractAction.NAME, NEVER_ASK_LABEL);
            }
            
            public void actionPerformed(ActionEvent e) {
                applyChoice(dialog, ReminderChoice.NEVER);
            }
            
        };
    }
    
    private static AbstractAction createLaterAction(final WorkstationInfoDialog dialog) {
        return new AbstractAction() {
            {
                putValue(AbstractAction.NAME, LATER_LABEL);
            }
            
            public void actionPerformed(ActionEvent e) {
                applyChoice(dialog, ReminderChoice.NEXT_SESSION);
            }
            
        };
    }

    /**
     * Typed as EnhancedDialog, yet ok() dispatches to this class's override, which sets accepted.
     */
    private static Action createOkAction(final EnhancedDialog dialog) {
        return new AbstractAction() {
            {
                putValue(AbstractAction.NAME, OK_LABEL);
            }
            
            public void actionPerformed(ActionEvent e) {
                dialog.ok();
            }
            
        };
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ThemeUtils.installTheme(MetalThemeFactoryTheme.DARK);
                MetalThemeEditor.getInstance().setEnabled(true);

                final JFrame frame = new JFrame("empty frame");
                frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
                (new WorkstationInfoDialog(frame, new NullPreferenceNodeInterface())).setVisible(true);

                // Runs only after the modal dialog closes, because setVisible(true) blocks until
                // then.
                System.exit(0);
            }
        });
    }

    /**
     * Static forwarder used by the two reminder actions to reach the private savePreference.
     */
    public static void applyChoice(WorkstationInfoDialog d, ReminderChoice choice) {
        d.savePreference(choice);
    }
}
