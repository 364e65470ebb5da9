package MelvaVo;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * The hanging protocol preview's view: one panel per realized step of the preview model, in a row
 * in a scroll pane, drawn at the scale factor. A click on a step goes to the context
 * (notifyPresentationChanged), which lays that step out; refresh shows the current step.
 */
public class LayoutCreateView
{
    private final ProtocolPreviewModel model;
    /**
     * Left-aligned with 5 px gaps; since the vertical bar is never shown, the steps run in one row
     * and scroll sideways.
     */
    private final JPanel stepPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
    private final JScrollPane scrollPane = new JScrollPane(stepPanel);
    private final List stepViews = new ArrayList();

    public LayoutCreateView(ProtocolPreviewModel model, final ProtocolPreviewCallbacks context, ScaleFactor scaleFactor)
    {
        this.model = model;
        ScaledViewerFactory factory = new ScaledViewerFactory(scaleFactor);
        // The step views are built once here, so steps the model gains later do not appear.
        for (Iterator it = model.getStepModels().iterator(); it.hasNext();)
        {
            // Final so the listener passes this very step to the context.
            final ActionComponent step = factory.create((ViewStateHolder) it.next());
            step.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    context.notifyPresentationChanged(step);
                }
            });
            stepViews.add(step);
            stepPanel.add(step.getComponent());
        }
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    public JScrollPane getScrollPane()
    {
        return scrollPane;
    }

    /** Lays the steps out again and scrolls the current step into view. */
    public void refresh()
    {
        stepPanel.revalidate();
        stepPanel.repaint();
        for (Iterator it = stepViews.iterator(); it.hasNext();)
        {
            ActionComponent step = (ActionComponent) it.next();
            // Identity comparison: the current step must be the same object as the step's action
            // model.
            if (step.getActionModel() == model.getCurrentStep())
            {
                // The bounds are in stepPanel coordinates, which is what scrollRectToVisible on
                // stepPanel expects; if several steps match, the last one scrolled to stays in
                // view.
                stepPanel.scrollRectToVisible(step.getComponent().getBounds());
            }
        }
    }
}
