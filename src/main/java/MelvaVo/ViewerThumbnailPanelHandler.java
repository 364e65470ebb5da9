package MelvaVo;

import GuiUtilities.Event.EventListener;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.integration.RelevantPriorManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.EventObject;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The thumbnail view of one viewer: the thumbnail panel (study navigator and strip of the series'
 * thumbnails) of the order that the viewer shows, fed by a patient model manager over the
 * viewer's series and its relevant priors. The thumbnail panel is built again when the viewer's
 * workflow item changes, and its models when what the viewer shows changes (ViewerEvent). It shows
 * while the toggle's callbacks report it selected.
 */
public class ViewerThumbnailPanelHandler implements OrderPanelHandler
{
    private final Viewer viewer;
    private final ThumbnailCallbacks callbacks;
    /**
     * The same JPanel lasts for the handler's life; rebuild only swaps its content, so a panel
     * taken from getPanel stays valid.
     */
    private final JPanel panel = new JPanel(new BorderLayout());
    private final EventListener changeListener;
    private UniversalWorkflowItemId workflowItemId;
    private RelevantPriorManager priorManager;
    private ThumbnailPatientModelManager models;
    private ThumbnailPanel thumbnails;

    public ViewerThumbnailPanelHandler(final Viewer viewer, ThumbnailCallbacks callbacks)
    {
        this.viewer = viewer;
        this.callbacks = callbacks;
        // As high as the thumbnail view size of the appearance preferences
        panel.setPreferredSize(new Dimension(0,
                AppearancePreferenceStore.getThumbnailViewSizePixels(viewer.getDisplaySettings().getPreferenceNode())));
        // Kept in a field so dispose can remove the same instance.
        changeListener = new EventListener()
        {
            public void eventReceived(EventObject event)
            {
                refresh();
            }
        };
        viewer.addEventListener(ViewerEvent.class, changeListener);
        viewer.addViewerListener(new ViewerListener()
        {
            @Override
            public void onClosed(Viewer closedViewer)
            {
                // Removes itself first so it runs once.
                closedViewer.removeViewerListener(this);
                dispose();
            }
        });
        // thumbnails is still null here, so this builds the panel and models.
        reset();
    }

    @Override
    public JComponent getPanel()
    {
        return panel;
    }

    @Override
    public void setOrderId(OrderId orderId)
    {
        // thumbnails is null only after dispose, so calls after the viewer closes are ignored.
        if (thumbnails != null)
            thumbnails.setOrderId(orderId);
    }

    /**
     * Shows the study: its order, with the study highlighted in the navigator.
     */
    @Override
    public void setSelection(SessionStudy study)
    {
        if (thumbnails != null)
            ThumbnailPanel.activateStudyOf(thumbnails, study);
    }

    @Override
    public boolean isReadOnly()
    {
        // Always false.
        return false;
    }

    /**
     * A disabled thumbnail panel does not follow the images shown in the viewer.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        if (thumbnails != null)
            thumbnails.setActive(enabled);
    }

    /**
     * Builds the models again from the series the viewer holds now; the panel hears what changed.
     */
    @Override
    public void refresh()
    {
        if (thumbnails == null)
            return;
        // The order or prior manager changed since the last build.
        if (!isCurrent())
            rebuild();
        // Runs after a rebuild too, so the fresh models are refreshed once more.
        models.refreshAll();
    }

    /**
     * Starts the thumbnail panel again on the viewer's order, as the toggle shows or hides it.
     */
    public void reset()
    {
        // A rebuilt panel is already fresh and has its order id, so reset is not needed.
        if (thumbnails == null || !isCurrent())
        {
            rebuild();
            return;
        }
        thumbnails.reset();
        // The order id comes from the workflow item kept at the last build.
        thumbnails.setOrderId(IdValidator.toOrderId(workflowItemId));
    }

    private boolean isCurrent()
    {
        LoadLifetimeManager load = viewer.getLoadManager();
        // Compared by identity: an equal but new id or manager counts as a change and forces a
        // rebuild.
        return load.getWorkflowItemId() == workflowItemId && load.getRelevantPriorManager() == priorManager;
    }

    private void rebuild()
    {
        // The old panel is disposed before its replacement is built.
        if (thumbnails != null)
            thumbnails.dispose();
        workflowItemId = viewer.getLoadManager().getWorkflowItemId();
        priorManager = viewer.getLoadManager().getRelevantPriorManager();
        // Models take the viewer's series as they are now.
        models = new ThumbnailPatientModelManager(workflowItemId, priorManager, viewer.getModel().getSeries(),
                viewer.getMouseHandler());
        thumbnails = new ThumbnailPanel(viewer, models, callbacks, 0);
        // Swing needs revalidate after children change, or the new view is not laid out.
        panel.removeAll();
        panel.add(thumbnails.getView(), BorderLayout.CENTER);
        panel.revalidate();
        panel.repaint();
        thumbnails.setOrderId(IdValidator.toOrderId(workflowItemId));
    }

    private void dispose()
    {
        // The viewer listener removes itself in onClosed.
        viewer.removeEventListener(ViewerEvent.class, changeListener);
        if (thumbnails != null)
            thumbnails.dispose();
        // Nulled so later calls do nothing.
        thumbnails = null;
    }
}
