/*
 * Captures one image's display state as copies detached from the live viewport: display
 * parameters, measurement descriptors, view size and shutter. A snapshot can be built from a
 * viewport, from another snapshot or from a DICOM presentation state. It holds one reference on
 * its series' session dataset, taken in setReferencedDataset and given back by close, so each
 * snapshot needs closing. createView rebuilds a viewport from the stored state. When no dataset or
 * image id was resolved, getDataset and getImageId fall back to the singleton's series and its
 * series image id.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;
import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.ImageGridTransform;
import com.syrobex.lib.rendering.ColourmapParameters;
import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.lib.rendering.dicompr.DicomPresentationStateParser;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A class for transporting information about a single image in a form suitable
 * for serialization or persistence.
 */
public class ImageSnapshot
{
   /**
    * Null until a series is resolved; while set, it holds one reference on its session dataset,
    * which close releases.
    */
   private ImageSeries dataset;
   private ImageId imageId;

   /**
    * Null for snapshots read from a presentation state, or copied from one without a size;
    * getViewSize then returns null.
    */
   private Dimension viewSize;
   private DisplayShutter shutter;
   private DisplayParameters displayParameters;
   /**
    * Holds copies made by convertImageList, never the objects the caller passed in.
    */
   private List referencedImages;

   /**
    * Guards close, so the dataset reference is given back at most once.
    */
   private boolean closed = false;
   
   /**
    * Captures the viewport's series, display parameters, completed overlay tools and primary image
    * at view size r.
    */
   public ImageSnapshot(ImageViewport d, Dimension r) {
      this(r, d.getSeriesModel(), d.getDisplayParameters(), d.getOverlayRenderer().getCompletedTools(),
            d.getPrimaryImageId());
   }
   
   public ImageSnapshot(Dimension r, ImageSeries d, 
         DisplayParameters g, List list, ImageId id) {
      // Copied, so later changes to the caller's parameters leave the snapshot unchanged.
      displayParameters = new DisplayParameters(g);
      referencedImages = convertImageList(list);
      // Takes a reference on the resolved series' dataset; a null result leaves dataset unset, and
      // getDataset then falls back to the singleton.
      setReferencedDataset(d.resolveSeries(id));

      imageId = d.resolveImageId(id);
      viewSize = new Dimension(r);

      // Must run after dataset and imageId are set, because getDataset and getImageId read them.
      setShutter(getDataset().getSeriesHeader().getImageDisplayShutter(getImageId()));

      // Fills in only an unset (zero or negative) aspect ratio, and only from a non-empty size,
      // e.g. 800x600 gives 1.333...
      if (displayParameters.getScreenAspectRatio() <= 0 && 
           r.getWidth() > 0 && r.getHeight() > 0) {
         displayParameters.setScreenAspectRatio(r.getWidth() / r.getHeight());
      }
   }

   /**
    * Takes its own reference on the dataset returned by yc.getDataset(), so the copy and the
    * original are closed independently.
    */
   public ImageSnapshot(ImageSnapshot yc) {
      displayParameters = new DisplayParameters(yc.displayParameters);
      referencedImages = convertImageList(yc.referencedImages);
      setReferencedDataset(yc.getDataset());
      // Copies the raw field, so a null id still falls back through getImageId.
      imageId = yc.imageId;
      if (yc.viewSize != null) {
         viewSize = new Dimension(yc.viewSize);
      }
      setShutter(yc.shutter);
   }

   /**
    * Builds a snapshot from a DICOM presentation state. If the referenced series or image can't be
    * matched, it returns early with the defaults, no measurements and no dataset.
    */
   public ImageSnapshot(SeriesSet provider, DicomObject attributes) throws DicomException {
      // initialize to reasonable defaults
      displayParameters = new DisplayParameters(new ColourmapParameters(65536, 0, 1));
      referencedImages = new ArrayList();

      DicomPresentationStateParser info = new DicomPresentationStateParser(attributes, true);
      if (!loadReferencedImage(provider, info)) {
         return;
      }
      
      // If any read below throws, close gives back the dataset reference before the exception
      // propagates.
      boolean needsCleanup = true;
      try {
         displayParameters = readDisplayParameters(info);
         referencedImages = readReferencedImages(attributes, info);
         setShutter(info.getDisplayShutter());
         
         needsCleanup = false;
      } finally {
         if (needsCleanup) {
            close();
         }
      }
   }

   /**
    * Asks the parser for display parameters evaluated against the referenced image's header
    * values.
    */
   private DisplayParameters readDisplayParameters(DicomPresentationStateParser info) throws DicomException {
      ImageSeries series = getDataset();
      ImageId id = getImageId();
      return info.getDisplayParameters(series.getSeriesHeader().getValueAccessor(id)).getDisplayParameters();
   }

   /**
    * Parses the presentation state with a visitor that accepts only this snapshot's image and
    * collects the measurements it creates.
    */
   private List readReferencedImages(DicomObject attributes, DicomPresentationStateParser info) throws DicomException {
      ReferencedImageIdentifier referencedImageId = ReferencedImageUtils.getReferencedImage(dataset, imageId);
      List images = new ArrayList();
      new PresentationParser(attributes, true).parse(createReferencedImageHandler(referencedImageId, images, info), true);
      return images;
   }
   
   /**
    * Only visitSeries does any work. It requires exactly one referenced image whose SOP instance
    * UID matches the one resolved for this snapshot's image, then adds the measurement the filter
    * builds for that image. Frames are ignored and images are accepted as they are.
    */
   private PresentationVisitor createReferencedImageHandler(final ReferencedImageIdentifier referencedImageId,
         final List images, final DicomPresentationStateParser info) {
      final String expectedSopInstanceUid = referencedImageId.getSopInstanceUid();
      return new PresentationVisitor() {
         @Override
         public void visitFrame(List referencedImage, double value, ImageGridTransform using,
               String underlayDescription) throws DicomException {
         }
         
         @Override
         public boolean visitImage(List referencedImageIds, ImageFilter copyList, ImageGridTransform using,
               String underlayName, String underlayDescription) throws DicomException {
            return true;
         }

         @Override
         public boolean visitSeries(String currentImageSimpleTag, List affectedImageId, 
               ImageFilter parameters, ImageGridTransform potentiallyAbstractPrimaryModifiableImageSpecSet, 
               String error, boolean inScout) throws DicomException {
            // A series referencing zero images, or two or more, throws.
            if (affectedImageId.size() != 1) {
               throw new IllegalArgumentException("Cannot handle more than one referenced image - sop instance " + info.getSopInstanceUid());
            }
            String sopInstanceUid = ((ReferencedImageIdentifier)affectedImageId.get(0)).getSopInstanceUid();
            // Stops measurements from landing on an image other than the one the snapshot shows.
            if (!expectedSopInstanceUid.equals(sopInstanceUid)) {
               throw new IllegalArgumentException("Mismatched referenced SOP instanced UID: expected " + referencedImageId +
                     ", but found " + affectedImageId.get(0));
            }
            images.add(parameters.createImage(getDataset(), getImageId()));
            return true;
         }
      };
   }

   public static String readTagString(DicomObject attributes) throws DicomException {
      return attributes.getS(63);
   }
   
   public DisplayParameters getDisplayParameters() {
      return displayParameters;
   }

   public double getScreenAspectRatio() {
      return displayParameters.getScreenAspectRatio();
   }
   
   /**
    * Builds a fresh render context for the dataset, adds the stored measurements to the image, and
    * opens the viewport at that image's position in the sorted stack.
    */
   public ImageViewport createView() {
      RenderContext controller = RenderContext.createDefault(getDataset(), new SeriesViewDescription());
      controller.getOverlays().addItems(getImageId(), referencedImages);
      ImageViewport view = new ImageViewport(controller, controller.getSortedStack().getPosition(getImageId()));
      
      // A stored size sets the panel, the clip bounds from the origin and the aspect ratio, e.g.
      // 1024x768 gives 1.333...; without a size, the stored ratio is used.
      if (viewSize != null) {
         view.setPanelSize(viewSize);
         view.setClipBounds(new Rectangle(0, 0, viewSize.width, viewSize.height));
         view.setScreenAspectRatio(viewSize.getWidth() / viewSize.getHeight());
      }
      else {
         view.setScreenAspectRatio(getScreenAspectRatio());
      }
      
      return view;
   }

   /**
    * Returns null when no dataset was resolved, unlike getDataset, which falls back.
    */
   public SessionSeries getReferencedSeries() {
      return dataset == null ? null : dataset.getDataset();
   }
   
   public ImageSeries getDataset() {
      if (dataset == null) {
         return ViewerSettingsSingleton.getInstance();
      }
      return dataset;
   }
   
   public ImageId getImageId() {
      if (imageId == null) {
         return getDataset().getSeriesImageId();
      }
      return imageId;
   }
   
   public List getReferencedImages() {
      return referencedImages;
   }
   
   /**
    * Stores copies; the list must be non-null and hold only Measurement objects.
    */
   public void setReferencedImages(List list) {
      referencedImages = convertImageList(list);
   }
   
   /**
    * Set the parameters that the image snapshot will be rendered with. 
    * @param g parameters to set
    */
   public void setDisplayParameters(DisplayParameters g) {
      displayParameters = new DisplayParameters(g);
   }
   
   public DisplayShutter getShutter() {
      return shutter;
   }
   
   /**
    * Null clears the shutter; otherwise a copy is stored, and a missing presentation value is set
    * to 0.
    */
   public void setShutter(DisplayShutter s) {
      if (s == null) {
         shutter = null;
         return;
      }
      
      shutter = new DisplayShutter(s);
      // shutters may not have a presentation value
      if (shutter.getPresentationValue() == null) {
         shutter.setPresentationValue(0);
      }
   }

   /**
    * @return May be null, if no view size was set (either loaded from DICOM or using
    * the constructor that does not take an explicit dimension).
    */
   public Dimension getViewSize() {
      if (viewSize == null) {
         return null;
      }
      return new Dimension(viewSize);
   }
      
   /**
    * Only the first call gives back the dataset reference; later calls return at once.
    */
   public void close() {
      if (closed) {
         return;
      }
      closed = true;
      if (dataset != null) {
         dataset.getDataset().release();
      }
   }
   
   /**
    * Throws if a dataset is already set; a null series is ignored and leaves dataset null.
    */
   private void setReferencedDataset(ImageSeries series) {
      if (dataset != null) {
         throw new IllegalStateException("ImageSnapshot.setReferencedDataset() called twice");
      } 
      if (series == null) {
         return;
      }
      dataset = series;
      dataset.getDataset().addReference();
   }
   
   /**
    * Converts from live {@link Measurement} objects to their descriptors.
    * 
    * @param list List of <code>Measurement</code> objects
    * @return List of measurement descriptor objects, in the same order as the original list 
    */
   private List convertImageList(List list) {
      // A null list throws NullPointerException here; a non-Measurement element throws
      // ClassCastException below.
      List descriptors = new ArrayList(list.size());
      for(Iterator i = list.iterator(); i.hasNext(); ) {
         Measurement m = (Measurement)i.next();
         descriptors.add(m.copy());
      }
      return descriptors;
   }

   /**
    * Finds the first referenced series and its first referenced image, then acquires that series
    * from d. Returns false when the series is missing or unloaded, lacks the instance, or has no
    * image at the referenced frame. The acquired series is released in finally in every case; the
    * dataset reference taken on success is separate and belongs to the snapshot.
    */
   private boolean loadReferencedImage(SeriesSet d, DicomPresentationStateParser info) throws DicomException {
      String strReferencedSeries = info.getFirstReferencedSeriesInstanceUid();
      ReferencedImageIdentifier referencedImage = (ReferencedImageIdentifier) info.getReferencedImageIdentifiers(strReferencedSeries).get(0);
      String referencedSopInstance = referencedImage.getSopInstanceUid();
      int referencedFrame = referencedImage.getFrameNumber();

      boolean needsCleanup = false;
      SessionSeries series = d.acquireSeries(strReferencedSeries);
      try {
         if (series == null || !series.isLoaded()) {
            return false;
         }
         if (series.containsInstance(referencedSopInstance) == false) {
            return false;
         }
         // Looks the instance up with frame -1 to pick the image series; from here until success,
         // a failure must give back the reference taken here.
         setReferencedDataset(series.getImageSeries(series.findImageId(referencedSopInstance, -1)));
         needsCleanup = true;
         
         imageId = series.findImageId(referencedSopInstance, referencedFrame);
         if (imageId == null) {
            return false;
         }
         needsCleanup = false;
         return true;
      } finally {
         if (series != null) {
            series.release();
         }
         // close gives back the reference and marks the snapshot closed; clearing dataset makes
         // getDataset fall back.
         if (needsCleanup) {
            close();
            dataset = null;
         }
      }
   }
}
