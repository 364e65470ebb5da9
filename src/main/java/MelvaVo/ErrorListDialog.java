/*
 * Shows every message held by the ErrorLogger singleton in a read-only red text area, inside a
 * dialog with no owner frame. Each show rebuilds the text and marks every listed message as
 * flagged, and hasUnreadErrors depends on that flag. showIfNeeded opens the dialog when the owning
 * repository is locked or when an unflagged message is acknowledged. OK asks the logger to refresh
 * its viewers and disposes the dialog. Clear empties both the text area and the logger and leaves
 * the dialog open.
 */
package MelvaVo;

import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Class responsible for displaying errors that have occurred.
 *
 */
public class ErrorListDialog extends EnhancedDialog implements ActionListener {
    /**
     * Rebuilt from the logger on every show; Clear blanks it directly.
     */
    private JTextArea messageArea;
    private JButton okButton;
    private JButton clearButton;
    /**
     * Consulted only by showIfNeeded, for its lock state.
     */
    private ProtocolRepository owner;

    /**
     * @param title Title of the error dialog.
     */
    public ErrorListDialog(final ProtocolRepository owner, String title, String message) {
        super((Frame) null, title, false);
        this.owner = owner;
        
        // 12-pixel gaps between regions and a 12-pixel outer margin.
        JPanel contentPane = new JPanel(new BorderLayout(12, 12));
        contentPane.setBorder(new EmptyBorder(12, 12, 12, 12));
        setContentPane(contentPane);

        Box westBox = new Box(BoxLayout.Y_AXIS);
        JLabel errorIcon = new JLabel(UIManager.getIcon("OptionPane.errorIcon")); //$NON-NLS-1$
        westBox.add(errorIcon);
        westBox.add(Box.createGlue());
        contentPane.add(BorderLayout.WEST, westBox);

        JPanel centerPanel = new JPanel(new BorderLayout());

        JLabel errorMessage = new JLabel(message);
        errorMessage.setIcon(IconLoader.getIcon("warning.png")); //$NON-NLS-1$
        errorMessage.setBorder(new EmptyBorder(0, 0, 6, 0));
        centerPanel.add(BorderLayout.NORTH, errorMessage);

        messageArea = new JTextArea();
        messageArea.setEditable(false);
        messageArea.setForeground(Color.RED);
        JScrollPane errorScroller = new JScrollPane(messageArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Caps the scroller's preferred size at 500 by 300, so a preferred width of 800 becomes
        // 500 and long messages scroll instead of widening the layout.
        Dimension preferredSize = errorScroller.getPreferredSize();
        preferredSize.width = Math.min(preferredSize.width, 500);
        preferredSize.height = Math.min(preferredSize.height, 300);
        errorScroller.setPreferredSize(preferredSize);
        centerPanel.add(BorderLayout.CENTER, errorScroller);
        
        contentPane.add(BorderLayout.CENTER, centerPanel);

        Box buttonBox = new Box(BoxLayout.X_AXIS);
        buttonBox.add(Box.createGlue());
        okButton = new JButton(Messages.localize("ErrorListDialog.Ok.Button.Label")); //$NON-NLS-1$
        okButton.addActionListener(this);
        buttonBox.add(okButton);

        buttonBox.add(Box.createGlue());

        clearButton = new JButton(Messages.localize("ErrorListDialog.Clear.Button.Label")); //$NON-NLS-1$
        clearButton.addActionListener(this);
        buttonBox.add(clearButton);

        buttonBox.add(Box.createGlue());
        contentPane.add(BorderLayout.SOUTH, buttonBox);

        // Enter activates OK.
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Appends each message's formatted text on its own line and flags it, so messages shown here
     * no longer count in hasUnreadErrors.
     */
    private void refreshMessages() {
        messageArea.setText(""); //$NON-NLS-1$
        for(Iterator iterator = ErrorLogger.getInstance().getMessages(); iterator.hasNext();) {
            TimestampedMessage ts = (TimestampedMessage)iterator.next();

            messageArea.append(ts.format() + "\n");

            if(!ts.isFlagged())
                ts.setFlagged(true);
        }
    }

    /**
     * Counts a message only when it is both unflagged and acknowledged; an unflagged message that
     * is not acknowledged does not trigger the dialog.
     */
    private boolean hasUnreadErrors() {
        for(Iterator it = ErrorLogger.getInstance().getMessages(); it.hasNext();) {
            TimestampedMessage ts = (TimestampedMessage)it.next();
            if(!ts.isFlagged())
                if(ts.isAcknowledged()) 
                    return true;
        }
        return false;
    }

    public void showIfNeeded() {
        // A locked owner forces the dialog open even when there is nothing unread.
        if(owner.isLocked() || hasUnreadErrors()) 
            show();
    }
    
    /**
     * @see java.awt.Dialog#show()
     */
    @Override
    public void show() {
        // Messages are reloaded before sizing, and the fixed 700 by 300 size is applied before
        // centring on the screen that holds the mouse.
        refreshMessages();

        setSize(700, 300);
        GuiUtilities.centerWindowOnMouseScreen(this);
        super.show();
    }

    @Override
    public void ok() {
        // Viewers are refreshed before the dialog is disposed.
        ErrorLogger.getInstance().refreshViewers();
        dispose();
    }

    @Override
    public void cancel() {
        dispose();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == okButton)
            ok();
        else if(e.getSource() == clearButton) {
            // Clearing leaves the dialog open, with the logger and the text area both empty.
            messageArea.setText(""); //$NON-NLS-1$
            ErrorLogger.getInstance().clearMessages();
        }
    }

    /**
     * Manual test entry point that opens a 400 by 400 frame and builds two sample message strings.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame("testing frame"); //$NON-NLS-1$
        frame.setSize(400, 400);
        frame.show();

        Vector v = new Vector();
        v.add(" message 1 is a very very very very very very long message..."); //$NON-NLS-1$
        v.add(" message 2"); //$NON-NLS-1$
    }
}
