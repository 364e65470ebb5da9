/*
 * Models a fusion tool whose applicability follows a volatile enabled flag. Grid dataset and tool
 * extension events on the viewer each start a DeferredLoadWorker, passing this tool and the flag's
 * value at that moment. The static accessors let other classes read and set the flag and reach the
 * series cache. A workflow event closes the tool, which clears the cache before the base close.
 * Each task created for a series receives the same cache instance.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import com.syrobex.lib.dicomtools.Modality;

import java.util.EventObject;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ImageIcon;

/** Model object for the Image Fusion Tool. */
public class ImageFusionTool extends AbstractBdoItem {

    public static final ImageIcon FUSION_ICON = IconLoader.getIcon("convergent-fusion.png");

    public static final String TOOL_NAME = "Image Fusion Tool";

    private final EventListener viewChangeListener;
    private final EventListener closeListener;

    /**
     * Whether the tool is enabled.
     */
    private volatile boolean enabled = false;

    /**
     * One cache per tool, built from the viewer context and shared by the view-change listener,
     * every created task and close.
     */
    private final SeriesObjectCache fusionState;

    public ImageFusionTool(SecondaryCaptureHandler bdoHandler, Viewer viewer) {
        super(viewer, bdoHandler);

        fusionState = new SeriesObjectCache(viewer.getContext());

        viewChangeListener = createViewChangeListener(fusionState);
        // A single listener instance is registered for both event types, so either event starts a
        // new worker.
        viewer.addEventListener(GridDatasetEvent.class, viewChangeListener);
        viewer.addEventListener(DefaultToolExtension.class, viewChangeListener);

        closeListener = createCloseListener();
        // On a workflow event the tool closes itself, which also clears the cache.
        viewer.addEventListener(WorkflowEvent.class, closeListener);
    }

    private EventListener createViewChangeListener(final SeriesObjectCache fusionState) {
        return new EventListener() {
            @Override
            public void eventReceived(EventObject ignore) {
                // The worker gets a snapshot of enabled taken when the event arrives.
                boolean oldEnabled = enabled;
                new DeferredLoadWorker(ImageFusionTool.this, oldEnabled).execute();
            }
        };
    }

    public SeriesObjectCache getFusionState() {
        return fusionState;
    }

    static SeriesObjectCache getFusionStateOf(ImageFusionTool tool) {
        return tool.fusionState;
    }

    static boolean isEnabled(ImageFusionTool tool) {
        return tool.enabled;
    }

    static void setEnabled(ImageFusionTool tool, boolean enabled) {
        tool.enabled = enabled;
    }

    /** Brings the launch action to the enabled state found for the selected film box. */
    void updateState() {
        // Delegates entirely to the inherited reload.
        reload();
    }

    @Override
    public void close() {
        // The cache is cleared before the base close runs.
        fusionState.clear();
        super.close();
    }

    @Override
    public ExternalTask createTask(ImageSeries series) {
        SecondaryCaptureHandler c = (SecondaryCaptureHandler) getBdo();
        // Every task gets this tool's cache reference rather than a cache of its own.
        return new FusionInvocation(getViewer(), c, fusionState);
    }

    @Override
    public Action createAction() {
        return ActionBuilder.createToolAction("LAUNCH-EXTERNAL-VIEWER", TOOL_NAME, getIcon(), this);
    }

    @Override
    public boolean isConfigured() {
        return true;
    }

    @Override
    public String getName() {
        return TOOL_NAME;
    }

    @Override
    public ImageIcon getIcon() {
        return FUSION_ICON;
    }

    @Override
    public boolean isAvailable() {
        return getBdo().isAvailable();
    }

    @Override
    public boolean isApplicable(FilmBox filmBox) {
        // The film box is ignored; every film box gets the same answer from the current flag.
        return enabled;
    }

    static boolean hasFusionCandidate(ImageFusionTool tool, SeriesObjectCache fusionState) {
        for (ImageSeries c : (Set<ImageSeries>) getDisplayedSeries(tool.getViewer())) {
            Modality modality = c.getModality();
            // Only CT or MR series that the dataset manager deems eligible count; the first match
            // returns true, e.g. displayed PT and eligible CT gives true, while no displayed
            // series or no match gives false.
            if ((modality == Modality.CT || modality == Modality.MR)
                    && DatasetManager.isEligibleForConversion(c, fusionState)) {
                return true;
            }
        }
        return false;
    }

    private EventListener createCloseListener() {
        return new EventListener() {
            @Override
            public void eventReceived(EventObject ignore) {
                // when we close we will also invoke fusionState.clear()
                close();
            }
        };
    }

}
