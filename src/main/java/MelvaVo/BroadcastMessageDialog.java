/*
 * Runs a dialog that collects a broadcast message and a set of recipients, and enables its Send
 * button only once both are present. The constructor builds the selection panel from the given
 * recipients, creates the name selector and the Send action, registers listeners, lays out the
 * dialog, and finally marks the visible given recipients in the name selector. Rows selected or
 * deselected in the selection panel update the recipient set and are mirrored into the name
 * selector. Name-selector callbacks either remove an object from the set and select it in the
 * panel, or store the trimmed message. Every callback ends by recomputing the Send state; callers
 * read getMessage and getRecipients after the dialog closes.
 */
package MelvaVo;

import GuiUtilities.LookAndFeel.Theme.MetalThemeEditor;
import GuiUtilities.LookAndFeel.Theme.MetalThemeFactoryTheme;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;
import GuiUtilities.Util.EnhancedDialog;

import StringUtilities.StringCheck;
import StringUtilities.StringTrim;

import com.google.common.collect.Sets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class BroadcastMessageDialog extends EnhancedDialog
{
    private static final String TITLE = "Send Broadcast Message";

    private final JComponent contentPanel;

    private final SelectionPanel selectionPanel;

    /**
     * Stays null until the name selector reports a name, and cancel resets it to null.
     */
    private String broadcastMessage;

    private final NameSelector nameSelector;

    private final Action sendAction;

    /**
     * Starts empty; the constructor's argument of the same name is a parameter and is not copied
     * into this set, so only listener callbacks fill it.
     */
    private final Set recipients = Sets.newHashSet();

    public BroadcastMessageDialog(Frame frame, Set/* <ColoredLabel> */recipients)
    {
        super(frame, TITLE, true);
      
        this.contentPanel = new JPanel();
        this.selectionPanel = new SelectionPanel(recipients);
        this.nameSelector = new NameSelector();
        // The action receives this dialog so that pressing Send calls back into ok.
        this.sendAction = createSendAction(this);
        
        // Listeners are registered before preselection, so any callbacks that the select calls in
        // addPreselected fire already reach them.
        wireListeners();
        layoutDialog();
        // Uses the constructor parameter, not the empty field.
        addPreselected(recipients);
    }

    private void wireListeners()
    {
        selectionPanel.setRowListener(new RowActionListener()
        {
            @Override
            public void rowSelected(ColoredLabel recipient)
            {
                // Each row change updates the set, mirrors the change into the name selector and
                // then recomputes whether Send is enabled.
                getRecipients().add(recipient);
                nameSelectorOf(BroadcastMessageDialog.this).select(recipient);
                refreshSendState(BroadcastMessageDialog.this);
            }

            @Override
            public void rowDeselected(ColoredLabel recipient)
            {
                getRecipients().remove(recipient);
                nameSelectorOf(BroadcastMessageDialog.this).deselect(recipient);
                refreshSendState(BroadcastMessageDialog.this);
            }
        });

        nameSelector.setValueListener(new ValueListener()
        {
            @Override
            public void onObject(ColoredLabel recipient)
            {
                // An object chosen in the name selector is removed from the set and selected in
                // the selection panel instead.
                getRecipients().remove(recipient);
                selectionPanelOf(BroadcastMessageDialog.this).select(recipient);
                refreshSendState(BroadcastMessageDialog.this);
            }

            @Override
            public void onName(String name)
            {
                // The message is stored trimmed, and isSendable then decides whether it counts as
                // blank.
                setMessageOf(BroadcastMessageDialog.this, StringTrim.trim(name));
                refreshSendState(BroadcastMessageDialog.this);
            }
        });

    }

    @Override
    public void ok()
    {
        // When there is no message or no recipient, ok leaves the dialog open.
        if (isSendable())
        {
            dispose();
        }
    }

    @Override
    public void cancel()
    {
        // After a cancel, getMessage returns null and getRecipients is empty, so callers can tell
        // a cancel apart from a send.
        broadcastMessage = null;
        recipients.clear();
        dispose();
    }

    public String getMessage()
    {
        return broadcastMessage;
    }

    public Set getRecipients()
    {
        // Returns the live field, so callers see and can change the dialog's own set.
        return recipients;
    }

    private void layoutDialog()
    {
        // 15 is the empty border in pixels on every side of the content panel.
        arrangeComponents(contentPanel, selectionPanel.getComponent(), nameSelector
            .getComponent(), sendAction, 15);
        // pack sizes the dialog from the 800x700 preferred size, and the user cannot shrink it
        // below 800x400.
        setMinimumSize(new Dimension(800, 400));
        setPreferredSize(new Dimension(800, 700));
        setContentPane(contentPanel);
        pack();
    }

    private void addPreselected(Set recipients)
    {
        // Only labels that report isVisible are preselected; in the main demo that is ATCs and
        // Technologists.
        for (Iterator i = recipients.iterator(); i.hasNext();)
        {
            ColoredLabel row = (ColoredLabel) i.next();
            if (row.isVisible())
            {
                nameSelector.select(row);
            }
        }
    }

    private void updateSendAction()
    {
        sendAction.setEnabled(isSendable());
    }

    private boolean isSendable()
    {
        // Sending needs both a message that StringCheck does not treat as blank and at least one
        // recipient; if either is missing, Send stays disabled.
        boolean messageValid = !StringCheck.isStringBlank(broadcastMessage);
        boolean selectionMade = !recipients.isEmpty();
        return selectionMade && messageValid;
    }

    /**
     * Add {@code leftSide} to the west, {@code centre} to the center and a
     * button bar of only the send {@code action} to the south.
     */
    private static void arrangeComponents(JComponent panel, JComponent leftSide,
            JComponent centre, Action sendAction, int spacing)
    {
        panel.setLayout(new BorderLayout());
        panel.add(leftSide, BorderLayout.WEST);
        panel.add(centre, BorderLayout.CENTER);

        panel.add(createButtonBar(sendAction), BorderLayout.SOUTH);
        panel.setBorder(BorderFactory.createEmptyBorder(spacing, spacing, spacing, spacing));
    }

    /** Create a button bar containing only the send {@code action}. */
    private static JComponent createButtonBar(Action sendAction)
    {
        JPanel bar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        bar.add(new JButton(sendAction));
        return bar;
    }

    /**
     * The instance initializer names the button "Send" and disables it, so it stays off until the
     * first refreshSendState.
     */
    private static AbstractAction createSendAction(final EnhancedDialog owner)
    {
        return new AbstractAction()
        {
            {
                putValue(AbstractAction.NAME, "Send");
                setEnabled(false);
            }

            @Override
            public void actionPerformed(ActionEvent e)
            {
                owner.ok();
            }
        };
    }

    public static void main(String args[])
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // Demo data: eight labels, of which exactly two start visible.
                Set groups = Sets.newHashSet(new ColoredLabel[]
                {
                        newRecipient("Group", "Radiologist", false),
                        newRecipient("Group", "ATCs", true),
                        newRecipient("Group", "Technologists", true),
                        newRecipient("Group", "Clinicians", false),
                        newRecipient("Group", "Contoso", false),
                        newRecipient("Group", "Nuclear Medicine", false),
                        newRecipient("Group", "None", false),
                        newRecipient("Specialty", "Nuclear Medicine", false)

                });

                ThemeUtils.installTheme(MetalThemeFactoryTheme.DARK);
                MetalThemeEditor.getInstance().setEnabled(true);
                JFrame frame = new JFrame("empty frame");
                frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

                BroadcastMessageDialog dialog = new BroadcastMessageDialog(frame, groups);
                dialog.setVisible(true);

                // Exits the demo once setVisible returns.
                System.exit(0);
            }
        });
    }

    /**
     * Builds a green ColoredLabel with a fixed label and tooltip. Its visibility flag starts from
     * the argument and can be changed later through setVisible.
     */
    private static ColoredLabel createRecipient(final String tooltipText, final String label,
            final boolean isVisible)
    {
        return new ColoredLabel()
        {
            private boolean visible = isVisible;

            @Override
            public Color getColor()
            {
                return Color.GREEN;
            }

            @Override
            public void setVisible(boolean visible)
            {
                this.visible = visible;
            }

            @Override
            public boolean isVisible()
            {
                return visible;
            }

            @Override
            public String getLabel()
            {
                return label;
            }

            @Override
            public String getTooltip()
            {
                return tooltipText;
            }
        };
    }

    public static Set recipientsOf(BroadcastMessageDialog dialog)
    {
        return dialog.recipients;
    }

    public static NameSelector nameSelectorOf(BroadcastMessageDialog dialog)
    {
        return dialog.nameSelector;
    }

    public static void refreshSendState(BroadcastMessageDialog dialog)
    {
        dialog.updateSendAction();
    }

    public static SelectionPanel selectionPanelOf(BroadcastMessageDialog dialog)
    {
        return dialog.selectionPanel;
    }

    /**
     * Stores the message without recomputing the Send state; callers must follow it with
     * refreshSendState, as onName does.
     */
    public static String setMessageOf(BroadcastMessageDialog dialog, String message)
    {
        dialog.broadcastMessage = message;
        return message;
    }

    public static ColoredLabel newRecipient(String tooltipText, String label, boolean isVisible)
    {
        return createRecipient(tooltipText, label, isVisible);
    }
}
