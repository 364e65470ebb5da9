package MelvaVo;

import Viewer.Gui.Statusbar.MainFrameStatusModel;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * The status bar of a viewer frame: a StatusBarView bound to its own status model. It shows
 * messages and the pixel value under the mouse; its tool box holds the actions that the frame's
 * extensions give it (it is the ImageListPanel the frame hands to addAction). It can float in a
 * window of its own.
 */
public class PixelReadoutPanel implements ImageListPanel
{
    private final ToolContext frame;
    private final MainFrameStatusModel model = new MainFrameStatusModel();
    private final StatusBarView view;
    /**
     * Null until StatusBarView calls setComponent. setItems and refresh need it to be set.
     */
    private JComponent toolBox;
    private JDialog floatingWindow;

    public PixelReadoutPanel(ToolContext frame)
    {
        this.frame = frame;
        // StatusBarView hands this panel its tool box while it builds.
        view = new StatusBarView(this);
        view.bind(model);
    }

    public JComponent getComponent()
    {
        return view.getComponent();
    }

    public void setComponent(JComponent component)
    {
        toolBox = component;
    }

    /** One toolbar button per action, in the order given. */
    public void setItems(List items)
    {
        // Clearing first makes each call replace the buttons instead of adding to them.
        toolBox.removeAll();
        for (Iterator it = items.iterator(); it.hasNext();)
        {
            toolBox.add(HelpView.wrapToolbarButton((Action) it.next()));
        }
        refresh();
    }

    public void refresh()
    {
        toolBox.revalidate();
        toolBox.repaint();
    }

    public void setMessage(String message)
    {
        model.setProperty(MainFrameStatusModel.StatusMessage, message);
    }

    /** Shows the value at a point of the image, as "( x, y ) = value". */
    public void showValue(Point2D pointInImage, String value)
    {
        // The int cast truncates toward zero: (12.7, -3.4) prints as "( 12, -3 ) = value".
        // Integers are formatted with the locale's grouping, so 1234 may print as "1,234".
        model.setProperty(MainFrameStatusModel.PixelValue, MessageFormat.format("( {0}, {1} ) = {2}", //$NON-NLS-1$
                Integer.valueOf((int) pointInImage.getX()), Integer.valueOf((int) pointInImage.getY()), value));
    }

    /** Clears the pixel value. */
    public void clear()
    {
        model.setProperty(MainFrameStatusModel.PixelValue, ""); //$NON-NLS-1$
    }

    /**
     * A floating status bar is shown in a window of its own beside the frame; a docked one goes
     * back to the frame.
     */
    public void setFloating(boolean floating)
    {
        // Does nothing when already in the requested state, so repeated calls do not open a second
        // window.
        if (floating == (floatingWindow != null))
        {
            return;
        }
        if (floating)
        {
            floatingWindow = new JDialog(frame);
            // A Swing component has only one parent, so adding it here takes it out of the frame.
            floatingWindow.getContentPane().add(getComponent(), BorderLayout.CENTER);
            floatingWindow.pack();
            floatingWindow.setVisible(true);
        }
        else
        {
            disposeWindow();
            // The frame is asked to refresh its status bar only after the window is gone.
            frame.refreshStatusBar();
        }
    }

    public void dispose()
    {
        // Only the floating window is released. The view and model remain usable.
        disposeWindow();
    }

    private void disposeWindow()
    {
        if (floatingWindow != null)
        {
            floatingWindow.dispose();
            floatingWindow = null;
        }
    }

    /** Shows how the session's error log stands (the error button's colour). */
    public void setErrorState(MainFrameStatusModel.ErrorType state)
    {
        model.setProperty(MainFrameStatusModel.Error, state);
    }

    /** The listener hears clicks on the error button. */
    public void addErrorListener(ActionListener listener)
    {
        view.addErrorListener(listener);
    }
}
