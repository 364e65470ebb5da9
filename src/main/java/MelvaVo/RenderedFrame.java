/*
 * Immutable value holding one rendered frame: its series key, frame key, image, annotations and
 * zoom. The constructor rejects null for every reference field with NullPointerException, while
 * zoom is taken as given. The with-methods return a new instance that differs in one field and
 * leave this one unchanged.
 */
package MelvaVo;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.awt.image.RenderedImage;

public class RenderedFrame {
   private final MammographyImageKey series;

   private final FrameKey frameKey;

   private final RenderedImage image;

   private final Optional optionalAnnotation;

   private final ImmutableList annotations;

   private final double zoom;

   public RenderedFrame(MammographyImageKey series, FrameKey frameKey, RenderedImage image,
               Optional optionalAnnotation, ImmutableList annotations, double zoom) {
      this.series = Preconditions.checkNotNull(series);
      this.frameKey = Preconditions.checkNotNull(frameKey);
      this.image = Preconditions.checkNotNull(image);
      this.optionalAnnotation = Preconditions.checkNotNull(optionalAnnotation);
      this.annotations = Preconditions.checkNotNull(annotations);
      this.zoom = zoom;
   }

   /**
    * Returns the image id taken from the series key, whereas getSeries returns the key itself.
    */
   public ImageKey getSeriesInfo() {
      return series.getImageId();
   }

   public MammographyImageKey getSeries() {
      return series;
   }

   public FrameKey getFrameKey() {
      return frameKey;
   }

   public RenderedImage getImage() {
      return image;
   }

   public Optional getOptionalAnnotation() {
      return optionalAnnotation;
   }

   public ImmutableList getAnnotations() {
      return annotations;
   }

   public double getZoom() {
      return zoom;
   }

   /**
    * The copy goes through the same constructor checks, so a null frame key throws
    * NullPointerException here.
    */
   public RenderedFrame withFrameKey(final FrameKey frameKey) {
      return new RenderedFrame(this.series, frameKey, this.image, this.optionalAnnotation, this.annotations, this.zoom);
   }

   public RenderedFrame withImage(final RenderedImage image) {
      return new RenderedFrame(this.series, this.frameKey, image, this.optionalAnnotation, this.annotations, this.zoom);
   }
}
