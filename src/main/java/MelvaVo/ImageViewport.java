/*
 * Holds one view of a dataset: which stack image it shows, how that image is zoomed, panned,
 * flipped and rotated, and how the image, scale rulers and overlays are painted. A renderer built
 * by the dataset's factory produces the pixels and returns render parameters that are stored after
 * each render. An ImageSource chooses whether positions, ids, converters and display parameters
 * come from those stored parameters or are computed afresh from the stack offset. paint renders
 * first, then draws overlays only while the pipeline flag says the last asynchronous render still
 * matches the series orientation.
 */
package MelvaVo;

import StringUtilities.StringPad;

import Viewer.Gui.ViewingArea.NullViewedStatusManager;

import com.google.common.collect.ImmutableList;
import com.syrobex.dcmtojpeg.lib.ScaleRulerAxis;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.imaging.transform.AbsoluteLocation;
import com.syrobex.lib.imaging.transform.BoundedPlane;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.VectorOrientation;
import com.syrobex.lib.rendering.AnchorPoint;
import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.ImageRenderListener;
import com.syrobex.lib.rendering.ImageRenderParameters;
import com.syrobex.lib.rendering.ImageRenderParameters.RenderingMode;
import com.syrobex.lib.rendering.ImageRenderer;
import com.syrobex.lib.rendering.Interpolation;
import com.syrobex.lib.rendering.NullImageParameters;
import com.syrobex.lib.rendering.SliceToScreenConverter;
import com.syrobex.lib.rendering.renderableobject.RenderableObject;
import com.syrobex.lib.rendering.util.RenderingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageViewport {

  /** Tolerance used when checking that two normal vectors are parallel. */
  private static final double COS_ZERO = Math.cos(0);

  /**
   *  Overlay size factor for the horizontal scale ruler margin.
   */
  private static final double SCALE_MARGIN = 0.05;


  /**
   *  Ratio passed to the scale ruler renderers.
   */
  private static final double SCALE_RATIO = 0.6;

  /**
   *  Overlay offset factor for the vertical scale ruler margin.
   */
  private static final double NEGATIVE_OFFSET = -0.2;

  /**
   * Pixel limit passed to the undersampling computation.
   */
  private static final double UNDERSAMPLING_LIMIT = 256L * 256L;

  /**
   * The dataset this view shows; its sequence range, sorted stack, renderer factory and display
   * parameters feed the lookups below.
   */
  private final RenderContext displayedDataset;
  /**
   * Fixed at construction and always 0 for FilterKind images; the image sources add it back to the
   * sequence range on each lookup, so the shown position is recomputed from the range's current
   * value.
   */
  private final int stackOffset;
  /**
   * Holds ItemListProvider elements, cast on use; the RenderableObjects they list are drawn over
   * the image on each paint.
   */
  private final List overlayFactories;
  /**
   * Holds ItemLookup elements, cast on use; their entries become the overlay's OverlayDescriptor
   * items on each paint.
   */
  private final List graphicProviders;

  /**
   * Created once from the dataset's factory; it reads data through a ViewerRendererDataProvider
   * over this viewport and reports passes to the listener from createRenderListener.
   */
  private final ImageRenderer renderer;

  private final GraphicToolManager overlayRenderer;

  /**
   * Result of the latest render or createRenderParameters call and null before either; while null
   * the live image source falls back to values computed from the stack offset.
   */
  private ImageRenderParameters renderParameters;
  /**
   * Asked after each render whether the status changed; copies made by the copy constructor get
   * NullViewedStatusManager.INSTANCE instead of the original's manager.
   */
  private final StatusUpdatable viewedStatusManager;
  /**
   * Refreshed with the series' image scale at the start of each render pass; referenceScale gets
   * the image intercept the same way.
   */
  private double referenceZoom = 0;
  private double referenceScale = 0;
  /**
   * Refreshed from the series at each pass start; a render marks the image viewed only while this
   * is true.
   */
  private boolean viewedStatusEnabled = false;
  private boolean undersamplingEnabled = false;
  /**
   * Must be set before paint gets past the pipeline check, because paint and drawScaleRulers
   * dereference it with no null test.
   */
  private Attributes overlay = null;
  /**
   * Passed to the overlay's background painting each time paint runs.
   */
  private boolean overlaysEnabled = true;
  /**
   * Replaced with the clip rectangle of each paint call; the scale rulers are bounded by it.
   */
  private Rectangle clipBounds = new Rectangle();
  private int pageNumber = 0;

  /**
   * Created lazily on the first ruler paint and reused; colour, margin and bounds are reset on
   * every paint.
   */
  private ScaleRulerRenderer horizontalScaleRuler;
  private ScaleRulerRenderer verticalScaleRuler;
  /**
   * Optional; while null, render-pass requests from the renderer are dropped.
   */
  private RepaintListener renderCallback;

  /**
   * Starts true and is only changed by updatePipelineState after an asynchronous render. While
   * false, the live source ignores stored render parameters and paint skips everything after
   * rendering.
   */
  private boolean pipelineReady = true;
  /**
   * The live source when the factory supports rendering, the static source otherwise; see
   * createImageSource.
   */
  private final ImageSource imageSource;
  /**
   * Defaults to 1000 by 1000 until the first render supplies the real panel size.
   */
  private Dimension panelSize = new Dimension(1000, 1000);

  public ImageViewport(RenderContext datasetId, StackPositionIndex stackPos) {
    this(datasetId, stackPos, ImmutableList.<ItemListProvider>of(), ImmutableList.<ItemLookup>of(),
        NullViewedStatusManager.INSTANCE);
  }

  public ImageViewport(RenderContext datasetId, // NOPMD
                       StackPositionIndex stackPos,
                       List overlayFactories,
                       List graphicProviders,
                       StatusUpdatable viewedStatus) {
    this.displayedDataset = datasetId;
    this.viewedStatusManager = viewedStatus;
    // FilterKind images are held at offset 0 instead of measuring the given position against the
    // sequence range.
    if (datasetId.getImage() instanceof FilterKind) {
      stackOffset = 0;
    }
    else {
      stackOffset = stackPos.distanceTo(datasetId.getSequence().getRange());
    }
    // The lists are copied, so later changes to the caller's lists do not reach this viewport.
    this.overlayFactories = new ArrayList(overlayFactories);
    this.graphicProviders = new ArrayList(graphicProviders);
    // The renderer is built while imageSource is still unassigned; it is set on the next
    // statement.
    renderer = datasetId.getRendererFactory().createRenderer(
        new ViewerRendererDataProvider(this), createRenderListener());
    // A factory that cannot render gets the static source, whose primary and rendered values
    // coincide and which never reads stored render parameters.
    imageSource = createImageSource(!datasetId.getRendererFactory().supportsRendering());
    overlayRenderer = new GraphicToolManager(datasetId.getOverlays(), this);
  }

  //Copy constructor.
  public ImageViewport(ImageViewport imageView) {
    // The copy starts from a copy of the dataset at the position the original currently shows,
    // that is its rendered position. It gets its own copies of the provider lists and reports
    // viewed status to NullViewedStatusManager.INSTANCE.
    this(imageView.getDisplayedDataset().copy(),
        imageView.getPrimaryImageRef(),
        imageView.overlayFactories,
        imageView.graphicProviders,
        NullViewedStatusManager.INSTANCE);
    // Overlay, page number, overlay switch and aspect ratio are copied after this() because the
    // delegated constructor leaves them at their defaults.
    copyOverlayFrom(imageView);
    pageNumber = imageView.pageNumber;
    overlaysEnabled = imageView.overlaysEnabled;
    setScreenAspectRatio(imageView.getScreenAspectRatio());
  }

  private void copyOverlayFrom(ImageViewport otherImageView) {
    Attributes attributes = otherImageView.getOverlay();
    if (attributes != null) {
      // A null overlay in the original leaves this copy's overlay null.
      overlay = Attributes.copyFor(attributes, this);
    }
  }

  public void setOverlay(Attributes overlay) {
    this.overlay = overlay;
  }

  public Attributes getOverlay() {
    return overlay;
  }

  public void setOverlaysEnabled(boolean enabled) {
    this.overlaysEnabled = enabled;
  }

  public boolean isOverlaysEnabled() {
    return overlaysEnabled;
  }

  public RenderContext getDisplayedDataset() {
    return displayedDataset;
  }

  public DisplayParameters getDisplayParameters() {
    // In the live source this is the last render's parameters while the pipeline is ready; in the
    // static source it is the dataset's parameters for the shown image.
    return imageSource.getPrimaryDisplayParameters();
  }

  public ImageSeries getSeriesModel() {
    return displayedDataset.getImage();
  }

  public ImageSeries getImageModel() {
    if (hasValidImage()) {
      // With a valid image, the series is resolved for the shown image id; otherwise
      // ViewerSettingsSingleton.getInstance() is returned.
      return getSeriesModel().resolveSeries(getPrimaryImageId());
    }
    else {
      return ViewerSettingsSingleton.getInstance();
    }
  }

  public GraphicToolManager getOverlayRenderer() {
    return overlayRenderer;
  }

  public void setPanelSize(Dimension panelSize) {
    // The size is copied on the way in and out, so callers cannot change the stored size through a
    // shared Dimension.
    this.panelSize = new Dimension(panelSize);
  }

  public Dimension getPanelSize() {
    return new Dimension(panelSize);
  }

  public double getScreenAspectRatio() {
    return getDisplayParameters().getScreenAspectRatio();
  }

  public void setScreenAspectRatio(double aspectRatio) {
    // The write goes through the writable parameters, which the live source only returns for the
    // dataset while the secondary position is valid; otherwise it lands on
    // DisplayParameters.NULL_INSTANCE.
    getWritableDisplayParameters().setScreenAspectRatio(aspectRatio);
  }

  public ImageViewTransform createScreenTransform() {
    // A fresh transform is built on each call from the shown image's parameters, the rendered
    // slice converter, its vertical flip and its zoom.
    return new ImageViewTransform(
        getImageParameters(), getSliceToScreenConverter(), isImageFlippedY(), getImageZoom());
  }

  public ImageParameters getImageParameters() {
    if (!hasValidImage()) {
      // Without a valid image the shared null parameters come back, so callers get an object
      // rather than null.
      return NullImageParameters.getInstance();
    }
    return getSeriesModel().getImageParameters(getPrimaryImageId());
  }

  public CalibrationStore getPixelGeometry() {
    if (!hasValidImage()) {
      return NoCalibration.getInstance();
    }
    return getImageModel().getWrappedSelection();
  }

  public boolean isImageFlippedX() {
    // This and the flip, scale and zoom getters below fall back to false or 1.0 when there is no
    // valid image.
    if (!hasValidImage()) {
      return false;
    }
    return getImageModel().isMagnificationOverridden(getRenderedImageId());
  }

  public boolean isImageFlippedY() {
    if (!hasValidImage()) {
      return false;
    }
    return getImageModel().isMagnificationCalibrated(getRenderedImageId());
  }

  private boolean isSecondaryFlippedY() {
    if (!hasSecondaryImage()) {
      return false;
    }
    return getImageModel().isMagnificationCalibrated(getSecondaryImageId());
  }

  public double getImageScale() {
    if (!hasValidImage()) {
      return 1.0;
    }
    return getImageModel().getMagnificationOverride(getRenderedImageId());
  }

  public double getImageZoom() {
    if (!hasValidImage()) {
      return 1.0;
    }
    return getImageModel().getMagnificationFactor(getRenderedImageId());
  }

  public double getSecondaryZoom() {
    if (!hasSecondaryImage()) {
      return 1.0;
    }
    return getImageModel().getMagnificationFactor(getSecondaryImageId());
  }

  public final void setImageScale(double scale) {
    if (hasValidImage()) {
      // Without a valid image the scale is dropped with no effect.
      getPixelGeometry().setCalibration(getRenderedImageId(), scale);
    }
  }

  public CachedImage getCurrentDisplayData() {
    if (!hasValidImage()) {
      // CachedImage.EMPTY rather than null when nothing valid is shown.
      return CachedImage.EMPTY;
    }
    return getDisplayData(getPrimaryImageId());
  }

  public CachedImage getSecondaryDisplayData() {
    if (!hasSecondaryImage()) {
      return CachedImage.EMPTY;
    }
    // Passes the unresolved stack image id; getDisplayData resolves it.
    return getDisplayData(getSourceImageId());
  }

  private CachedImage getDisplayData(ImageId id) {
    ImageSeries series = getSeriesModel();
    // The id is resolved twice: once to pick the series that owns the image, and once to the id
    // under which that series stores the data.
    return series.resolveSeries(id).getImageData(series.resolveImageId(id));
  }

  public AbsoluteLocation getImageCenterLocation() {
    ImageParameters imageParams = getImageParameters();
    // The pixel centre of the image: a 512 by 400 image gives (256, 200), which the screen
    // transform maps to world coordinates in the image's frame of reference.
    Point2D.Double centerPoint =
      new Point2D.Double(imageParams.getWidth() / 2., imageParams.getHeight() / 2.);
    return new AbsoluteLocation(
      imageParams.getFrameOfReference(),
      createScreenTransform().sliceToWorld(centerPoint));
  }

  public AbsoluteLocation getSecondaryCenterLocation() {
    // Same as getImageCenterLocation, but using the secondary image's parameters and its own
    // transform.
    ImageParameters imageParams = getSecondaryImageParameters();
    Point2D.Double centerPoint =
      new Point2D.Double(imageParams.getWidth() / 2., imageParams.getHeight() / 2.);
    return new AbsoluteLocation(
      imageParams.getFrameOfReference(),
      createSecondaryTransform().sliceToWorld(centerPoint));
  }

  public StackPositionIndex getPrimaryImageRef() {
    // The viewport's primary position is the source's rendered one, while the viewport's secondary
    // position is the source's primary one.
    return imageSource.getRenderedImageRef();
  }

  public ImageId getPrimaryImageId() {
    return imageSource.getRenderedImageId();
  }

  public ImageId getRenderedImageId() {
    // Maps the shown id through the series, as the display-data lookups do.
    return getSeriesModel().resolveImageId(getPrimaryImageId());
  }

  public int getStackOffset() {
    return stackOffset;
  }

  public void setUndersamplingEnabled(boolean enabled) {
    undersamplingEnabled = enabled;
  }

  public int computeUndersamplingFactor() {
    // When undersampling is disabled the factor is 1.
    if (!undersamplingEnabled) {
      return 1;
    }
    ImageParameters imageParams = getImageParameters();
    // The library derives the factor from the image's width and height against a 65,536-pixel
    // limit.
    return RenderingUtils.computeUndersamplingFactor(
        imageParams.getWidth(),
        imageParams.getHeight(),
        UNDERSAMPLING_LIMIT);
  }

  public BoundedPlane getImagePlane() {
    return getImageParameters().getImagePlane();
  }

  public boolean isRenderingPipelineModified() {
    return renderer.isRenderingPipelineModified();
  }

  public void markSourceImageModified() {
    renderer.setSourceImageModified();
  }

  public double getAbsoluteZoom() {
    return RenderingUtils.getAbsoluteZoomFactor(getSliceToScreenConverter());
  }

  public double getEffectiveAbsoluteZoom() {
    // Uses the converter of the last render when one exists and the pipeline is ready; otherwise
    // it uses the current converter.
    if (isPipelineReady() && renderParameters != null) {
      return RenderingUtils.getAbsoluteZoomFactor(renderParameters.getSliceToScreenConverter());
    }
    return getAbsoluteZoom();
  }

  public void setAbsoluteZoom(double absoluteZoom) {
    // Scales relative zoom by target over current absolute zoom: absolute 2.0 at relative 1.0 with
    // a target of 4.0 sets relative 2.0. A current absolute zoom of 0 makes the factor infinite or
    // NaN.
    setRelativeZoom(absoluteZoom * getRelativeZoom() / getAbsoluteZoom());
  }

  public double getPixelAspectZoom() {
    ImageParameters imageParams = getImageParameters();
    // Absolute zoom divided by the geometric mean pixel size: absolute 2.0 with 0.5 by 0.5 pixels
    // gives 2.0 / 0.5 = 4.0.
    return getAbsoluteZoom() / Math.sqrt(
        imageParams.getPixelWidth() * imageParams.getPixelHeight());
  }

  public void setPixelAspectZoom(double zoom) {
    // Same rescaling as setAbsoluteZoom, measured in pixel-aspect zoom instead.
    setRelativeZoom(zoom * getRelativeZoom() / getPixelAspectZoom());
  }

  public double getRelativeZoom() {
    return getDisplayParameters().getRelativeZoomFactor();
  }

  public void setRelativeZoom(double relativeZoom) {
    // This and the other setters write through getWritableDisplayParameters, not through
    // getDisplayParameters.
    getWritableDisplayParameters().setRelativeZoomFactor(relativeZoom);
  }

  public void setPan(double panX, double panY) {
    getWritableDisplayParameters().setPan(panX, panY);
  }

  public double getPanX() {
    return getDisplayParameters().getPanX();
  }

  public double getPanY() {
    return getDisplayParameters().getPanY();
  }

  public void toggleFlipX() {
    // Toggles read the flag through getDisplayParameters but write through the writable
    // parameters; in the live source these are different objects while a ready render result is
    // held.
    setFlipX(!isFlipX());
  }

  public void toggleFlipY() {
    setFlipY(!isFlipY());
  }

  public boolean isFlipX() {
    return getDisplayParameters().getFlipX();
  }

  public boolean isFlipY() {
    return getDisplayParameters().getFlipY();
  }

  public void setFlipX(boolean xFlipped) {
    getWritableDisplayParameters().setFlipX(xFlipped);
  }

  public void setFlipY(boolean yFlipped) {
    getWritableDisplayParameters().setFlipY(yFlipped);
  }

  public void setRotationAngle(double rotationAngleDegrees) {
    getWritableDisplayParameters().setRotationAngle(rotationAngleDegrees);
  }

  public void rotateBy(double deltaDegrees) {
     // Adds the delta to the current angle; this method does no wrapping of its own.
     setRotationAngle(getRotationAngle() + deltaDegrees);
  }

  public double getRotationAngle() {
    return getDisplayParameters().getRotationAngle();
  }

  public double getReferenceZoom() {
    return referenceZoom;
  }

  public void setReferenceZoom(double referenceZoom) {
    this.referenceZoom = referenceZoom;
  }

  public double getReferenceScale() {
    return referenceScale;
  }

  public void setReferenceScale(double referenceScale) {
    this.referenceScale = referenceScale;
  }

  public boolean isViewedStatusEnabled() {
    return viewedStatusEnabled;
  }

  public void setViewedStatusEnabled(boolean statusViewed) {
    viewedStatusEnabled = statusViewed;
  }

  public void setInterpolationFast() {
    renderer.setInterpolation(Interpolation.FAST);
  }

  public void setInterpolationMediumFast() {
    renderer.setInterpolation(Interpolation.MEDIUM_FAST);
  }

  public void setInterpolationNormal() {
    renderer.setInterpolation(Interpolation.NORMAL);
  }

  public SliceToScreenConverter getSliceToScreenConverter() {
    // In the live source this is the last render's converter while ready, else a converter from
    // freshly created render parameters.
    return imageSource.getRenderedSliceConverter();
  }

  public boolean hasValidImage() {
    return checkValidImage(false);
  }

  private boolean checkValidImage(boolean useSecondary) {
    // Valid only when the dataset is clickable and the chosen stack position exists in the sorted
    // stack.
    return displayedDataset.isClickable() && isValidSource(useSecondary);
  }

  private boolean isValidSource(boolean useSecondary) {
    // useSecondary picks the source's computed primary position; otherwise the source's rendered
    // position is checked.
    StackPositionIndex index = useSecondary
        ? imageSource.getPrimaryImageRef()
        : imageSource.getRenderedImageRef();
    return displayedDataset.getSortedStack().isValidPosition(index);
  }

  public boolean isLoadingInProgress() {
    // Reported as loading whenever the series is volume based.
    return getSeriesModel().isVolumeBased();
  }

  public boolean needsRedraw() {
    return hasSecondaryImage() || isLoadingInProgress() || isSpecialSeries();
  }

  private boolean isSpecialSeries() {
    return getSeriesModel() instanceof MessageDatasetWrapper;
  }

  public void paint(
      Graphics2D graphics,
      Dimension panelSize,
      Rectangle clipRect,
      boolean drawAllOverlays,
      boolean shouldDrawRuler) {
    // Stored before rendering so drawScaleRulers bounds the rulers to this call's clip.
    this.clipBounds = clipRect;
    // A dataset that cannot display only gets a black fill of the clip rectangle.
    if (displayedDataset.canDisplay()) {
      try {
        renderImage(graphics, panelSize);
      }
      catch (OutOfMemoryError e) {
        // Running out of memory during rendering is logged, and painting carries on to the
        // overlays.
        Log.exception("Out of memory trying to render " + this, e);
      }
    }
    else {
      fillBackground(graphics, clipRect);
    }
    // Overlays are skipped while the last asynchronous render's image normal is not parallel to
    // the series' normal.
    if (!isPipelineReady()) {
      return;
    }
    Attributes overlay = getOverlay();
    // The background is painted whether or not a valid image is shown.
    overlay.paintBackground(graphics, overlaysEnabled);
    // Antialiasing is switched off before any ruler or overlay drawing.
    RenderingUtils.setAntialiasing(graphics, false);
    RenderingUtils.setTextAntialiasing(graphics, false);
    if (hasValidImage()) {
      // Providers apply their options before rulers and overlays are drawn.
      buildRenderContext();
      // Vector overlays draw on a separate graphics object that the finally block disposes even if
      // drawing throws; rulers and the overlay itself use the original graphics.
      Graphics2D vectorGraphics = RenderingUtils.createVectorRenderingGraphics(graphics);
      if (shouldDrawRuler) {
        drawScaleRulers(graphics);
      }
      try {
        drawOverlays(vectorGraphics);
        overlayRenderer.draw(vectorGraphics);
      }
      finally {
        vectorGraphics.dispose();
      }
      // Items are rebuilt from the graphic providers on every paint before the overlay draws them.
      overlay.setItems(collectGraphics());
      overlay.paint(graphics, drawAllOverlays);
    }
    else if (isLoadingInProgress() || isSpecialSeries()) {
      // While loading, or for message datasets, the overlay is painted with all items on.
      overlay.paint(graphics, true);
    }
  }

  // Lets every provider register into one shared map.
  private void buildRenderContext() { // NOPMD
    // A local map; this method keeps no reference to it once the providers have applied their
    // options.
    HashMap overlaysMap = new HashMap();
    // Graphic providers apply first and overlay factories second, so a factory sees whatever the
    // providers put in the map.
    for (Iterator it = graphicProviders.iterator(); it.hasNext(); ) {
      ((ItemLookup) it.next()).applyOptions(overlaysMap);
    }
    for (Iterator it = overlayFactories.iterator(); it.hasNext(); ) {
      ((ItemListProvider) it.next()).applyOptions(overlaysMap);
    }
  }

  private List collectGraphics() {
    List list = new ArrayList();
    Iterator it = graphicProviders.iterator();
    while (it.hasNext()) {
      // Each entry must be an OverlayDescriptor, or the cast throws ClassCastException.
      for (Iterator it2 = ((ItemLookup) it.next()).findEntries(this).iterator(); it2.hasNext(); ) {
        OverlayDescriptor descriptor = (OverlayDescriptor) it2.next();
        list.add(descriptor);
      }
    }
    return list;
  }

  private void drawOverlays(Graphics2D vectorGraphics) {
    for (Iterator it3 = overlayFactories.iterator(); it3.hasNext(); ) {
      for (Iterator it2 = ((ItemListProvider) it3.next()).listItems(this).iterator(); it2.hasNext(); ) {
        RenderableObject renderableObject = (RenderableObject) it2.next();
        // A new screen transform is built for every object drawn.
        renderableObject.draw(vectorGraphics, createScreenTransform().getConverter());
      }
    }
  }

  private void drawScaleRulers(Graphics2D graphics) {
    Color overlayColor = getOverlay().getColor();
    // Rulers are created once with the overlay colour of the first paint; later paints only update
    // their colour, margin and bounds.
    if (horizontalScaleRuler == null) {
      horizontalScaleRuler = new ScaleRulerRenderer(ScaleRulerAxis.HORIZONTAL, overlayColor, SCALE_RATIO);
    }
    if (verticalScaleRuler == null) {
      verticalScaleRuler = new ScaleRulerRenderer(ScaleRulerAxis.VERTICAL, overlayColor, SCALE_RATIO);
    }
    DisplayParameters displayParams = getDisplayParameters();
    AnchorPoint anchorPoint = AnchorPointResolver.resolve(displayParams);
    ImageViewTransform viewTransform = createScreenTransform();

    // The scaled size is rounded and held to at least 3 pixels: 2.4 rounds to 2 and is raised to
    // 3, while 7.6 becomes 8.
    int horizontalMargin =
        (int) Math.max(3, Math.round(getOverlay().getScaledSize(SCALE_MARGIN)));
    horizontalScaleRuler.setMargin(horizontalMargin);
    horizontalScaleRuler.setColor(overlayColor);
    horizontalScaleRuler.setBounds(clipBounds);
    // The horizontal ruler goes at the bottom unless the view is anchored at the bottom.
    horizontalScaleRuler.setHorizontalRulerAtBottom(anchorPoint != AnchorPoint.Bottom);
    horizontalScaleRuler.paintOverlay(graphics, viewTransform);

    // The vertical margin uses the NEGATIVE_OFFSET factor with the same 3-pixel floor.
    int verticalMargin =
        (int) Math.max(3, Math.round(getOverlay().getScaledSize(NEGATIVE_OFFSET)));
    verticalScaleRuler.setMargin(verticalMargin);
    verticalScaleRuler.setColor(overlayColor);
    verticalScaleRuler.setBounds(clipBounds);
    // The vertical ruler goes at the left unless the view is anchored at the left.
    verticalScaleRuler.setVerticalRulerAtLeft(anchorPoint != AnchorPoint.Left);
    verticalScaleRuler.paintOverlay(graphics, viewTransform);
  }

  public void createRenderParameters() {
    // Sets renderParameters from the renderer; unlike renderImage, it updates neither the pipeline
    // state nor the viewed status.
    renderParameters = renderer.createImageRenderParameters();
  }

  public void renderImage(Graphics2D graphics, Dimension panelSize) {
    setPanelSize(panelSize);
    // The result becomes the stored render parameters that the live source reads.
    renderParameters = renderer.render(graphics);
    // Pipeline state is updated before viewed status, because hasValidImage, used there, depends
    // on it through the rendered position.
    updatePipelineState();
    updateViewedStatus();
  }

  private void updateViewedStatus() {
    // The manager is asked on every render, and the image is marked only when it reports a change.
    boolean statusChanged = viewedStatusManager.updateStatus();
    if (statusChanged && hasValidImage() && isViewedStatusEnabled()) {
      OptionFlags flags = getSeriesModel().getImageData(getPrimaryImageId()).getFlags();
      // The flag is set only once; an image already marked viewed triggers no series update or
      // notification.
      if (!flags.isFlag(ImageCategory.VIEWED_STATUS)) {
        flags.setFlag(ImageCategory.VIEWED_STATUS, true);
        getSeriesModel().updateViewedStatus();
        getSeriesModel().getChangeNotifier().notifyImageUpdated(getPrimaryImageId());
      }
    }
  }

  public void closeRenderer() {
    renderer.close();
  }

  @Override
  public String toString() {
    return getClass().getName() + "@" + hashCode() + ": seriesUid [" +
        getSeriesModel().getSeriesHeader().getSeriesInstanceUid() +
        "]  volumeIndex [" + getSeriesModel().getSeriesIndex() + "]  imageId [" +
        getPrimaryImageId() + "]";
  }

  public String describeImage() {
    StringBuilder result = new StringBuilder();
    ImageId imageId = getPrimaryImageId();
    SeriesHeader header = getSeriesModel().getSeriesHeader();
    int frameNumber = SeriesHeaderUtils.getFrameNumber(header, imageId);
    result.append("seriesUid:" + header.getSeriesInstanceUid())
        .append(" image SOP instance:")
        .append(header.getImageSopInstanceUid(imageId))
        .append(" frameNumber:")
        .append(frameNumber);
    return result.toString();
  }

  public int getPageNumber() {
    return pageNumber;
  }

  public void setPageNumber(int pageNumber) {
    this.pageNumber = pageNumber;
  }

  public Rectangle getClipBounds() {
    return clipBounds;
  }

  public void setClipBounds(Rectangle clipBounds) {
    this.clipBounds = clipBounds;
  }

  public void releaseRenderer() {
    renderer.release();
  }

  private ImageRenderListener createRenderListener() {
    return new ImageRenderListener() {
      // The preview buffer and its attachment are captured when a pass begins and put back when it
      // ends.
      private PixelImageBuffer buffer;
      private Object attachment;

      @Override
      public void beginRenderPass() {
        // The shown image's data is loaded at the start of each pass, even when there is no valid
        // image.
        CachedImage cachedImage = getCurrentDisplayData();
        cachedImage.load();
        if (hasValidImage()) {
          ImageSeries series = getSeriesModel();
          ImageId imageId = getPrimaryImageId();
          // Reference zoom, reference scale and the viewed-status switch are refreshed from the
          // series at every pass.
          setReferenceZoom(series.getImageScale(imageId));
          setReferenceScale(series.getImageIntercept(imageId));
          setViewedStatusEnabled(series.isImageViewed(imageId));
        }
        PixelImageBuffer source = cachedImage.getPreview();
        // With no preview buffer, buffer stays null and endRenderPass does nothing.
        if (source == null) {
          return;
        }
        // The attachment is saved so endRenderPass can restore it, undoing any change made to it
        // during the pass.
        attachment = source.getAttachment();
        buffer = source;
      }

      @Override
      public void endRenderPass() {
        if (buffer == null) {
          return;
        }
        buffer.setAttachment(attachment);
        // Cleared so that an endRenderPass with no matching begin does nothing.
        buffer = null;
      }

      @Override
      public void needRenderPass() { // NOPMD
        if (getRenderCallbackOf(ImageViewport.this) == null) {
          return;
        }
        // Forwarded only when a repaint listener has been set.
        getRenderCallbackOf(ImageViewport.this).onRepaint();
      }
    };
  }

  public Coordinate4D toWorldCoordinate(Point2D screenPoint) {
    return renderer.getWorldCoordinate(screenPoint);
  }

  public void setRenderCallback(RepaintListener renderCallback) {
    this.renderCallback = renderCallback;
  }

  public ImageRenderParameters getRenderParameters() {
    return renderParameters;
  }

  public void dumpState(PrintStream out, int indent) {
    final String indentSpaces = StringPad.getIndentSpaces(indent);
    out.println(indentSpaces + this + " identity hash: " +
        Integer.toHexString(System.identityHashCode(this)));
    out.println(indentSpaces + "DisplayedDataset: " + displayedDataset);
    out.println(indentSpaces + "Stack position offset: " + getStackOffset());
    out.println(indentSpaces + "Has valid image: " + hasValidImage());
    out.println(indentSpaces + "Colourmap: " + getDisplayParameters().getColourmapParameters());
    out.println(indentSpaces + "Panel size: " + getPanelSize());
    out.println(indentSpaces + "Screen aspect ratio: " + getScreenAspectRatio());
    out.println(indentSpaces + "Relative zoom: " + getRelativeZoom());
    overlayRenderer.dump(out, indent + 1);
  }

  public final void updatePipelineState() {
    // Without render parameters the flag keeps its current value.
    if (renderParameters == null) {
      return;
    }
    // Synchronous renders also leave the flag unchanged; only asynchronous ones can set it either
    // way.
    if (renderParameters.getRenderingMode() == RenderingMode.SYNCHRONOUS) {
      return;
    }
    // Ready only when the rendered image's normal is parallel to the series image's normal.
    pipelineReady = isSameOrientation(renderParameters, getSeriesModel());
  }

  public final boolean isPipelineReady() {
    return pipelineReady;
  }

  public ImageRenderParameters getCurrentRenderParameters() {
    return renderParameters;
  }

  public static void fillBackground(Graphics2D graphics, Rectangle defaultSize) {
    // Fills the whole given rectangle in black.
    graphics.setColor(Color.BLACK);
    graphics.fillRect(defaultSize.x, defaultSize.y, defaultSize.width, defaultSize.height);
  }

  private static boolean isSameOrientation(
      ImageRenderParameters renderParams,
      ImageSeries series) {
    Coordinate4D vectorA = renderParams.getImageParameters().getNormalVector();
    ImageId seriesImageId = series.getSeriesImageId();
    Coordinate4D vectorB = series.getImageParameters(seriesImageId).getNormalVector();
    // Compares the normal of the image the renderer used with the normal of the series' own image
    // id; COS_ZERO is 1, the cosine of a zero angle.
    return VectorOrientation.isParallel(COS_ZERO, vectorA, vectorB);
  }

  public ImageId getSourceImageId() {
    // The unresolved id at the source's computed primary position, not at the rendered one.
    return displayedDataset.getSortedStack().getImageAt(imageSource.getPrimaryImageRef());
  }

  public boolean hasSecondaryImage() {
    return checkValidImage(true);
  }

  public BoundedPlane getSecondaryImagePlane() {
    return getSecondaryImageParameters().getImagePlane();
  }

  public ImageViewTransform createSecondaryTransform() {
    return new ImageViewTransform(
        getSecondaryImageParameters(), getSecondarySliceConverter(), isSecondaryFlippedY(),
        getSecondaryZoom());
  }

  private SliceToScreenConverter getSecondarySliceConverter() {
    // The secondary side uses the source's primary converter.
    return imageSource.getPrimarySliceConverter();
  }

  public StackPositionIndex getSecondaryImageRef() {
    return imageSource.getPrimaryImageRef();
  }

  public ImageParameters getSecondaryImageParameters() {
    if (!hasSecondaryImage()) {
      return NullImageParameters.getInstance();
    }
    return getSeriesModel().getImageParameters(getSourceImageId());
  }

  public DisplayParameters getWritableDisplayParameters() {
    // Writes go through the source's rendered display parameters; see the two ImageSource
    // implementations for when these are the null instance.
    return imageSource.getRenderedDisplayParameters();
  }

  public ImageId getSecondaryImageId() {
    return getSeriesModel().resolveImageId(getSourceImageId());
  }

  private ImageSource createImageSource(boolean staticRendering) {
    // staticRendering is true when the renderer factory cannot render.
    return staticRendering ? createStaticImageSource() : createLiveImageSource();
  }

  private ImageSource createLiveImageSource() {
    return new ImageSource() {  // NOPMD

      @Override
      public StackPositionIndex getPrimaryImageRef() {
        // The computed position is the sequence range moved by the stored stack offset, worked out
        // again on every call.
        return getDatasetOf(ImageViewport.this).getSequence().getRange().offset(
            getStackOffsetOf(ImageViewport.this));
      }

      @Override
      public ImageId getPrimaryImageId() {
        return getDatasetOf(ImageViewport.this).getSortedStack().getImageAt(getPrimaryImageRef());
      }

      @Override
      public StackPositionIndex getRenderedImageRef() {
        // Falls back to the computed position until a render with an image id exists and the
        // pipeline is ready; after that, the rendered id's position in the sorted stack is used.
        if (getRenderParametersOf(ImageViewport.this) == null
            || !isPipelineReady()
            || getRenderParametersOf(ImageViewport.this).getImageId() == null) {
          return getPrimaryImageRef();
        }
        return getDatasetOf(ImageViewport.this).getSortedStack().getPosition(getRenderedImageId());
      }

      @Override
      public ImageId getRenderedImageId() {
        // Same fallback rule as getRenderedImageRef, returning the id that the last render used.
        if (getRenderParametersOf(ImageViewport.this) == null
            || !isPipelineReady()
            || getRenderParametersOf(ImageViewport.this).getImageId() == null) {
          return getPrimaryImageId();
        }
        return getRenderParametersOf(ImageViewport.this).getImageId();
      }

      @Override
      public SliceToScreenConverter getPrimarySliceConverter() {
        // Asks the renderer for fresh render parameters on every call, only to take their
        // converter.
        return getRendererOf(ImageViewport.this).createImageRenderParameters().getSliceToScreenConverter();
      }

      @Override
      public SliceToScreenConverter getRenderedSliceConverter() {
        // The stored converter is used only while a render result exists and the pipeline is
        // ready.
        if (getRenderParametersOf(ImageViewport.this) == null || !isPipelineReady()) {
          return getPrimarySliceConverter();
        }
        return getRenderParametersOf(ImageViewport.this).getSliceToScreenConverter();
      }

      @Override
      public DisplayParameters getPrimaryDisplayParameters() {
        // Last render's display parameters when available; otherwise the dataset's writable ones.
        if (getRenderParametersOf(ImageViewport.this) == null || !isPipelineReady()) {
          return getRenderedDisplayParameters();
        }
        return getRenderParametersOf(ImageViewport.this).getDisplayParameters();
      }

      @Override
      public DisplayParameters getRenderedDisplayParameters() {
        // The dataset's parameters for the computed image while that position is valid; otherwise
        // the shared null instance.
        if (hasSecondaryImage()) {
          return getDatasetOf(ImageViewport.this).getDisplayParameters(getPrimaryImageId());
        }
        return DisplayParameters.NULL_INSTANCE;
      }
    };
  }

  private ImageSource createStaticImageSource() {
    return new ImageSource() {  // NOPMD
      @Override
      public StackPositionIndex getPrimaryImageRef() {
        // Static rendering keeps no separate render result, so every primary getter here delegates
        // to its rendered counterpart.
        return getRenderedImageRef();
      }

      @Override
      public ImageId getPrimaryImageId() {
        return getRenderedImageId();
      }

      @Override
      public StackPositionIndex getRenderedImageRef() {
        // Same computed position as the live source's primary one.
        return getDatasetOf(ImageViewport.this).getSequence().getRange().offset(
            getStackOffsetOf(ImageViewport.this));
      }

      @Override
      public ImageId getRenderedImageId() {
        return getDatasetOf(ImageViewport.this).getSortedStack().getImageAt(getRenderedImageRef());
      }

      @Override
      public SliceToScreenConverter getPrimarySliceConverter() {
        return getRenderedSliceConverter();
      }

      @Override
      public SliceToScreenConverter getRenderedSliceConverter() {
        // Fresh render parameters are created on every call.
        return getRendererOf(ImageViewport.this).createImageRenderParameters().getSliceToScreenConverter();
      }

      @Override
      public DisplayParameters getPrimaryDisplayParameters() {
        // The dataset's parameters for the shown image while it is valid, else the null instance;
        // the writable getter returns this same object.
        if (hasValidImage()) {
          return getDatasetOf(ImageViewport.this).getDisplayParameters(getRenderedImageId());
        }
        return DisplayParameters.NULL_INSTANCE;
      }

      @Override
      public DisplayParameters getRenderedDisplayParameters() {
        return getPrimaryDisplayParameters();
      }
    };
  }

  /**
   * These static accessors let the anonymous classes above reach the private state of their
   * viewport.
   */
  public static RepaintListener getRenderCallbackOf(ImageViewport viewport) {
    return viewport.renderCallback;
  }

  public static int getStackOffsetOf(ImageViewport viewport) {
    return viewport.stackOffset;
  }

  public static RenderContext getDatasetOf(ImageViewport viewport) {
    return viewport.displayedDataset;
  }

  public static ImageRenderParameters getRenderParametersOf(ImageViewport viewport) {
    return viewport.renderParameters;
  }

  public static ImageRenderer getRendererOf(ImageViewport viewport) {
    return viewport.renderer;
  }

  /**
   * The shown image as a location in its series: its persistent id and its stack position.
   */
  /** The pixels the renderer reads: the primary image's data. */
  public CachedImage getPixelSource() {
    return getCurrentDisplayData();
  }

  /** The undersampling the renderer reads the pixels at. */
  public int getPixelSourceOptions() {
    return computeUndersamplingFactor();
  }

  public DisplayStateModel getDisplayStateModel() {
    // A new model on each call; its getters read the viewport's state when they run.
    return new DisplayStateModel();
  }

  /**
   * What the renderer shows besides the image: the session's display states that the dataset was
   * made with (bitmap overlays ...), and the display shutter as the series shows it.
   */
  public class DisplayStateModel {
    public Map getDisplayStates() {
      // A new map on each call, with the same keys as the dataset's extras.
      Map states = new HashMap();
      for (Iterator i = displayedDataset.getExtras().entrySet().iterator(); i.hasNext();) {
        Map.Entry entry = (Map.Entry) i.next();
        final Object value = entry.getValue();
        // The entry value is captured now, but a ValueSnapshot is only asked for its snapshot when
        // getState runs.
        states.put(entry.getKey(), new DisplayStateValue() {
          @Override
          public Object getState() {
            // The session keeps its states as snapshots of their current values.
            if (value instanceof ValueSnapshot) {
              // An empty snapshot gives null; any other value passes through unchanged.
              return ((ValueSnapshot) value).hasValue() ? ((ValueSnapshot) value).snapshot() : null;
            }
            return value;
          }
        });
      }
      return states;
    }

    public Boolean getDisplayShutterEnabled() {
      return Boolean.valueOf(getImageModel().isShutterVisible());
    }
  }

  public ImageLocation getLocation() {
    // The persistent id is built from the series and the shown id, then paired with the shown
    // stack position.
    return new ImageLocation(PersistentImageIds.createPersistentImageId(getSeriesModel(), getPrimaryImageId()),
        getPrimaryImageRef().getPosition());
  }
}
