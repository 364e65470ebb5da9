/*
 * Converts text annotations between DICOM measurement items and TextAnnotation objects.
 * createReader checks an item and returns a filter that builds the annotation, and handle writes
 * an annotation back into an item under the type name "TextAnnotation".
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;

public class TextAnnotationDicomCodec implements ReaderFactory, DataHandler {
   private static final String TEXT_ANNOTATION_TYPE = "TextAnnotation"; //$NON-NLS-1$
   
   @Override
   public ImageFilter createReader(final MeasurementItem annotation) throws DicomException {
      final Coordinate4D position = annotation.getMarkupPosition();
      final String[] text = annotation.getText();
      // Checking here makes a missing position or text fail when the reader is made, not later
      // when an image is created.
      if (position == null || text == null) {
         throw new DicomException("DICOM missing position or text for item " + annotation.getIndex()); //$NON-NLS-1$
      }
      
      return new ImageFilter() {
         @Override
         public Measurement createImage(ImageSeries imageContext, ImageId imageId) {
            // Every image this filter builds gets the same captured position and text array.
            return new TextAnnotation(position, text);
         }
      };
   }
   
   @Override
   public void handle(MeasurementItem annotation, Measurement image) throws DicomException {
      // Expects a TextAnnotation; any other Measurement throws ClassCastException.
      TextAnnotation textAnnotation = (TextAnnotation)image;
      annotation.setMarkup(TEXT_ANNOTATION_TYPE, image);
      annotation.setText(textAnnotation.copyLines());
   }
   
   /**
    * Each getter returns a new codec, which serves as both the reader factory and the result
    * handler.
    */
   public static PluginRegistration createTypeDescriptor() {
      return new PluginRegistration() {
         @Override
         public String getName() {
            return TEXT_ANNOTATION_TYPE;
         }
         
         @Override
         public ReaderFactory getReaderFactory() {
            return new TextAnnotationDicomCodec();
         }
         
         @Override
         public DataHandler getResultHandler() {
            return new TextAnnotationDicomCodec();
         }
      };
   }
}
