/*
 * Converts between a stored markup item and a simple angle measurement, in both directions.
 * createReader checks the item's position and two vectors, then returns a filter that builds the
 * angle tool on an image with the item's label lines and text offset. handle writes the tool name
 * and the tool's start and end vectors back into an item. createDescriptor bundles both roles
 * under one name, and each getter returns a new codec.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;

public class SimpleAngleMeasurementCodec implements ReaderFactory, DataHandler
{
   /**
    * handle writes this into each item and getName returns it, so the two always match.
    */
   private static final String TOOL_NAME = "SimpleAngleMeasuremenTool";

   @Override
   public ImageFilter createReader(final MeasurementItem markup)
         throws DicomException
   {
      final Coordinate4D position = markup.getMarkupPosition();
      final Coordinate4D vector1 = markup.getVector1();
      final Coordinate4D vector2 = markup.getVector2();
      final String[] text = markup.getText();
      final Coordinate4D textOffset = markup.getTextOffset();
      // Only the position and the two vectors are checked; the text and its offset are passed on
      // as read.
      if (position == null || vector1 == null || vector2 == null)
      {
         throw new DicomException(
               "DICOM missing position, vector 1 or vector 2 for item "
                     + markup.getIndex());
      }
      else
      {
         // The values are read once and captured, so each createImage call builds a new tool from
         // the same geometry.
         return new ImageFilter()
         {
            @Override
            public Measurement createImage(ImageSeries image, ImageId id)
            {
               AbstractMeasurement m = new SimpleAngleMeasurementTool(image, id,
                     position, vector1, vector2);
               m.setLabelLines(text);
               m.setAnchorPoint(textOffset);
               return m;
            }
         };
      }
   }

   @Override
   public void handle(MeasurementItem markup, Measurement measurement)
         throws DicomException
   {
      // Any measurement that is not a SimpleAngleMeasurementTool throws ClassCastException here.
      SimpleAngleMeasurementTool tool = (SimpleAngleMeasurementTool) measurement;
      markup.setMarkup(TOOL_NAME, measurement);
      markup.setVector1(tool.getStartVector());
      markup.setVector2(tool.getEndVector());
   }

   public static PluginRegistration createDescriptor()
   {
      return new PluginRegistration()
      {
         @Override
         public String getName()
         {
            return TOOL_NAME;
         }

         @Override
         public ReaderFactory getReaderFactory()
         {
            return new SimpleAngleMeasurementCodec();
         }

         @Override
         public DataHandler getResultHandler()
         {
            return new SimpleAngleMeasurementCodec();
         }
      };
   }
}
