/*
 * Paints the overlay for one image. It fills the bounds through BlackPainter, then looks up the
 * frame for its image id in the PresentationContainer. It draws that image fitted and centred,
 * then the frame's vector annotations, then a text annotation carrying the position label. The
 * constructor registers a viewer observer and a view with the MammographyViewTracker, and both
 * forward changes to the one OverlayChangeListener. reset undoes both registrations.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.syrobex.lib.rendering.ViewPortFontScaler;
import com.syrobex.lib.rendering.renderableobject.RenderableObject;
import com.syrobex.lib.rendering.util.RenderingUtils;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;

public class ImageOverlayRenderer implements OverlayRenderer {
    /**
     * Shorter side in pixels at which the stroke scale factor is 1; for example, 300 px gives 0.5.
     */
    private static final double referenceSize = 600.0;
    /**
     * Default listener, so change callbacks that arrive before addListener do nothing.
     */
    private static final OverlayChangeListener noOpListener =  new OverlayChangeListener() {
        @Override
        public void onOverlayChanged() {}
    };
    private final PresentationContainer viewModel;
    private final MammographyViewTracker controller;
    /**
     * Holds the image id taken from the key, not the key itself; the same id is used for frame
     * lookups, position labels and filtering viewer events.
     */
    private final ImageKey viewport;
    private final AnnotationRenderer overlayRenderer;
    private final ViewerEventListener viewportListener;
    private final RepaintListener repaintCallback;
    /**
     * Only one listener is kept; addListener replaces it.
     */
    private OverlayChangeListener listener = noOpListener;
    private final OverlayStyle settings;

    public ImageOverlayRenderer(PresentationContainer viewModel, MammographyViewTracker controller, 
            MammographyImageKey viewport, OverlayStyle overlaySettings) {
        this.viewModel = Preconditions.checkNotNull(viewModel);
        this.controller = Preconditions.checkNotNull(controller);
        // The null check covers the returned id; a null key fails on the getImageId call itself.
        this.viewport = Preconditions.checkNotNull(viewport.getImageId());
        this.settings = Preconditions.checkNotNull(overlaySettings);
        this.overlayRenderer = new ThumbnailTextRenderer(settings);
        this.viewportListener = createViewportListener();
        // Stays registered until reset removes it.
        this.viewModel.addObserver(viewportListener);
        this.repaintCallback = createRepaintCallback();
        // Registered under the image id; reset calls removeView with the same id.
        controller.addView(this.viewport, viewport.getMammographyView(), repaintCallback);
    }

    private RepaintListener createRepaintCallback() {
        return new RepaintListener() {
            @Override public void onRepaint() {
                listener.onOverlayChanged();
            }
        };
    }

    private ViewerEventListener createViewportListener() {
        return new ViewerEventListener() {
            @Override public void handleEvent(ImageKey viewportId) {
                EventQueueUtilities.ensureEventDispatcherThread();
                // Events for other images are ignored.
                if (!viewportId.equals(viewport))
                    return;
                        
                listener.onOverlayChanged();
            }
        };
    }
    
    @Override
    public void paintOverlay(Graphics2D g2, java.awt.Rectangle bounds) {
        Preconditions.checkNotNull(g2);
        // The background is painted before the lookup, so the bounds are filled even when no frame
        // exists.
        BlackPainter.instance.paintOverlay(g2, bounds);
                         
        Optional renderableFrame = viewModel.findOverlay(viewport);
        // No frame for this image: only the background is shown.
        if (!renderableFrame.isPresent())
            return;
                        
        drawRenderable(g2, bounds, (RenderedFrame) renderableFrame.get());
    }
    
    private void drawRenderable(Graphics2D g2, Rectangle bounds, 
            RenderedFrame renderableFrame) {
        // The returned image-to-screen transform is reused so that annotations line up with the
        // drawn pixels.
        AffineTransform imageToScreen = drawImage(g2, bounds, renderableFrame.getImage());
        drawObjects(g2, bounds, renderableFrame, imageToScreen);
                        
        final String positionLabel = controller.getPositionLabel(viewport);
        // Text is drawn last, so it sits above the image and the vector objects.
        overlayRenderer.drawAnnotation(g2, bounds, renderableFrame, positionLabel);
    }
    
    private void drawObjects(final Graphics2D g2, Rectangle bounds, RenderedFrame frame, 
            AffineTransform imageToScreen) {
        Optional annotation = frame.getOptionalAnnotation();
        // Without an annotation transform no vector objects are drawn; the caller still draws the
        // text annotation.
        if (!annotation.isPresent())
            return;
                        
        // Copied so that concatenate leaves the caller's image transform untouched; the annotation
        // transform is applied before the image-to-screen transform.
        AffineTransform annotationToScreen = new AffineTransform(imageToScreen);
        annotationToScreen.concatenate((AffineTransform) annotation.get());
        AffineSliceConverter modelToScreen = 
                new AffineSliceConverter(annotationToScreen, bounds.getSize());
        // A separate Graphics whose font and attributes are discarded by the dispose in finally.
        Graphics2D g2d = RenderingUtils.createVectorRenderingGraphics(g2);
        g2d.setFont(ViewPortFontScaler.getScaledFont(bounds.getSize(), settings.getFontSize(), settings.getLineWidth(), 
                false));
        // The value from computeScale is passed as the first attribute argument.
        RenderingUtils.setGraphicsAttributes(g2d, (float) computeScale(bounds.getSize()), 
                settings.getBackgroundColor());
        try {
            for (RenderableObject object: (java.util.List<RenderableObject>) frame.getAnnotations()) {
                object.draw(g2d, modelToScreen);
            }
        } finally {
            g2d.dispose();
        }
    }

    /**
     * Factor = shorter side / 600, multiplied by opacity and capped at opacity. With opacity 1.0:
     * 300x900 gives 0.5; 1200x800 gives 1.333, which is capped to 1.0.
     */
    private double computeScale(Dimension size) {
        double opacity = settings.getOpacity();
        double scaleFactor = Math.min(size.getWidth(), size.getHeight()) / referenceSize;
        return Math.min(scaleFactor * opacity, opacity);
    }

    private AffineTransform drawImage(Graphics2D g2, Rectangle bounds, RenderedImage image) {
        AffineTransform imageToScreen = computeTransform(bounds, 
                new Dimension(image.getWidth(), image.getHeight()));
        // Works on a copy so that the interpolation hint does not leak into the caller's Graphics.
        Graphics2D g2d = (Graphics2D) g2.create();
        try {
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2d.drawRenderedImage(image, imageToScreen);
        } finally {
            g2d.dispose();
        }
        return imageToScreen;
    }
    
    /**
     * Scales by the fit factor and centres the result. For bounds (0,0,400,300) and a 800x400
     * image: zoom = min(0.5, 0.75) = 0.5, the drawn size is 400x200, and the offset is (0, 50).
     * The offsets are truncated to int.
     */
    private static AffineTransform computeTransform(Rectangle bounds, Dimension imageSize) {
        AffineTransform result = new AffineTransform();
        double zoom = computeFitScale(bounds, imageSize);
        Point point = new Point(
            (int) (bounds.x + (bounds.getWidth() - imageSize.getWidth() * zoom) / 2),
            (int) (bounds.y + (bounds.getHeight() - imageSize.getHeight() * zoom ) / 2));
        result.translate(point.x, point.y);
        result.scale(zoom, zoom);
                
        return result;
    }

    private static double computeFitScale(Rectangle bounds, Dimension imageSize) {
        // Uses the smaller of the width and height ratios, so the whole image fits inside the
        // bounds while keeping its aspect ratio.
        return Math.min(bounds.width / imageSize.getWidth(), 
                bounds.height / imageSize.getHeight());
    }

    @Override
    public void setAlpha(int index) {
        // Stores the index as the overlay index for this image in the view model.
        this.viewModel.setOverlayIndex(viewport, index);
    }

    @Override
    public void addListener(OverlayChangeListener listener) {
        Preconditions.checkNotNull(listener);
        // Replaces any previous listener; a null listener is rejected.
        this.listener = listener;
    }

    @Override
    public void reset() {
        // Undoes both registrations from the constructor; after reset, no further change callbacks
        // reach the listener.
        viewModel.removeObserver(viewportListener);
        controller.removeView(viewport);
    }
}
