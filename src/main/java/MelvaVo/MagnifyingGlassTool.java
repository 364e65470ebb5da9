/*
 * Draws a square magnifier over an image view and handles pressing, dragging, resizing, closing
 * and zoom steps for it. The glass centre is held as fractions of the view's drawable size. Its
 * side is relativeSize times the view's smaller dimension, and relativeSize is read from and saved
 * to preferences. Each paint lazily builds the magnifier viewport and copies the viewer's image,
 * window level, inversion, flips, rotation and zoom into it. It then pans the viewport so the
 * world point under the glass centre sits at its middle, and draws the rendered image, scale
 * ruler, zoom label and border. visible marks a placed glass with corner controls, and active
 * cannot be cleared while visible.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.dcmtojpeg.lib.ScaleRulerAxis;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.rendering.AnchorPoint;
import com.syrobex.lib.rendering.util.RenderingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * Glass drawn over an image view. It renders a second ImageViewport that mirrors the viewer's image,
 * display settings and orientation, at zoomFactor times the viewer's zoom.
 */
public class MagnifyingGlassTool {

  /**
   * Used as the scale ruler's margin inside the glass.
   */
  private static final int LINE_WIDTH = 3;
  private static final int MIN_GLASS_SIZE = 50;
  private static final double DEFAULT_RELATIVE_SIZE = 0.5;
  /**
   * A final zoom within this distance of 1 snaps to exactly 1. For example, 0.995 becomes 1.
   */
  private static final double ZOOM_SNAP_TOLERANCE = 0.01;
  private static final double MIN_ZOOM = 1;

  private boolean visible = false;
  private boolean dragging = false;
  private boolean active = false;

  private double relativeSize;
  /**
   * Target ratio of the magnifier's absolute zoom to the viewer's. ensureInitialized replaces it
   * on first paint, and adjustZoom keeps it at or above MIN_ZOOM.
   */
  private double zoomFactor = MIN_ZOOM;

  /**
   * The centre is stored as a fraction of the drawable size, so the glass keeps its relative place
   * when the view changes size.
   */
  private double normX;
  private double normY;
  /**
   * Offset from the glass centre to the press point. It keeps the glass from jumping so that its
   * centre sits under the cursor when a drag starts.
   */
  private double grabOffsetX;
  private double grabOffsetY;

  private final ImageView imageView;
  private final PreferenceNodeInterface preferences;

  private ImageViewport magnifier;
  /**
   * Bounds as computed at the end of the last paint. Null until then.
   */
  private Rectangle lastBounds;

  public MagnifyingGlassTool(ImageView imageView, PreferenceNodeInterface preferences) {
    this.imageView = imageView;
    this.preferences = preferences;
  }

  public boolean isActive() {
    return active;
  }

  public Rectangle getBounds() {
    return computeBounds();
  }

  /**
   * Returns a copy, so callers cannot alter the stored bounds. Before the first paint this is
   * EMPTY_RECT.
   */
  public Rectangle getLastBounds() {
    if (lastBounds == null) {
      return AnnotationLayer.EMPTY_RECT;
    }

    return new Rectangle(lastBounds);
  }

  /**
   * Steps by 0.1 and clamps from below. For example, 1.05 minus 0.1 gives 0.95, which is raised to
   * 1.
   */
  public void adjustZoom(boolean zoomIn) {
    if (zoomIn) {
      zoomFactor += 0.1;
    } else {
      zoomFactor -= 0.1;
    }
    if (zoomFactor <= MIN_ZOOM) {
      zoomFactor = MIN_ZOOM;
    }
  }

  /**
   * While the glass is visible, a request to deactivate is ignored. Only close clears active then.
   */
  public void setActive(boolean active) {
    if (visible && !active) {
      return;
    }

    this.active = active;
  }

  /**
   * Repeated calls while already visible neither change state nor repaint.
   */
  public void activate() {
    if (visible) {
      return;
    }
    this.visible = true;
    imageView.repaint();
  }

  public ImageViewport getMagnifier() {
    return magnifier;
  }

  /**
   * Closes the magnifier's renderer and drops it. The next paint rebuilds it through
   * ensureInitialized.
   */
  public void release() {
    if (magnifier == null) {
      return;
    }

    magnifier.closeRenderer();
    magnifier = null;
  }

  public boolean isOverResizeCorner(Point2D point) {
    // computeBounds runs before the visibility check and, while hidden, reloads relativeSize from
    // preferences.
    Rectangle bottomRight = computeBounds();
    if (!visible || bottomRight == null) {
      return false;
    }
    // The hit area is a 32-pixel square centred on the glass's bottom-right corner, so it reaches
    // 16 pixels outside the glass.
    return new Rectangle(bottomRight.x + bottomRight.width - 16, bottomRight.y + bottomRight.height - 16, 32, 32).contains(point);
  }

  public boolean isOverCloseCorner(Point2D point) {
    Rectangle bottomRight = computeBounds();
    if (!visible || bottomRight == null) {
      return false;
    }
    // The hit area is a 32-pixel square inside the glass's top-right corner.
    return new Rectangle(bottomRight.x + bottomRight.width - 32, bottomRight.y, 32, 32).contains(point);
  }

  /**
   * The resize corner is tested before the close corner, so a point in both starts a resize. Any
   * other press positions the glass through mouseDragged.
   */
  public void mousePressed(Point2D point) {
    if (visible) {
      if (isOverResizeCorner(point)) {
        dragging = true;
        return;
      }
      dragging = false;
      if (isOverCloseCorner(point)) {
        close();
        return;
      }
    }
    dragging = false;
    Rectangle bounds = computeBounds();

    // A press inside a visible glass keeps the grab offset. Otherwise the glass is centred on the
    // press point.
    if (visible && bounds != null && bounds.contains(point)) {
      grabOffsetX = point.getX() - bounds.getCenterX();
      grabOffsetY = point.getY() - bounds.getCenterY();
    } else {
      grabOffsetX = 0;
      grabOffsetY = 0;
    }
    mouseDragged(point);
  }

  public void mouseDragged(Point2D point) {
    // During a resize the centre is left unchanged.
    if (dragging) {
      resize(point);
      return;
    }

    Dimension dimension = imageView.getDrawableSize();
    // Example: point (400, 300), grab offset (10, -20) and size 800x600 give normX 390/800 =
    // 0.4875 and normY 320/600 ≈ 0.533.
    normX = (point.getX() - grabOffsetX) / dimension.getWidth();
    normY = (point.getY() - grabOffsetY) / dimension.getHeight();
    imageView.repaint();
  }

  public void paint(Graphics2D graphics) {
    // The magnifier must exist before syncState and syncCenter use it. State is synced before the
    // pan so the pan uses the current size, zoom and orientation.
    ensureInitialized();
    syncState();
    syncCenter();
    Color oldColor = graphics.getColor();
    graphics.setColor(Color.BLACK);
    paintMagnifier(graphics);
    if (visible) {
      paintCorners(graphics);
    }
    graphics.setColor(oldColor);
    lastBounds = computeBounds();
  }

  /**
   * Example: drawable 800x600 with relativeSize 0.5 gives a side of 300. A centre of (0.5, 0.5)
   * maps to (400, 300), giving Rectangle(250, 150, 300, 300). While hidden, every call reloads
   * relativeSize from preferences.
   */
  private Rectangle computeBounds() {
    Dimension drawableSize = imageView.getDrawableSize();
    Dimension size = new Dimension();
    double min = Math.min(drawableSize.width, drawableSize.height);
    if (!visible) {
      relativeSize = getSavedRelativeSize();
    }
    double d = min * relativeSize;
    size.setSize(d, d);

    double centerX = normX * drawableSize.getWidth();
    double centerY = normY * drawableSize.getHeight();

    return new Rectangle((int) (centerX - (size.getWidth() / 2)), (int) (centerY - (size.getHeight() / 2)), (int) Math.abs(d), (int) Math.abs(d));
  }

  private void paintCorners(Graphics2D graphics) {
    Rectangle bounds = computeBounds();
    graphics.drawImage(IconLoader.getIcon("resizeCorner.png").getImage(), bounds.x + bounds.width - 16, bounds.y + bounds.height - 16, null);
    graphics.drawImage(IconLoader.getIcon("closeCorner.png").getImage(), bounds.x + bounds.width - 32, bounds.y + 4, null);
  }

  private void paintMagnifier(Graphics2D graphics) {
    Dimension size = computeBounds().getSize();
    // Renders into an offscreen image the size of the glass, then copies it onto the view at the
    // glass's position.
    BufferedImage magnifierImage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_3BYTE_BGR);

    Graphics2D magnifierGraphics = (Graphics2D) magnifierImage.getGraphics();
    magnifier.renderImage(magnifierGraphics, size);
    Graphics2D vectorGraphics = RenderingUtils.createVectorRenderingGraphics(magnifierGraphics);

    Rectangle bounds = computeBounds();

    try {
      // Must precede paintScaleRuler, which sizes the ruler from the clip bounds.
      magnifier.setClipBounds(bounds);
      paintScaleRuler(vectorGraphics);
    } finally {
      vectorGraphics.dispose();
    }

    // The ruler colour is set here so the zoom label drawn below uses it.
    graphics.setColor(getRulerColor());
    graphics.drawImage(magnifierImage, null, bounds.x, bounds.y);

    magnifierGraphics.dispose();

    String relZoom = String.format("%.0f", magnifier.getAbsoluteZoom() * 100);
    // The label shows the zoom ratio to the viewer and the absolute zoom. For example, magnifier
    // zoom 1.5 over viewer zoom 0.75 prints "2.0x   150%".
    String zoomFactor = String.format("%.1f", magnifier.getAbsoluteZoom() / getViewerImage().getAbsoluteZoom());
    graphics.drawString(zoomFactor + "x   " + relZoom + "%", bounds.x + 20, (int) (bounds.y + bounds.getHeight()) - 20);
    graphics.setColor(Color.BLACK);
    graphics.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
  }

  /**
   * Maps the glass centre from screen to world through the viewer's transform, then into the
   * magnifier's slice coordinates. The pan is that point's offset from the image middle. For
   * example, an image width of 512 and slice x of 300 give panX = 256 - 300 = -44.
   */
  private void syncCenter() {
    Rectangle bounds = computeBounds();
    Point2D.Double lastCenter = new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());
    ImageViewTransform transform = getViewerImage().createScreenTransform();
    Coordinate4D centerCoord = transform.screenToWorld(lastCenter);

    ImageViewTransform magnifierTransform = magnifier.createScreenTransform();
    Point2D pan = magnifierTransform.worldToSlice(centerCoord);
    double panX = (getViewerImage().getImageParameters().getWidth() / 2.0) - pan.getX();
    double panY = (getViewerImage().getImageParameters().getHeight() / 2.0) - pan.getY();

    magnifier.setPan(panX, panY);
  }

  /**
   * Each block copies a value only when it differs from the viewer's, so an unchanged viewer
   * leaves the magnifier untouched.
   */
  private void syncState() {
    ImageViewport renderContext = getViewerImage();

    ImageId fullRenderContextId = null;
    // Without a valid image the id stays null, so the comparison below fails and the viewer's
    // image is applied.
    if (magnifier.hasValidImage()) {
      fullRenderContextId = magnifier.getPrimaryImageId();
    }

    // On an image change, the magnifier's stack moves to the viewer's image reference and its
    // anchor is centred again.
    if (!renderContext.getPrimaryImageId().equals(fullRenderContextId)) {
      magnifier.getDisplayedDataset().getSequence().applyTransform(renderContext.getSecondaryImageRef());
      magnifier.getWritableDisplayParameters().setAnchorPoint(AnchorPoint.Center);
    }

    // A reference zoom difference above 0.001 marks the source image as modified.
    if (Math.abs(renderContext.getReferenceZoom() - magnifier.getReferenceZoom()) > 0.001) {
      magnifier.markSourceImageModified();
    }

    WindowLevel firstWl = renderContext.getDisplayParameters().getWindowLevel();
    if (!firstWl.equals(magnifier.getDisplayParameters().getWindowLevel())) {
      magnifier.getWritableDisplayParameters().setWindowLevel(firstWl);
    }

    Dimension size = computeBounds().getSize();
    if (!magnifier.getPanelSize().getSize().equals(size)) {
      magnifier.setPanelSize(size);
    }

    if (magnifier.getDisplayParameters().getColourmapParameters().isInverted() != renderContext.getDisplayParameters().getColourmapParameters()
        .isInverted()) {
      magnifier.getWritableDisplayParameters().getColourmapParameters().invert();
    }

    if (magnifier.getDisplayParameters().getFlipX() != renderContext.getDisplayParameters().getFlipX()
        || magnifier.getDisplayParameters().getFlipY() != renderContext.getDisplayParameters().getFlipY()
        || magnifier.getDisplayParameters().getRotationAngle() != renderContext.getDisplayParameters().getRotationAngle()) {
      magnifier.setFlipX(renderContext.getDisplayParameters().getFlipX());
      magnifier.setFlipY(renderContext.getDisplayParameters().getFlipY());
      magnifier.setRotationAngle(renderContext.getDisplayParameters().getRotationAngle());
    }

    // Example: viewer zoom 0.5 with zoomFactor 1.99 gives 0.995, which snaps to 1. With zoomFactor
    // 3 it gives 1.5, which is kept.
    if (Math.abs(magnifier.getAbsoluteZoom() / renderContext.getAbsoluteZoom() - zoomFactor) > 0.001) {
      double finalZoom = renderContext.getAbsoluteZoom() * zoomFactor;

      if (Math.abs(finalZoom - 1) < ZOOM_SNAP_TOLERANCE) {
        finalZoom = 1;
      }

      magnifier.setAbsoluteZoom(finalZoom);
    }
  }

  private void ensureInitialized() {
    // Runs once per magnifier. After release, the next paint creates a new one.
    if (magnifier != null) {
      return;
    }

    relativeSize = getSavedRelativeSize();
    magnifier = new ImageViewport(getViewerImage());
    // Magnifier render updates repaint the owning image view.
    magnifier.setRenderCallback(new RepaintListener() {
      @Override
      public void onRepaint() {
        getImageView(MagnifyingGlassTool.this).repaint();

      }
    });
    magnifier.getWritableDisplayParameters().setAnchorPoint(AnchorPoint.Center);
    double zoom = getViewerImage().getAbsoluteZoom();
    // For mammography viewed below zoom 1, the factor is chosen so the magnifier shows zoom 1. For
    // example, viewer zoom 0.25 gives factor 4. Otherwise the factor starts at 2.
    if (imageView.getDataSource().getSeries().getModality() == Modality.MG && zoom < MIN_ZOOM) { // Smart default for mammo
      zoomFactor = MIN_ZOOM / zoom;
    } else {
      zoomFactor = 2;
    }
  }

  private void paintScaleRuler(Graphics2D graphics) {
    Color rulerColor = getRulerColor();
    ScaleRulerRenderer sri = new ScaleRulerRenderer(ScaleRulerAxis.BOTH, rulerColor, 1.0);
    ImageViewTransform transform = magnifier.createScreenTransform();
    // The ruler is placed at the origin because it is drawn into the offscreen glass image, not
    // onto the view.
    Rectangle bounds = new Rectangle(0, 0, magnifier.getClipBounds().width, magnifier.getClipBounds().height);

    sri.setMargin(LINE_WIDTH);
    sri.setColor(rulerColor);
    sri.setBounds(bounds);
    sri.paintOverlay(graphics, transform);
  }

  private Color getRulerColor() {
    return AppearancePreferenceStore.getImageOrientationTextColour(imageView.getDataSource().getContext().initCloseWindowAction().getPreferenceNode());
  }

  private void resize(Point2D mousePos) {
    Rectangle glassRelSize = new Rectangle(computeBounds());
    // grow adds the delta on both sides, so the centre stays fixed. Example: x 250 and width 300
    // (right edge 550) with the mouse at x 600 gives delta 50, x 200 and width 400.
    glassRelSize.grow((int) (mousePos.getX() - glassRelSize.getMaxX()), (int) (mousePos.getY() - glassRelSize.getMaxY()));

    // Keep the glass from shrinking too much
    if (glassRelSize.getWidth() > MIN_GLASS_SIZE && glassRelSize.getHeight() > MIN_GLASS_SIZE) {
      Dimension viewerSize = imageView.getDrawableSize();
      double min = Math.min(viewerSize.width, viewerSize.height);
      relativeSize = glassRelSize.getSize().getWidth() / min;
      saveRelativeSize();
    }
    imageView.repaint();
  }

  private double getSavedRelativeSize() {
    return preferences.getDouble("Mag Glass Relative Size", DEFAULT_RELATIVE_SIZE);
  }

  private void saveRelativeSize() {
    preferences.putDouble("Mag Glass Relative Size", relativeSize, getSavedRelativeSize());
  }

  public void close() {
    // Clears both flags, so setActive's guard no longer blocks deactivation.
    visible = false;
    active = false;
    imageView.repaint();
  }

  public boolean isMagnifying() {
    // True while the tool is active but the glass has not been placed as visible.
    return isActive() && !visible;
  }

  private ImageViewport getViewerImage() {
    return imageView.getRenderContext();
  }

  /**
   * Static accessor used by the render callback created in ensureInitialized.
   */
  public static ImageView getImageView(MagnifyingGlassTool tool) {
    return tool.imageView;
  }

}
