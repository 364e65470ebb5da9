/*
 * Holds what a viewport needs to draw one series: the series, its per-image display parameters, a
 * stack position, overlays, an extras map and a renderer factory. It also holds visible, enabled
 * and clickable flags. create picks a builder by the series' runtime type, falling back to the
 * single-image path. Each builder makes display parameters and a stack position, and createWith
 * wires the position back to the finished context. The initial cursor is then applied. Only volume
 * contexts are unsortable and use a volume renderer. Sorting is computed lazily into a cached
 * stack.
 */
package MelvaVo;

import XmlSchema.ViewerLayoutProtocol.InitialCursorLocation;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.imaging.transform.AbsoluteLocation;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.rendering.ColourmapParameters;
import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.lib.rendering.ImageRenderListener;
import com.syrobex.lib.rendering.ImageRenderer;
import com.syrobex.lib.rendering.ImageRendererDataProvider;
import com.syrobex.lib.rendering.util.RenderingDicomUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class RenderContext {

  private final ImageSeries image;
  private final ImageDisplayParameters displayStore;
  private final AbstractStackPosition sequence;
  private final ImageItemRegistry overlays;
  /**
   * Extras map passed at creation. Copies share it.
   */
  private final Map renderContext;
  private boolean enabled = true;
  private boolean visible = true;
  private boolean clickable = true;
  private SeriesSortOrder sortOrder = SeriesSortOrder.ORDER_FIRST;
  /**
   * Cache of the stack in non-default order. It is rebuilt when its size differs from the source
   * stack's and cleared by setSortOrder.
   */
  private ImageIndexer sortedStack = new ImageIndexer();
  private final boolean sortable;
  private final ImageRendererFactory rendererFactory;

  private RenderContext(ImageSeries image, ImageDisplayParameters displayStore, AbstractStackPosition sequence, Map<Object, Object> renderContext,
      ImageRendererFactory rendererFactory, boolean sortable) {
    this.image = image;
    this.sequence = sequence;
    this.displayStore = displayStore;
    this.overlays = new ImageItemRegistry();
    this.renderContext = renderContext;
    this.rendererFactory = rendererFactory;
    this.sortable = sortable;
  }

  /**
   * The display store and stack position are copied. The series, extras map and factory are
   * shared. Overlays are added from the source into the new registry.
   */
  private RenderContext(RenderContext context) {
    this(context.getImage(), context.getDisplayStore().copy(), context.getSequence().copy(), context.renderContext, context.rendererFactory,
        context.sortable);
    getOverlays().addAllFrom(context.getOverlays());
  }

  public final RenderContext copy() {
    return new RenderContext(this);
  }

  public final ImageRendererFactory getRendererFactory() {
    return rendererFactory;
  }

  public ImageIndexer getSortedStack() {
    ImageIndexer stack = image.getSeriesInfo();
    // The default order returns the series' own stack without sorting.
    if (sortOrder == SeriesSortOrder.ORDER_FIRST) {
      return stack;
    }
    // setSortOrder empties the cache, so a new order always re-sorts on the next call.
    if (sortedStack.size() != stack.size()) {
      Comparator<ImageSeries> comparator = sortOrder.getComparator(getImage());
      List<ImageSeries> contexts = stack.getImages();

      Collections.sort(contexts, comparator);
      sortedStack.setImages(contexts);
    }
    return sortedStack;
  }

  public boolean isSortable() {
    return sortable;
  }

  public void setSortOrder(SeriesSortOrder sortOrder) {
    // Volume contexts are created unsortable, so this throws for them.
    if (!sortable) {
      throw new UnsupportedOperationException("The stack is not sortable!");
    }
    this.sortOrder = sortOrder;
    this.sortedStack.clear();
  }

  public SeriesSortOrder getSortOrder() {
    return sortOrder;
  }

  public AbstractStackPosition getSequence() {
    return sequence;
  }

  public ImageDisplayParameters getDisplayStore() {
    return this.displayStore;
  }

  public ImageSeries getImage() {
    return image;
  }

  public final boolean isVisible() {
    return visible;
  }

  public final boolean canDisplay() {
    // Displayable only when the series is non-empty, not volume based, and visible.
    return !getImage().isEmpty() && !getImage().isVolumeBased() && isVisible();
  }

  public final void setVisible(boolean visible) {
    this.visible = visible;
  }

  public final boolean isClickable() {
    return clickable;
  }

  public final void setClickable(boolean clickable) {
    this.clickable = clickable;
  }

  public final DisplayParameters getDisplayParameters(ImageId wid) {
    return this.displayStore.getDisplayParameters(wid);
  }

  public final void setDisplayParameters(ImageId id, DisplayParameters gdp) {
    this.displayStore.setDisplayParameters(id, gdp);
  }

  public ImageItemRegistry getOverlays() {
    return overlays;
  }

  public final void resetDisplay() {
    displayStore.reset();
  }

  public final void refresh() {
    displayStore.refresh();
  }

  public void setEnabled(boolean isEnabled) {
    this.enabled = isEnabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public Map getExtras() {
    return renderContext;
  }

  /**
   * Applies a stored snapshot to one image: its display parameters and its referenced images as
   * overlays.
   */
  public void applyState(ImageId id, ImageSnapshot snapshot) {
    setDisplayParameters(id, snapshot.getDisplayParameters());
    getOverlays().addItems(id, snapshot.getReferencedImages());
  }

  public static RenderContext create(ImageSeries livePacerImageContext, SeriesViewDescription desc, Map<Object, Object> data) {
    RenderContext context;
    // The instanceof checks run in this order, so a series matching more than one type takes the
    // first matching branch.
    if (livePacerImageContext instanceof AbstractDirectoryLoader) {
      context = createForSeries((AbstractDirectoryLoader) livePacerImageContext, desc, data);

    } else if (livePacerImageContext instanceof KeyImageSeries) {
      context = createFromImageSet((KeyImageSeries) livePacerImageContext, data);
    } else if (livePacerImageContext instanceof FilterKind) {
      context = createForVolume((FilterKind) livePacerImageContext, desc, data);
    } else {
      context = createForSingleImage(livePacerImageContext, desc, data);
    }
    context.setInitialCursor(desc.getInitialCursorLocation());
    return context;
  }

  public void setInitialCursor(InitialCursorLocation location) {
    // The index is computed against the sorted stack's size, then applied to the stack position.
    int index = InitialCursorLocation.getInitialImageIndex(location, getSortedStack().size());
    getSequence().applyTransform(new StackPositionIndex(index));
  }

  public static RenderContext createDefault(ImageSeries livePacerImageContext, SeriesViewDescription desc) {
    return create(livePacerImageContext, desc, Collections.<Object, Object> emptyMap());
  }

  private static RenderContext createFromImageSet(KeyImageSeries ivg, Map<Object, Object> data) {
    // Starts from the null display parameters, then applies each image's own snapshot before
    // resetting the display.
    DisplayParametersStore displayStore = new DisplayParametersStore(DisplayParameters.NULL_INSTANCE);
    RenderContext context = createWith(ivg, displayStore, new StackPosition(ImageIndexer.stackFromViewer(ivg), 0), data, createDefaultRendererFactory(), true);
    for (ImageId id : (List<ImageId>) ivg.getImageIds()) {
      context.applyState(id, ivg.getImage(id));
    }
    context.resetDisplay();
    return context;
  }

  private static RenderContext createForSeries(AbstractDirectoryLoader assl, SeriesViewDescription disyplay, Map<Object, Object> data) {
    DisplayParameters gdp = createDisplayParameters(assl, disyplay);
    DisplayParameterSet displayStore = new DisplayParameterSet(gdp);
    StackPosition sequence = new StackPosition(ImageIndexer.stackFromViewer(assl), 0);
    return createWith(assl, displayStore, sequence, data, createDefaultRendererFactory(), true);
  }

  private static RenderContext createForSingleImage(ImageSeries LivePacerImageContext, SeriesViewDescription sd, Map<Object, Object> data) {
    DisplayParameters gdp = createDisplayParameters(LivePacerImageContext, sd);
    DisplayParameterSet displayStore = new DisplayParameterSet(gdp);
    StackPosition sequence = new StackPosition(ImageIndexer.stackFromViewer(LivePacerImageContext), 0);
    return createWith(LivePacerImageContext, displayStore, sequence, data, createDefaultRendererFactory(), true);
  }

  private static RenderContext createForVolume(FilterKind volume, SeriesViewDescription desc, Map<Object, Object> data) {
    DisplayParameters gdp = createDisplayParameters(volume, desc);
    ImageDisplayParameters displayStore = new DisplayParameterSet(gdp);
    // A volume starts at the zero coordinate in its own frame of reference.
    AbsoluteLocation location = new AbsoluteLocation(volume.getFrameOfReference(), Coordinate4D.ZERO_COORD);
    WorldReferenceSliceManager sequence = new WorldReferenceSliceManager(volume, ImageIndexer.stackFromViewer(volume), location);
    return createWith(volume, displayStore, sequence, data, new VolumeRenderingFactory(volume), false);
  }

  private static RenderContext createWith(ImageSeries livePacerImageContext, ImageDisplayParameters displayStore, AbstractStackPosition sequence,
      Map<Object, Object> rd, ImageRendererFactory factory, boolean sortable) {
    RenderContext context = new RenderContext(livePacerImageContext, displayStore, sequence, rd, factory, sortable);
    // The provider is built from the context itself, so it can be set only after construction.
    sequence.setProvider(ImageIndexer.stackFromLayout(context));
    return context;
  }

  /**
   * The window level comes from the presentation and the series image. The colour map is derived
   * from that image's header values and window level, and the high-bit-depth flag is set before
   * converting.
   */
  private static DisplayParameters createDisplayParameters(ImageSeries ivr, SeriesViewDescription presentation) {
    ImageId wid = ivr.getSeriesImageId();
    WindowLevel wl = WindowLevelCalculator.calculate(presentation, ivr, wid);
    ColourmapParameters cp = RenderingDicomUtils.createColourmapParameters(ivr.getSeriesHeader().getValueAccessor(wid), wl);
    cp.setHighBitDepth(supportsHighBitDepth(ivr.getModality()));
    return presentation.toDisplayParameters(cp);
  }

  private static boolean supportsHighBitDepth(Modality modality) {
    // 12-bit display is on only when the workstation config enables it and the modality is CR, DX
    // or MG.
    return WorkstationConfig.getInstance().isEnable12BitDisplay() && isDigitalRadiography(modality);
  }

  private static boolean isDigitalRadiography(Modality modality) {
    return (Modality.CR == modality) || (Modality.DX == modality) || (Modality.MG == modality);
  }

  /**
   * Standard renderer factory used by every non-volume context.
   */
  private static ImageRendererFactory createDefaultRendererFactory() {
    return new ImageRendererFactory() {
      @Override
      public ImageRenderer createRenderer(ImageRendererDataProvider provider, ImageRenderListener listener) {
        return new ImageRenderer(provider, listener);
      }

      @Override
      public boolean supportsRendering() {
        return true;
      }
    };
  }

}
