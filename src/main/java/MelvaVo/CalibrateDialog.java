/*
 * A modal dialog that asks for a length in centimetres and hands it back to the caller. After the
 * dialog closes, the caller reads isConfirmed and, only when that is true, getLength. Ok parses
 * the text field and closes the dialog on success. An unparsable entry shows an error and keeps
 * the dialog open. Cancel closes it with confirmed still false.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Util.ConstrainedTextField;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class CalibrateDialog extends EnhancedDialog
{

    private JTextField lengthField;
    private double length;
    private boolean confirmed;

    public CalibrateDialog(ToolContext context)
    {
        super(context, "Calibrate Measurement", true);

        JPanel temp = new JPanel(new BorderLayout());
        temp.setBorder(new EmptyBorder(4, 16, 4, 16));
        // Whatever this field lets the user type is checked again in ok by Double.parseDouble.
        lengthField = new ConstrainedTextField("", 8, "[^\\d\\.]", 8);
        lengthField.setHorizontalAlignment(JTextField.RIGHT);
        JLabel label = new JLabel(GuiUtilities.getHtmlLabel("Enter length in cm: ", "/Viewer/Gui/Icons/" //$NON-NLS-1$
                + "calibrate.png", true)); //$NON-NLS-1$
        label.setBorder(new EmptyBorder(10, 0, 20, 0));
        temp.add(BorderLayout.NORTH, label);
        temp.add(BorderLayout.CENTER, lengthField);
        temp.add(BorderLayout.SOUTH, createButtonPanel());
        getContentPane().add(temp);
        pack();
        setResizable(false);
        GuiUtilities.centerWindowOnParent(context, this);
        // confirmed starts false, so any way of closing other than a successful ok reports no
        // calibration.
        confirmed = false;
    }

    private Component createButtonPanel()
    {
        Box buttonPanel = new Box(BoxLayout.X_AXIS);
        buttonPanel.setBorder(new EmptyBorder(20, 0, 10, 0));
        buttonPanel.add(Box.createGlue());

        final JButton ok = new JButton("Ok"); //$NON-NLS-1$
        final JButton cancel = new JButton("Cancel"); //$NON-NLS-1$

        // One listener serves both buttons, and any source other than the ok button is handled as
        // cancel.
        ActionListener listener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (ok == e.getSource())
                {
                    ok();
                }
                else
                {
                    cancel();
                }
            }
        };

        ok.addActionListener(listener);
        cancel.addActionListener(listener);

        buttonPanel.add(ok);
        buttonPanel.add(Box.createGlue());
        buttonPanel.add(cancel);
        buttonPanel.add(Box.createGlue());
        return buttonPanel;
    }

    @Override
    public void ok()
    {
        try
        {
        	// Entries such as 12.5 or 3 parse, while an empty field or 1.2.3 throws
        	// NumberFormatException.
        	length = Double.parseDouble(lengthField.getText());
        }
        catch (NumberFormatException nfe)
        {
        	MultiMonitorOptionDialog.showConfirmDialog(this,
                    "You have entered an invalid value.\nPlease enter a valid number.", //$NON-NLS-1$
                    "Calibration", //$NON-NLS-1$
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE);
        	// Returning here keeps the dialog open and leaves confirmed and length unchanged, so
        	// the user can correct the entry.
        	return;
        }

        // confirmed is set only after a successful parse, so getLength is meaningful only when
        // isConfirmed is true; otherwise it returns the default 0.0.
        confirmed = true;

        dispose();
    }

    @Override
    public void cancel()
    {
        // Cancel leaves both length and confirmed as they were.
        dispose();
    }

    public boolean isConfirmed()
    {
        return confirmed;
    }

    public double getLength()
    {
        return length;
    }
}
