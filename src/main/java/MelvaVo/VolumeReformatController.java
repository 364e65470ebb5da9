/*
 * Wires volume reformatting into one viewer. The constructor registers a priority item provider
 * and a listener for viewer state events that adds presentation-state handlers. It also registers
 * a close listener and records the viewer's display settings in a static weak reference read by
 * getMaxSliceThickness. onViewAttached adds overlay items whose availability goes through
 * shouldReformat and whose layout strategy calls reformatView, which places the slots and enables
 * the cursor behaviour. createReformatter returns an ImageViewController that builds reslices from
 * volumes and positions them. Static helpers find the controller in a context and give the
 * anonymous classes access to private state.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import Viewer.Gui.ViewingArea.ImageView;
import Viewer.Layout.Grid;

import com.syrobex.lib.dicomtools.Uid;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.AbsoluteLocation;
import com.syrobex.lib.imaging.transform.ViewOrientation;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.volumerendering.lib.client.View3DTransferFunction;
import com.syrobex.volumerendering.lib.client.VolumeLoaderManager;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;
import com.syrobex.volumerendering.lib.client.fovia.FoviaVolumeDataContext;

import java.lang.ref.WeakReference;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JToolBar;

public class VolumeReformatController extends HelpView {
    /**
     * Priority given to the item provider when it is registered with the viewer state.
     */
    private static final int PRIORITY = 25;

    private final Viewer context;
    private final Cursor3DBehaviorManager cursorBehavior;
    private final EventListener eventListener;
    private final CreateMenuAction viewSync;
    private final ViewerListener contextListener;
    // Per series: whether the dataset can be reformatted
    private final Map reformatableCache = new HashMap();

    /**
     * Shared by all instances and overwritten by each new controller, so it points at the display
     * settings of the most recently constructed one. Being weak, it does not keep those settings
     * alive.
     */
    private static WeakReference currentInstance;
    private ReconstructionFactory resetHandler;

    public VolumeReformatController(Viewer context) {
        super(context.getContext());

        this.context = context;
        this.cursorBehavior = new Cursor3DBehaviorManager(context);
        this.viewSync = new CreateMenuAction(context);

        // Reset, together with the reformatable cache, by clearCache.
        this.resetHandler = MprUtils.createVolumeRenderer(context);

        context.getViewerState().addTertiaryItem(createPriorityProvider(), PRIORITY);

        this.eventListener = createEventListener();
        this.context.addEventListener(ViewerStateEvent.class, this.eventListener);

        this.contextListener = createContextListener(context);
        context.addViewerListener(this.contextListener);

        currentInstance = new WeakReference(context.getDisplaySettings());
    }

    @Override
    public boolean addMenuItems(MenuType menu, MinimalMenuInterface menuProvider) {
        // Adds no menu items and reports false.
        return false;
    }

    @Override
    public boolean addToolbarItems(ToolBarItem type, JToolBar toolbar) {
        // Adds no toolbar items and reports false.
        return false;
    }

    @Override
    public void onSessionChange(KeyBindingRegistry event) {}

    @Override
    public void onViewAttached(ImageView view) {
        // With reformatting disabled, or with an empty image in the view, the view gets no overlay
        // items.
        if (!getReformatConfig().isEnabled()) {
            return;
        }
        // Views with an empty image get no overlay items.
        if (view.getViewport().getImage().isEmpty()) {
            return;
        }
        ReformatOverlays parameters = new ReformatOverlays(view, getReformatConfig(), createViewHandler(), this.viewSync);

        OverlayItem primaryItem = parameters.getPrimaryItem();
        OverlayItem secondaryItem = parameters.getSecondaryItem();

        // One availability check per view is shared by both items, so both appear or hide together
        // through shouldReformat.
        Availability customCheck = createCallback(view);

        if (getReformatConfig().isPrimaryEnabled()) {
            view.addOverlayItem(primaryItem, customCheck);
        }

        if (getReformatConfig().isSecondaryEnabled()) {
            view.addOverlayItem(secondaryItem, customCheck);
        }
    }

    public void clearCache() {
        // The next isReformatable call validates each series again instead of using a cached
        // result.
        this.resetHandler.reset();
        this.reformatableCache.clear();
    }

    public ImageViewController createReformatter() {
        // Returns null when reformatting is disabled, so callers must handle having no
        // reformatter.
        if (!getReformatConfig().isEnabled()) {
            return null;
        }
        return new ImageViewController() {

            @Override
            public boolean isEditable(ImageSeries source) {
                // Only datasets that are already reslices are editable.
                return (MprUtils.isReslice(source));
            }

            @Override
            public FilterKind createAnnotation(ImageSeries source, ImageId imageId, SeriesSet references, String sopInstanceUid) {
                if (source instanceof FilterKind) {
                    throw new IllegalArgumentException("The dataset is already reformatted");
                }

                // The method returns null, rather than throwing, when no volume loader manager or
                // no volume is available.
                VolumeLoaderManager manager = MprUtils.getVolumeLoaderManager(VolumeReformatController.getContext(VolumeReformatController.this).getContext());
                if (manager == null) {
                    return null;
                }
                if (imageId == null) {
                    // A null image id falls back to the series image id.
                    imageId = source.getSeriesImageId();
                }

                FoviaSourceDataset dataset = MprUtils.getVolumeForImageWithFallback(source, imageId, references, manager, false);
                if (dataset == null) {
                    return null;
                }
                // The reslice is registered with the viewer before it is returned. The finally
                // block releases the source volume dataset whether creation and registration
                // succeed or throw.
                try {
                    FilterKind reslice = MprUtils.createReslice(dataset, Uid.getRandomUid(), sopInstanceUid, references, SeriesCategory.internalVisible);
                    MprUtils.registerReslice(VolumeReformatController.getContext(VolumeReformatController.this), reslice);
                    return reslice;
                } finally {
                    dataset.getDataset().release();
                }
            }

            @Override
            public void deleteAnnotation(Viewer viewer) {
                VolumeReformatController.getReformatManager(VolumeReformatController.this).disableAll(viewer);
            }

            @Override
            public void positionAnnotation(Viewer viewer, FilterKind annotation, int columns, int slot, int rows, int index) {
                // A behaviour is added only when none is enabled for this annotation at this
                // index, so repeating the call with the same arguments does nothing.
                if (!VolumeReformatController.getReformatManager(VolumeReformatController.this).isEnabledAt(annotation, index)) {
                    // The arguments go in as A=rows, B=slot, C=columns and D=index of the
                    // SlotLayout.
                    SlotLayout callback = new SlotLayout(VolumeReformatController.this, rows, slot, columns, index);
                    VolumeReformatController.getReformatManager(VolumeReformatController.this).addBehavior(viewer, annotation, callback, null);
                }
            }

            @Override
            public void setFilterType(ImageView view, VolumeRenderParameters.FilterType filterType) {
                MprUtils.setFilterType(filterType, view);
            }

            @Override
            public void setOrientation(ImageView view, ViewOrientation orientation) {
                MprUtils.setOrientation(orientation, view);
            }

            @Override
            public void setScale(ImageView view, double scale) {
                MprUtils.setSlabThickness(scale, view);
            }

            @Override
            public void setTransferFunction(ImageView view, View3DTransferFunction transferFunction) {
                MprUtils.setTransferFunction(transferFunction, view);
            }

            @Override
            public boolean isCreatable(ImageSeries source) {
                // Uses the cached validation result, so repeated checks on the same series do not
                // validate again.
                return VolumeReformatController.checkDataset(VolumeReformatController.this, source);
            }
        };
    }

    public static void disposeContext(Viewer context) {
        // A context with no controller is ignored. Otherwise the controller closes its view
        // synchronization.
        VolumeReformatController controller = findInstance((ToolContext) context);
        if (controller == null) {
            return;
        }
        controller.releaseReformat();
    }

    public static boolean canReformat(ImageView view) {
        if (view == null) {
            return false;
        }
        // A null view, or a context without a controller, gives false. Otherwise the result is
        // whether the cursor behaviour is enabled for the view.
        VolumeReformatController controller = findInstance(view.getCurrentObject());
        if (controller == null) {
            return false;
        }
        return controller.hasReformat(view);
    }

    private boolean hasReformat(ImageView view) {
        return this.cursorBehavior.isEnabledFor(view);
    }

    private void releaseReformat() {
        this.viewSync.close();
    }

    private ImageItemProvider createPriorityProvider() {
        return new ImageItemProvider() {
            @Override
            public List getItems(ImageView tool) {
                // The priority items are the behaviours that the cursor manager holds for the
                // view.
                return VolumeReformatController.getReformatManager(VolumeReformatController.this).getBehaviors(tool);
            }
        };
    }

    private AdvancedSession getReformatConfig() {
        // The service is looked up on each call, so a configuration change shows up at the next
        // check.
        return getContext().getService(AdvancedSession.class);
    }

    private ImageViewLayoutStrategy createViewHandler() {
        return new ImageViewLayoutStrategy() {
            @Override
            public boolean isApplicable(ImageView value) {
                return VolumeReformatController.checkView(VolumeReformatController.this, value);
            }

            @Override
            public void applyLayout(ImageView value, LayoutMode viewerType, Grid reference) {
                VolumeReformatController.applyReformat(VolumeReformatController.this, value, viewerType, reference);
            }
        };
    }

    private Availability createCallback(ImageView view) {
        return new Availability() {
            @Override
            public boolean isAvailable() {
                return VolumeReformatController.shouldReformatView(VolumeReformatController.this, view);
            }
        };
    }

    private boolean isReformatable(ImageSeries dataset) {
        // Empty datasets are rejected before the cache, so they are never stored in it.
        if (dataset.isEmpty()) {
            return false;
        }
        // The result is computed once per series handle and is true when getReformatError returns
        // null. Because a new handle is created for each lookup, handles of the same series must
        // be equal under equals for the cache to hit.
        if (!this.reformatableCache.containsKey(dataset.createSeriesHandle())) {
            boolean imageError = (ImageValidator.getReformatError(dataset, null) == null);
            this.reformatableCache.put(dataset.createSeriesHandle(), Boolean.valueOf(imageError));
        }
        return ((Boolean) this.reformatableCache.get(dataset.createSeriesHandle())).booleanValue();
    }

    /**
     * The checks run in order. An empty dataset gives false. A view whose behaviour targets a
     * different view gives false. A reslice dataset gives true without validation. Any other
     * dataset gives the cached validation result.
     */
    private boolean shouldReformat(ImageView view) {
        ImageSeries dataset = view.getDataset();
        if (dataset.isEmpty()) {
            return false;
        }
        if (hasReformat(view) && this.cursorBehavior.getTarget(view) != view) {
            return false;
        }

        if (view.getDataset() instanceof FilterKind) {
            return true;
        }

        return isReformatable(dataset);
    }

    private void reformatView(ImageView view, LayoutMode viewerType, Grid reference) {
        // On first use, the view's slot in the reference grid is found, and a slot layout and the
        // view's current layout state are stored with a new behaviour. The viewer is then centred
        // on the image centre. A view that already has a behaviour is only re-enabled. Key images
        // are refreshed in both cases.
        if (!this.cursorBehavior.isEnabledFor(view)) {
            LayoutUtils.toLayout(LayoutUtils.getViewGrid(view.getDataSource()));
            MonitorLayoutState viewLayoutState = new MonitorLayoutState(view);

            int slot = ReformatHelper.findGridSlot(view, reference);

            SlotLayout callback = createSlotLayout(viewerType, slot);
            // The cast requires the view's dataset to be a FilterKind.
            this.cursorBehavior.addBehavior(this.context, (FilterKind) view.getDataset(), callback, viewLayoutState);

            AbsoluteLocation location = view.getRenderContext().getImageCenterLocation();
            ReformatHelper.resetViewLocation(this.context, slot, location);
        } else {
            this.cursorBehavior.enableForView(this.context, view);
        }

        KeyImageManager.refresh(this.context);
    }

    private SlotLayout createSlotLayout(LayoutMode viewerType, int slot) {
        // For slot 4, both three-plus-one modes give A=4, B=6, C=5 and D=7. Every other mode gives
        // A=7, B=5, C=6 and D=4.
        switch (viewerType) {
            case THREE_PLUS_ONE_LANDSCAPE:
            case THREE_PLUS_ONE_PORTRAIT:
                return new SlotLayout(this, slot, slot + 2, slot + 1, slot + 3);
            default:
                return new SlotLayout(this, slot + 3, slot + 1, slot + 2, slot);
        }
    }

    private EventListener createEventListener() {
        return new EventListener() {
            @Override
            public void eventReceived(EventObject data) {
                // Other event types, and viewers without a presentation state manager, are
                // ignored. Otherwise a filter and a handler are added for that viewer.
                if (!(data instanceof ViewerStateEvent)) {
                    return;
                }
                Viewer viewer = ((ViewerStateEvent) data).getViewer();
                PresentationStateManager manager = PresentationStateSaveHandler.getPresentationManager(viewer);
                if (manager == null) {
                    return;
                }

                manager.getStateRegistry().addFilter(new FoviaDicomBinWriter(viewer));
                manager.getToolRegistry().addHandler(new SeriesPreviewConverter(viewer));
            }
        };
    }

    private ViewerListener createContextListener(Viewer closed) {
        return new ViewerListener() {
            @Override
            public void onClosed(Viewer source) {
                // Closing of other viewers is ignored. On its own viewer's close, the listener
                // unregisters the viewer from the cursor manager and removes itself, so that work
                // runs once.
                if (closed != source) {
                    return;
                }
                VolumeReformatController.getReformatManager(VolumeReformatController.this).unregisterListener(source);
                closed.removeViewerListener(this);
            }
        };
    }

    private static VolumeReformatController findInstance(ToolContext context) {
        // Returns null when no controller of this type is registered in the context.
        return (VolumeReformatController) context.findComponentOfType(VolumeReformatController.class);
    }

    private static boolean hasOctree(ImageSeries dataset) {
        // Datasets that are not reslices, and reslices without a volume data context, report no
        // octree.
        if (!MprUtils.isReslice(dataset)) {
            return false;
        }

        FoviaVolumeDataContext foviaContext = ((FilterKind) dataset).getFoviaDataset().getFoviaVolumeDataContext();
        return (foviaContext != null && foviaContext.hasOctree());
    }

    /**
     * Falls back to 10.0 with a warning both when no controller has been constructed and when the
     * weakly held settings have been collected.
     */
    public static float getMaxSliceThickness() {
        DisplaySettings settings;
        String warning = "Ignoring user preferences for maximum slice thickness for refromat";

        if (currentInstance == null) {
            DebugManager.getDefault().printWarning(warning);
            return 10.0F;
        }

        settings = (DisplaySettings) currentInstance.get();
        if (settings == null) {
            DebugManager.getDefault().printWarning(warning);
            return 10.0F;
        }
        return settings.getMaxSliceThickness();
    }

    /**
     * Static accessors below give the anonymous classes and other types access to private state
     * and methods.
     */
    public static Viewer getContext(VolumeReformatController result) {
        return result.context;
    }

    public static Cursor3DBehaviorManager getReformatManager(VolumeReformatController result) {
        return result.cursorBehavior;
    }

    public static boolean checkDataset(VolumeReformatController result, ImageSeries dataset) {
        return result.isReformatable(dataset);
    }

    public static boolean checkView(VolumeReformatController result, ImageView view) {
        return result.hasReformat(view);
    }

    public static void applyReformat(VolumeReformatController result, ImageView value, LayoutMode viewerType, Grid reference) {
        result.reformatView(value, viewerType, reference);
    }

    public static boolean shouldReformatView(VolumeReformatController result, ImageView view) {
        return result.shouldReformat(view);
    }

    /**
     * Used by ReformatLinkPair to decide whether its primary control is enabled.
     */
    public static boolean hasOctreeData(ImageSeries dataset) {
        return hasOctree(dataset);
    }
}
