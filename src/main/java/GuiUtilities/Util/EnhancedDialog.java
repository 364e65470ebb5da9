package GuiUtilities.Util;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * A dialog with ok and cancel hooks: the Escape key and closing the window call cancel().
 * Subclasses override ok() and cancel(); by default both close the dialog.
 */
public class EnhancedDialog extends JDialog
{
    /**
     * The same key must be used in the input map and the action map, or Escape finds no action.
     */
    private static final String CANCEL_ACTION = "EnhancedDialog.cancel";

    public EnhancedDialog(Window owner, String title, boolean modal)
    {
        // true maps to application modality and false to modeless.
        this(owner, title, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
    }

    public EnhancedDialog(Window owner, String title, Dialog.ModalityType modalityType)
    {
        super(owner, title, modalityType);
        // The close button must not dispose the dialog directly. It has to go through cancel(), so
        // an override of cancel() decides what closing does.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                cancel();
            }
        });
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has the focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CANCEL_ACTION);
        getRootPane().getActionMap().put(CANCEL_ACTION, new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancel();
            }
        });
    }

    /** The user accepts the dialog. */
    public void ok()
    {
        dispose();
    }

    /** The user leaves the dialog: Escape, the window's close button, or a cancel button. */
    public void cancel()
    {
        dispose();
    }
}
