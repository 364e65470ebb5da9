/*
 * A Swing panel that shows one image tile of a film box and handles its transform, selection, key
 * input, printing and border state. All render state lives in an ImageViewTileState: its selection
 * is the ImageViewport holding pan, zoom, rotation, overlay attributes and renderer, and its
 * presenter holds the graphic layers. setViewState rebinds that state, resets the transform and
 * rebuilds listeners, so the constructor and later state swaps both go through it. Repaints come
 * from the viewport's render callback or from refresh(); paintComponent hands painting to the
 * overlay painter, and renderImage draws the viewport image and then the vector layers. Transform,
 * selection, markup and window-level changes are fired as events on the viewing area's context,
 * and every instance is tracked in a static weak-reference map.
 */
package Viewer.Gui.ViewingArea;

import MelvaVo.ViewingAreaDelegate;
import MelvaVo.Attributes;
import MelvaVo.GraphicLayer;
import MelvaVo.GraphicToolManager;
import MelvaVo.ImageItemProvider;
import MelvaVo.ViewingArea;
import MelvaVo.ImageViewSelectedEvent;
import MelvaVo.ImageViewTransformEvent;
import MelvaVo.MarkupToolSelectionEvent;
import MelvaVo.OverlayPainter;
import MelvaVo.PriorStatusProvider;
import MelvaVo.RepaintListener;
import MelvaVo.SelectionListener;
import MelvaVo.AttachableOverlay;
import MelvaVo.ImageViewTileState;
import MelvaVo.ViewerItem;
import MelvaVo.SeriesViewDescription;
import MelvaVo.ImageViewport;
import MelvaVo.ToolContext;
import MelvaVo.ImageSeries;
import GuiUtilities.Util.GuiUtilities;

import MelvaVo.SimpleOrderId;
import MelvaVo.ColorRules;
import MelvaVo.LinkedOrders;
import MelvaVo.Dumpable;
import MelvaVo.OrderMatchResult;
import MelvaVo.AppearancePreferenceStore;
import MelvaVo.HeaderOverlay;
import MelvaVo.Availability;
import MelvaVo.ImageUtil;
import MelvaVo.ImageSliderPanel;
import MelvaVo.AnchorPointResolver;
import MelvaVo.RenderContext;
import MelvaVo.TransferQueue;
import MelvaVo.WindowLevelEvent;
import MelvaVo.ImageViewKeyHandler;
import MelvaVo.ViewIndicator;
import MelvaVo.Measurement;
import MelvaVo.OverlayItem;
import MelvaVo.ColorIndicator;
import MelvaVo.IndicatorKeys;
import MelvaVo.FilmBox;
import MelvaVo.ImageViewListener;
import MelvaVo.SessionSeries;
import MelvaVo.IdValidator;
import MelvaVo.Viewer;
import MelvaVo.OrderMatcher;
import MelvaVo.HeartbeatIndicator;
import MelvaVo.DataSourceMediator;
import MelvaVo.KeyBindingRegistry;

import StringUtilities.StringPad;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;
import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.rendering.AnchorPoint;
import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.lib.rendering.util.RenderingDicomUtils;
import com.syrobex.lib.rendering.util.RenderingUtils;
import com.syrobex.lib.rendering.util.WindowLevelUtils;
import com.syrobex.tools.lib.CodeInstrumenter;
import com.syrobex.worklist.integration.OrderId;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.Border;

public class ImageView extends JPanel implements Printable {
    /**
     * Duration passed to GuiUtilities.setTemporaryBorder when flash() shows the flash border.
     */
    private static final int flashDuration = 500;

    /**
     * Besides marking unselected tiles, its insets size the preferred size in updatePreferredSize,
     * even while the thicker highlight border is showing.
     */
    public static final Border defaultBorder = BorderFactory.createLineBorder(Color.DARK_GRAY, 1);
    private static final Border highlightBorder = BorderFactory.createLineBorder(Color.ORANGE, 4);
    /**
     * Shown only temporarily by flash(); afterwards updateBorder puts back the default or
     * highlight border.
     */
    private static final Border flashBorder = BorderFactory.createLineBorder(Color.ORANGE, 10);

    /**
     * Widens the histogram-based window width in getWindowWidth, e.g. a computed width of 800
     * becomes 1000.
     */
    private static final double windowWidthFactor = 1.25;

    /**
     * Replaced as a whole by setViewState; most accessors read through it, so their results change
     * after each swap.
     */
    private ImageViewTileState viewState;
    private boolean selected;
    private final FilmBox dataSource;
    private final ViewingAreaDelegate viewFactory;
    /**
     * Set when refresh asks for a full image repaint and cleared at the start of renderImage;
     * while set, refresh skips further repaint requests.
     */
    private boolean repaintPending;
    /**
     * A null-object default, so renderImage can call enter and leave without checking for null.
     */
    private CodeInstrumenter instrumenter = CodeInstrumenter.NULL_INSTRUMENTER;

    /**
     * The key-binding listener; updateKeyListeners re-adds it together with the modality-specific
     * listener.
     */
    private KeyListener keyListener;

    private ImageSliderPanel scroller;
    /**
     * Null whenever scroller is null; otherwise the side the scroller was added on.
     */
    private ImageView.ImageScrollerPosition scrollerPosition;

    private final HeaderOverlay headerOverlay;
    private JComponent bottomComponent;

    /**
     * Maps the identity hash (as Integer) to a WeakReference of the view; only the synchronized
     * static methods touch it.
     */
    private static HashMap instances = new HashMap();
    private final OverlayPainter contentProvider;
    private Timer borderTimer;

    /**
     * Iterated through copies in the notify methods, so a listener may add or remove listeners
     * while being notified.
     */
    private List paintListeners = new ArrayList();

    /**
     * The content component is made unfocusable so keyboard focus stays on this panel, where
     * updateKeyListeners attaches the key listeners.
     */
    public ImageView(ViewingAreaDelegate viewFactory, FilmBox dataSource, ImageViewTileState viewState) {
        super(new BorderLayout());

        setBackground(Color.BLACK);

        this.viewFactory = viewFactory;
        this.dataSource = dataSource;

        headerOverlay = new HeaderOverlay(this, "North", 2);

        contentProvider = this.viewFactory.createOverlayPainter(this);
        Component contentComponent = contentProvider.getComponent();
        if (contentComponent != null) {
            add(contentComponent, BorderLayout.CENTER);
            contentComponent.setFocusable(false);
        }

        setViewState(viewState);

        // Each loss of focus tells the overlay renderer of the current viewport that this view
        // changed.
        addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                getRenderContext().getOverlayRenderer().onViewChanged(ImageView.this);
            }
        });

        // Registered last, so findInstance only returns fully built views.
        register(this);
    }

    /**
     * The key is the identity hash rather than hashCode, matching what findInstance is called
     * with; the weak reference lets the view be collected, and finalize removes the entry.
     */
    public static synchronized void register(ImageView instance) {
        instances.put(new Integer(System.identityHashCode(instance)), new WeakReference(instance));
    }

    /**
     * Returns null when the hash was never registered, was unregistered, or the view has been
     * collected.
     */
    public static synchronized ImageView findInstance(int identityHashCode) {
        WeakReference ref = (WeakReference) instances.get(new Integer(identityHashCode));
        return ref == null ? null : (ImageView) ref.get();
    }

    public static synchronized void unregister(ImageView instance) {
        instances.remove(new Integer(System.identityHashCode(instance)));
    }

    public void setInstrumenter(CodeInstrumenter instrumenter) {
        this.instrumenter = instrumenter;
    }

    /**
     * The old selection's renderer is released before the new state is stored. The view then
     * starts unselected with no repaint pending and gets fresh graphic layers. Its transform goes
     * back to the model defaults, and it gets a new overlay with view, frame-color and heartbeat
     * indicators. The render callback repaints the view, key listeners are rebuilt, the data
     * source mediator is activated, and the interactor's selection listener is set.
     */
    public void setViewState(ImageViewTileState viewState) {
        if (this.viewState != null) {
            this.viewState.getSelection().releaseRenderer();
        }

        this.viewState = viewState;
        this.selected = false;
        this.repaintPending = false;
        // The layers are stored in the tile state, not in this view; getPaintLayers reads them
        // back from there.
        setPaintLayers(new GraphicLayer(this));

        ImageViewport context = getRenderContext();
        resetTransform();
        updatePreferredSize();
        context.setOverlay(new Attributes(context, viewFactory.createOverlaySettings(), false, createHighlightPolicy()));
        context.getOverlay().setIndicator(ViewIndicator.KEY, getPainter());
        context.getOverlay().setIndicator(Attributes.FRAME_COLOR, createFrameColorProvider());
        context.setRenderCallback(createRepaintListener());
        // Must be assigned before updateKeyListeners, which adds this field as a listener.
        this.keyListener = getInputHandler();
        initializeDataSource();
        // Runs after selected was reset to false, so a reused view always shows the default border
        // here.
        updateBorder();
        updateKeyListeners();

        GraphicToolManager interactor = getInteractor();
        interactor.setSelectionListener(createMouseEventHandler());
    }

    public ImageViewTileState getViewState() {
        return this.viewState;
    }

    /**
     * Creates a new indicator on every call instead of caching one.
     */
    public ColorIndicator getPainter() {
        return ViewIndicator.create(this);
    }

    private RepaintListener createRepaintListener() {
        return new RepaintListener() {
            @Override
            public void onRepaint() {
                ImageView.this.repaint();
            }
        };
    }

    public List getAnnotations() {
        return getPaintLayers().getMarkers();
    }

    /**
     * getMatchResult returns CURRENT_STUDY unless the policy applies, the series order is not
     * among the orders linked to the load manager's workflow item, and that item converts to a
     * valid order id; only then does OrderMatcher classify the series order against it.
     */
    private PriorStatusProvider createHighlightPolicy() {
        return new PriorStatusProvider() {
            @Override
            public OrderMatchResult getMatchResult() {
                if (!isApplicable()) {
                    return OrderMatchResult.CURRENT_STUDY;
                }

                Viewer viewer = (Viewer) ImageView.this.getDataSource().getViewingArea().getContext();
                if (!LinkedOrders.getLinkedOrderIds(viewer.getLoadManager().getWorkflowItemId())
                        .contains(ImageView.this.getDataset().getDataset().getOrderId())) {
                    OrderId orderId = IdValidator.toOrderId(viewer.getLoadManager().getWorkflowItemId());
                    if (!IdValidator.isValidOrder(orderId)) {
                        return OrderMatchResult.CURRENT_STUDY;
                    }
                    SessionSeries series = ImageView.this.getDataset().getDataset();
                    return OrderMatcher.classifyMatch(orderId, series.getOrderId());
                }
                return OrderMatchResult.CURRENT_STUDY;
            }

            @Override
            public boolean isPrior() {
                if (!isApplicable()) {
                    return false;
                }
                SessionSeries series = ImageView.this.getDataset().getDataset();
                // getCurrentObject reads the same viewing-area context that isApplicable has
                // already checked is a Viewer, so this cast holds.
                return ColorRules.forContext((Viewer) ImageView.this.getCurrentObject()).isCompleted(series.getOrderId());
            }

            // Applies only with a data source, a viewing area whose context is a Viewer, a dataset
            // with session series, and a valid hanging-protocol order id; every other case is
            // treated as the current study and as not prior.
            private boolean isApplicable() {
                if (ImageView.this.getDataSource() == null || ImageView.this.getDataSource().getViewingArea() == null) {
                    return false;
                }
                ToolContext currentObject = ImageView.this.getDataSource().getViewingArea().getContext();
                if (currentObject == null || !(currentObject instanceof Viewer)) {
                    return false;
                }
                if (ImageView.this.getDataset() == null || ImageView.this.getDataset().getDataset() == null) {
                    return false;
                }

                return IdValidator.isValidOrder(((Viewer) currentObject).getHangingProtocolController().getOrderId());
            }
        };
    }

    /**
     * Has no null guard, so it throws if the film box has no viewing area.
     */
    public ToolContext getCurrentObject() {
        return this.dataSource.getViewingArea().getContext();
    }

    public FilmBox getDataSource() {
        return dataSource;
    }

    public GraphicToolManager getInteractor() {
        return this.getRenderContext().getOverlayRenderer();
    }

    /**
     * The median-histogram window level with the HIGH contrast preset is computed over every image
     * id of the displayed series and then scaled by windowWidthFactor. When no level can be
     * computed, the primary image's default width is returned without the factor.
     */
    public double getWindowWidth() {
        ImageSeries dataset = this.getRenderContext().getImageModel();

        WindowLevel windowLevel = WindowLevelUtils.computeMedianHistogramWindowLevel(
                SeriesHeaderUtils.createPercentileValueAccessors(dataset.getSeriesHeader(), dataset.getImageIds()),
                WindowLevelUtils.ContrastPreset.HIGH
        );

        if (windowLevel != null) {
            return windowWidthFactor * windowLevel.getWidth();
        }

        return dataset.getDefaultWindowLevel(getRenderContext().getPrimaryImageId()).getWidth();
    }

    /**
     * Every render-state accessor below goes through this tile state's selection.
     */
    public ImageViewport getRenderContext() {
        return this.viewState.getSelection();
    }

    public RenderContext getViewport() {
        return getRenderContext().getDisplayedDataset();
    }

    public DisplayParameters getDisplayParameters() {
        return getRenderContext().getDisplayParameters();
    }

    public ImageSeries getDataset() {
        return (dataSource == null) ? null : dataSource.getSeries();
    }

    public ImageSeries getSeriesModel() {
        return getRenderContext().getSeriesModel();
    }

    public ImageId getCurrentImageId() {
        return getRenderContext().getPrimaryImageId();
    }

    /**
     * Get the {@link ImageId} for the current visible image.
     *
     * If the imageview doesn't have an image loaded, it will return null.
     */
    public ImageId getVisibleImageId() {
        if (getRenderContext().hasValidImage()) {
            ImageId baseImageId = getRenderContext().getPrimaryImageId();
            return getDataset().resolveImageId(baseImageId);
        }
        else {
            return null;
        }
    }

    public int getIndex() {
        return viewState.getIndex();
    }

    public void setIndex(int index) {
        this.viewState.setIndex(index);
    }

    /**
     * Image pixel size plus defaultBorder insets, e.g. a 512x512 image with the 1-pixel default
     * border gives a preferred size of 514x514.
     */
    private void updatePreferredSize() {
        int width = getRenderContext().getImageParameters().getWidth();
        int height = getRenderContext().getImageParameters().getHeight();
        Insets borderInsets = defaultBorder.getBorderInsets(this);
        setPreferredSize(
            new Dimension(
                width + borderInsets.left + borderInsets.right,
                height + borderInsets.top + borderInsets.bottom
            )
        );
    }

    /**
     * The preferred size is updated even when no repaint follows. A repaint is skipped while one
     * is pending or when this tile is hidden in single-view mode. If the viewport needs a redraw,
     * the whole image area and the header are repainted; otherwise only the layers' dirty regions
     * are repainted.
     */
    public void refresh() {
        if (!isShowing()) {
            return;
        }

        updatePreferredSize();
        if (repaintPending || !isCurrentViewActive()) {
            return;
        }

        if (getRenderContext().needsRedraw()) {
            repaintPending = true;

            repaint(getImageBounds());
            headerOverlay.refresh();
        }
        else {
            for (Iterator i = getPaintLayers().getDirtyRegions().iterator(); i.hasNext();) {
                repaint((Rectangle) i.next());
            }
        }
    }

    public boolean isRepaintPending() {
        return repaintPending;
    }

    /**
     * In single-view mode only the tile whose index equals the film box's selected index is
     * active; in any other mode every tile is active.
     */
    public boolean isCurrentViewActive() {
        if (getDataSource().getViewingArea().isSingleViewMode()) {
            return this.getIndex() == this.getDataSource().getSelectedIndex();
        }

        return true;
    }

    public Attributes getAnnotationModel() {
        return getRenderContext().getOverlay();
    }

    public void pan(double xPan, double yPan) {
        getRenderContext().setPan(xPan, yPan);
    }

    /**
     * Does nothing when there is no current study. Focus is requested every time true is passed,
     * but ImageViewSelectedEvent fires only on a change from unselected to selected, and the
     * border changes only when the flag changes.
     */
    public void setSelected(boolean selected) {
        if (getCurrentObject().getCurrentStudy() == null) {
            return;
        }

        boolean needToUpdateBorder = this.selected != selected;
        this.selected = selected;

        if (this.selected) {
            requestFocusInWindow();

            if (needToUpdateBorder) {
                getCurrentObject().fireEvent(new ImageViewSelectedEvent(this));
            }
        }

        if (needToUpdateBorder) {
            updateBorder();
        }
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Does nothing without a valid image; otherwise the primary image is removed from the
     * dataset's image source and the viewport's source image is marked modified before repainting.
     */
    public void removeKeyImage() {
        if (!getRenderContext().hasValidImage()) {
            return;
        }

        getDataset().getImageSource().removeImage(getRenderContext().getPrimaryImageId());
        getRenderContext().markSourceImageModified();

        repaint();
    }

    /**
     * Multiplicative: a relative zoom of 2.0 with a change of 0.5 becomes 1.0; a transform event
     * follows each call.
     */
    public void zoom(double change) {
        getRenderContext().setRelativeZoom(getRenderContext().getRelativeZoom() * change);
        getCurrentObject().fireEvent(new ImageViewTransformEvent(this));
    }

    public void rotate(double change) {
        // rotateBy turns by the given amount relative to the current angle, unlike the absolute
        // angle set in resetTransform.
        getRenderContext().rotateBy(change);
        getCurrentObject().fireEvent(new ImageViewTransformEvent(this));
    }

    /**
     * Shows the image at its actual size (one screen pixel per image pixel), or fitted to the view
     * when it is at its actual size already.
     */
    public void toggleFit() {
        // An exact comparison, so an absolute zoom of 0.999 counts as not actual size and is set
        // to 1.0.
        if (getRenderContext().getAbsoluteZoom() == 1.0) {
            fitImage();
        }
        else {
            getRenderContext().setAbsoluteZoom(1.0);
        }
    }

    /**
     * Puts pan, zoom and rotation back to those of the slot's display options.
     */
    public void resetTransform() {
        // Called from setViewState, so every state swap discards the pan, zoom and rotation held
        // by the previous state.
        SeriesViewDescription defaults = viewState.getModel();
        getRenderContext().setPan(defaults.getPanX(), defaults.getPanY());
        getRenderContext().setRelativeZoom(defaults.getRelativeZoomFactor());
        getRenderContext().setRotationAngle(defaults.getRotationAngle());
    }

    /**
     * A relative zoom of 1 fits the image to the view.
     */
    public void fitImage() {
        getRenderContext().setRelativeZoom(1.0);
    }

    /**
     * The image is marked modified even when refresh then returns early because the view is hidden
     * or a repaint is pending.
     */
    public void refreshImage() {
        getRenderContext().markSourceImageModified();
        refresh();
    }

    /**
     * Graphics handed out for drawing outside paint carry the annotation model's screen transform;
     * super returns null when the panel cannot paint yet, and that null is passed through.
     */
    public Graphics getGraphics() {
        Graphics2D g2d = (Graphics2D) super.getGraphics();
        if (g2d != null) {
            getAnnotationModel().applyTransform(g2d, getRenderContext().createScreenTransform());
        }
        return g2d;
    }

    private void updateBorder() {
        setBorder(isSelected() ? highlightBorder : defaultBorder);
    }

    /**
     * The time taken by the synchronous paint is reported to listeners through onFrameChanged; the
     * paint() override only reports the start.
     */
    public void paintImmediately(int x, int y, int w, int h) {
        long start = System.nanoTime();
        super.paintImmediately(x, y, w, h);
        notifyAfterPaint(System.nanoTime() - start);
    }

    public void paint(Graphics g) {
        notifyPaintStarting();
        super.paint(g);
    }

    /**
     * Swing's default background fill is not called; the overlay painter draws the whole content.
     */
    public void paintComponent(Graphics g) {
        contentProvider.paint((Graphics2D) g);
    }

    /**
     * Clears repaintPending first so the next refresh can request a repaint again. Without a valid
     * image only the background over the drawable size is filled, and the instrumenter is left on
     * that path too. Otherwise the view indicator is active only when showing and not printing, a
     * fresh heartbeat indicator is installed, and the scroller side is rechecked against the
     * anchor point. Then the viewport is painted into the image bounds and the layers are painted
     * over it with vector graphics.
     */
    public void renderImage(Graphics2D g) {
        instrumenter.enter();

        ScaleFactor.setRenderingHint(g, ResolutionManager.getScaleFactor(this));
        repaintPending = false;
        Dimension size = getDrawableSize();
        if (!getRenderContext().hasValidImage()) {
            ImageViewport.fillBackground(g, new Rectangle(size));
            instrumenter.leave();
            return;
        }

        ViewIndicator.setActive(this, isShowing() && !isPaintingForPrint());
        ColorIndicator heartbeatPainter = HeartbeatIndicator.create(dataSource);
        getRenderContext().getOverlay().setIndicator(IndicatorKeys.HEARTBEAT, heartbeatPainter);

        updateScrollerPosition();
        Rectangle bounds = getImageBounds();
        getRenderContext().paint(g, size, bounds, dataSource.isOverlayResolved(), dataSource.getViewingArea().isAnnotated());

        Graphics2D vg = RenderingUtils.createVectorRenderingGraphics(g);
        getPaintLayers().paint(vg);
        // The vector graphics object is created here, so it is disposed here; g itself stays with
        // the caller.
        vg.dispose();

        instrumenter.leave();
    }

    /**
     * True only with a valid image, a displayed dataset that can display, and current render
     * parameters.
     */
    public boolean isRenderable() {
        ImageViewport state = getRenderContext();
        RenderContext renderContext = state.getDisplayedDataset();
        return state.hasValidImage() && renderContext.canDisplay()
                && state.getCurrentRenderParameters() != null;
    }

    /**
     * Uses the content component's size, or the panel's own size when there is none; for cine
     * series the bottom component's height is subtracted, e.g. 600 high with a 40-pixel bottom
     * component gives 560.
     */
    public Dimension getDrawableSize() {
        boolean isCine = isCine();
        Component contentComponent = contentProvider.getComponent();
        Dimension drawableSize = contentComponent == null ? getSize() : contentComponent.getSize();
        if (bottomComponent != null && isCine) {
            drawableSize = new Dimension(drawableSize.width, drawableSize.height - bottomComponent.getHeight());
        }
        return drawableSize;
    }

    private void notifyAfterPaint(long timeNanos) {
        if (paintListeners.size() == 0) {
            return;
        }
        for (Iterator i = new ArrayList(paintListeners).iterator(); i.hasNext();) {
            ((ImageViewListener) i.next()).onFrameChanged(this, timeNanos);
        }
    }

    public void notifyPaintStarting() {
        if (paintListeners.size() == 0) {
            return;
        }
        for (Iterator i = new ArrayList(paintListeners).iterator(); i.hasNext();) {
            ((ImageViewListener) i.next()).onViewChanged(this);
        }
    }

    public void addPaintListener(ImageViewListener listener) {
        paintListeners.add(listener);
    }

    public void removePaintListener(ImageViewListener listener) {
        paintListeners.remove(listener);
    }

    /**
     * Keeps the viewport's panel size equal to the full panel bounds, border and scroller
     * included.
     */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        getRenderContext().setPanelSize(new Dimension(width, height));
    }

    /**
     * Border insets widened by the scroller on its side and the bottom component's height, e.g.
     * highlight border 4 and a 20-pixel scroller on the right give a right inset of 24.
     */
    public Insets getContentInsets() {
        Insets insets = getInsets();

        if (scroller != null) {
            if (scrollerPosition == ImageView.ImageScrollerPosition.RIGHT) {
                insets.right += scroller.getWidth();
            }
            else {
                insets.left += scroller.getWidth();
            }
        }

        if (bottomComponent != null) {
            insets.bottom += bottomComponent.getHeight();
        }

        return insets;
    }

    /**
     * The panel minus content insets, e.g. a 514x514 panel with border 1 and a 20-pixel right
     * scroller gives (1, 1, 492, 512).
     */
    private Rectangle getImageBounds() {
        Insets insets = getContentInsets();
        return new Rectangle(
            insets.left,
            insets.top,
            getWidth() - insets.right - insets.left,
            getHeight() - insets.bottom - insets.top
        );
    }

    /**
     * The previous timer is handed back to GuiUtilities and the returned one is kept, so a new
     * flash can take over a running one; the action restores the normal border through
     * updateBorderOf.
     */
    private void flashBorderFor(Border border, int duration) {
        Runnable action = new Runnable() {
            public void run() {
                updateBorderOf(ImageView.this);
            }
        };

        borderTimer = GuiUtilities.setTemporaryBorder(this, borderTimer, border, duration, action);
    }

    /**
     * Frees this state's renderer and drops all paint listeners.
     */
    public void release() {
        getRenderContext().releaseRenderer();
        paintListeners.clear();
    }

    public String toString() {
        // Film box grid index, then tile index, e.g. "ImageView[2,0]".
        String index = dataSource == null ? "unknown" : Integer.toString(dataSource.getGridIndex());
        String position = viewState == null ? "" : Integer.toString(getIndex());
        return "ImageView[" + index + "," + position + "]";
    }

    /**
     * The modality listener is built before any listener is removed. Every key listener on the
     * panel, including ones added by other code, is then replaced by exactly two: the binding
     * listener and the modality listener.
     */
    private void updateKeyListeners() {
        KeyListener dicomListener = createKeyListener(getDataset().getModality());
        KeyListener[] listeners = getKeyListeners();
        for (int i = 0; i < listeners.length; i++) {
            KeyListener currentListener = listeners[i];
            removeKeyListener(currentListener);
        }
        addKeyListener(keyListener);
        addKeyListener(dicomListener);
    }

    /**
     * Without a valid image an empty adapter is returned, so updateKeyListeners always has a
     * non-null listener to add.
     */
    private KeyListener createKeyListener(final Modality modality) {
        if (!getRenderContext().hasValidImage()) {
            return new KeyAdapter() { };
        }
        return new ImageViewKeyHandler(modality, this);
    }

    public KeyBindingRegistry getInputHandler() {
        return this.getCurrentObject().getModel().getKeyBindingRegistry();
    }

    public void setKeyListener(KeyListener listener) {
        this.keyListener = listener;
        updateKeyListeners();
    }

    /**
     * Activation happens only if the film box has a mediator for this view.
     */
    public void initializeDataSource() {
        DataSourceMediator assistant = getDataSource().getControllerFor(this);
        if (assistant != null) {
            assistant.activate();
        }
    }

    public void flash() {
        flashBorderFor(flashBorder, flashDuration);
    }

    /**
     * Only page 0 exists. Printing uses a separate view built from a copy of this state with the
     * same pan. Scale factor -1.0 is set on the copy before it is printed with the print header
     * setting and the user's name.
     */
    public int print(Graphics graphics, PageFormat format, int pageIndex) throws PrinterException {
        if (pageIndex != 0) {
            return NO_SUCH_PAGE;
        }

        // The copy's constructor runs setViewState, which resets pan, zoom and rotation to the
        // model defaults, and it also registers the copy in the instance map.
        final ImageView printView = new ImageView(viewFactory, dataSource,
                new ViewerItem(viewState.getModel(), new ImageViewport(getRenderContext())));
        // Pan is carried over explicitly because setViewState on the copy has just reset it.
        printView.pan(getRenderContext().getPanX(), getRenderContext().getPanY());
        printView.getRenderContext().setImageScale(-1.0);

        ImageUtil.printComponent(graphics, format, printView, new OverlayPainter() {
            @Override
            public void paint(Graphics2D g2d) {
                // This calls Component.print(Graphics) on the copy, not the Printable method
                // above.
                printView.print(g2d);
            }

            @Override
            public Component getComponent() {
                return printView;
            }
        },
        this.getCurrentObject().getContext().getUsername(),
        AppearancePreferenceStore.isIncludeHeader(this.getCurrentObject().initCloseWindowAction().getPreferenceNode())
        );
        return PAGE_EXISTS;
    }

    /**
     * Delegates to the overlay attributes of the current viewport.
     */
    public String getDescriptionAt(Point mousePoint) {
        return this.getRenderContext().getOverlay().getDescriptionAt(mousePoint);
    }

    /**
     * Returns the current view of the viewing area's selected film box, which need not be the view
     * passed in; null when there is no viewing area or no selected film box.
     */
    public static ImageView getDataSourceFor(ImageView view) {
        ViewingArea currentObject = view.getDataSource().getViewingArea();
        if (currentObject == null) {
            return null;
        }

        FilmBox filmBox = currentObject.getSelectedSeriesView();
        if (filmBox == null) {
            return null;
        }

        return filmBox.getCurrentView();
    }

    /**
     * Collects every item from each tertiary provider for this view, then detaches all attached
     * overlays and adds the collected ones, so the set is replaced rather than merged.
     */
    public void refreshOverlays() {
        List overlays = new ArrayList();
        Iterator overlayIterator = viewFactory.getTertiaryItems().iterator();
        while (overlayIterator.hasNext()) {
            ImageItemProvider overlayFactory = (ImageItemProvider) overlayIterator.next();
            Iterator overlayIterator2 = overlayFactory.getItems(this).iterator();
            while (overlayIterator2.hasNext()) {
                AttachableOverlay currentOverlay = (AttachableOverlay) overlayIterator2.next();
                overlays.add(currentOverlay);
            }
        }

        getPaintLayers().detachAll();
        getPaintLayers().addAll(overlays);

        repaint();
    }

    public void hideHeader() {
        headerOverlay.hide();
    }

    public ImageScrollerPosition getScrollerPosition() {
        return scrollerPosition;
    }

    /**
     * Does nothing when the film box disables scrolling or a scroller already exists; LEFT places
     * it WEST, RIGHT places it EAST.
     */
    public void showScroller() {
        if (dataSource.isScrollerDisabled()) {
            return;
        }

        if (scroller == null) {
            scroller = new ImageSliderPanel(this);
            ImageScrollerPosition pos = computeScrollerPosition();
            add(scroller, pos == ImageScrollerPosition.LEFT ? BorderLayout.WEST : BorderLayout.EAST);
            scrollerPosition = pos;
            revalidate();
            repaint();
        }
    }

    /**
     * Called on every render; when the anchor point has moved the scroller to the other side, it
     * is released and a new one is built there.
     */
    private void updateScrollerPosition() {
        if (scroller == null) {
            return;
        }

        if (scrollerPosition == computeScrollerPosition()) {
            return;
        }

        hideScroller();
        showScroller();
    }

    /**
     * A centered anchor gives RIGHT; an anchor that resolves to Right gives LEFT, the side
     * opposite the image; any other anchor gives RIGHT.
     */
    private ImageScrollerPosition computeScrollerPosition() {
        if (getDisplayParameters().getAnchorPoint() == AnchorPoint.Center) {
            return ImageScrollerPosition.RIGHT;
        }

        if (AnchorPointResolver.resolve(getDisplayParameters()) == AnchorPoint.Right) {
            return ImageScrollerPosition.LEFT;
        }

        return ImageScrollerPosition.RIGHT;
    }

    /**
     * Releases the scroller and clears both scroller fields, so hasScroller and getContentInsets
     * stop counting it.
     */
    public void hideScroller() {
        if (scroller != null) {
            remove(scroller);
            scroller.release();
            scroller = null;
            scrollerPosition = null;
            revalidate();
            repaint();
        }
    }

    public boolean hasScroller() {
        return scroller != null;
    }

    private void setPaintLayers(GraphicLayer layers) {
        viewState.setPresenter(layers);
    }

    private GraphicLayer getPaintLayers() {
        return viewState.getPresenter();
    }

    public void dumpState(PrintStream out, int indent) {
        String i = StringPad.getIndentSpaces(indent);

        // The hex identity hash is the same value that findInstance takes as its key.
        out.println(i + this + " identity hash: " + Integer.toHexString(System.identityHashCode(this)));
        if (getRenderContext().hasValidImage()) {
            ImageSeries dataContext = getRenderContext().getImageModel();
            out.println(i + "Underlying Dataset: " + dataContext);

            TransferQueue reader = dataContext.getImageSource();
            out.println(i + "Active Images List: " + getDataset().getImageSource().getTaskQueue().getPendingImageIds());
            out.println(i + "Underlying SeriesReader: " + reader);
        }
        out.println(i + "Datasource mediator: " + getDataSource().getControllerFor(this));
        getRenderContext().dumpState(out, indent + 1);
    }

    /**
     * Same marking as refreshImage, but without asking for a refresh.
     */
    public void resetCache() {
        getRenderContext().markSourceImageModified();
    }

    /**
     * Requires the content component, when there is one, to implement Dumpable.
     */
    public void dumpChild(PrintStream out, int indent) {
        Component contentComponent = contentProvider.getComponent();
        if (contentComponent != null) {
            ((Dumpable) contentComponent).dump(out, indent);
        }
    }

    /**
     * Removes the instance-map entry once the view is being collected.
     */
    public void finalize() throws Throwable {
        super.finalize();
        unregister(this);
    }

    public OverlayItem addOverlayItem(OverlayItem source, Availability viewer) {
        return headerOverlay.addItem(source, viewer);
    }

    public void addOverlayLayer(OverlayItem overlayLayer) {
        headerOverlay.addLayer(overlayLayer);
    }

    public void addOverlayComponent(JComponent overlayComponent) {
        headerOverlay.addComponent(overlayComponent);
    }

    /**
     * Passing the current component does nothing; null removes the existing one. The height of
     * this component feeds getContentInsets and, for cine series, getDrawableSize.
     */
    public void setBottomComponent(JComponent component) {
        if (bottomComponent == component) {
            return;
        }

        if (bottomComponent != null) {
            remove(bottomComponent);
        }

        bottomComponent = component;

        if (bottomComponent != null) {
            add(bottomComponent, BorderLayout.SOUTH);
        }

        revalidate();
        repaint();
    }

    /**
     * Each markup selection from the interactor is fired on the context as a
     * MarkupToolSelectionEvent carrying the double-click flag.
     */
    private SelectionListener createMouseEventHandler() {
        return new SelectionListener() {
            @Override
            public void onSelectionChanged(Measurement renderResult, boolean doubleClick) {
                MarkupToolSelectionEvent updateEvent = new MarkupToolSelectionEvent(ImageView.this, renderResult, doubleClick);
                ImageView.this.getCurrentObject().fireEvent(updateEvent);
            }
        };
    }

    /**
     * The border is skipped when the clip lies entirely inside the area within the border, e.g. a
     * dirty-region repaint inside the image; it is painted when the clip reaches an edge.
     */
    public void paintBorder(Graphics g) {
        if (getBorder() == null) return;

        Insets insets = getBorder().getBorderInsets(this);
        Rectangle rectExcludingBorder = new Rectangle(
                insets.left, insets.top,
                getWidth() - insets.right - insets.left,
                getHeight() - insets.bottom - insets.top);

        if (!rectExcludingBorder.contains(g.getClipBounds())) {
            super.paintBorder(g);
        }
    }

    /**
     * False without a series, a series header, or a valid image; otherwise the header decides for
     * the primary image.
     */
    public boolean isCine() {
        if (dataSource.getSeries() == null) {
            return false;
        }
        if (dataSource.getSeries().getSeriesHeader() == null) {
            return false;
        }
        if (!getRenderContext().hasValidImage()) {
            return false;
        }
        return SeriesHeaderUtils.isCine(dataSource.getSeries().getSeriesHeader(), getRenderContext().getPrimaryImageId());
    }

    public List getLayersOfType(Class clazz) {
        return viewState.listByType(clazz);
    }

    /**
     * True when the current inversion differs from the header default of the resolved underlying
     * image, e.g. default inverted and currently inverted gives false.
     */
    public boolean isInvertedColormap() {
        if (!getRenderContext().hasValidImage()) {
            return false;
        }

        boolean currentInverted =
            getRenderContext().getDisplayParameters().getColourmapParameters().isInverted();

        ImageSeries dataset = getDataset().resolveSeries(this.getCurrentImageId());
        ImageId underlyingId = getDataset().resolveImageId(getCurrentImageId());
        boolean defaultInverted =
            RenderingDicomUtils.getDefaultCmapInvert(dataset.getSeriesHeader().getValueAccessor(underlyingId));

        return defaultInverted != currentInverted;
    }

    /**
     * While active, the colour comes from ColorRules for the series order id, with null passed
     * when there is no series dataset; while inactive, the colour is black.
     */
    public ColorIndicator createFrameColorProvider() {
        return new ColorIndicator() {
            @Override
            public Color getColor() {
                if (isActive()) {
                    SessionSeries series = getDataSource().getSeriesDataset();
                    SimpleOrderId soi = series == null ? null : series.getOrderId();
                    return ColorRules.forContext((Viewer) getCurrentObject()).getColor(soi);
                }

                return Color.BLACK;
            }

            @Override
            public boolean isActive() {
                return
                    getCurrentObject() instanceof Viewer && getDataSource() != null && getDataSource().getSeries() != null;
            }
        };
    }

    /**
     * The three mouse add methods always throw. Mouse input reaches the view only through the
     * GraphicToolManager's event handler.
     */
    public final void addMouseListener(MouseListener l) {
        throw new IllegalStateException(
            "Cannot add a MouseListener to an ImageView. Listeners must be added to the ViewingArea instead."
        );
    }

    public final void addMouseMotionListener(MouseMotionListener l) {
        throw new IllegalStateException(
            "Cannot add a MouseMotionListener to an ImageView. Listeners must be added to the ViewingArea instead."
        );
    }

    public final void addMouseWheelListener(MouseWheelListener l) {
        throw new IllegalStateException(
            "Cannot add a MouseWheelListener to an ImageView. Listeners must be added to the ViewingArea instead."
        );
    }

    /**
     * The deltas change the writable display parameters and refresh the view; passing false for
     * fireEvent applies the change without firing a WindowLevelEvent.
     */
    public void modifyWindowLevel(double cDeltaX, double cDeltaY, boolean fireEvent) {
        this.getRenderContext().getWritableDisplayParameters().modifyWindowLevel(cDeltaX, cDeltaY);
        refresh();
        if (fireEvent) {
            this.getCurrentObject().fireEvent(new WindowLevelEvent(this, cDeltaX, cDeltaY));
        }
    }

    /**
     * Static so the flash-restore Runnable can call the private updateBorder.
     */
    public static void updateBorderOf(ImageView view) {
        view.updateBorder();
    }

    public enum ImageScrollerPosition { LEFT, RIGHT }
}
