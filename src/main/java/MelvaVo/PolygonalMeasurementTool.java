/*
 * A plugin that converts freehand ROI measurements to and from a stored markup item. handle stores
 * a measurement and its polygons in the item under the tool name. createReader reads position,
 * polygons, text and text offset from an item and returns a filter that rebuilds a
 * FreehandRoiMeasurement for a given series and image. getDescriptor registers the tool and
 * creates a new instance for each role.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;

import java.util.List;

public class PolygonalMeasurementTool implements ReaderFactory, DataHandler {
  private static final String TOOL_NAME = "PolygonalMeasurementTool";

  @Override
  public void handle(MeasurementItem markup, Measurement result) throws DicomException {
    // Any other measurement type fails this cast with ClassCastException.
    FreehandRoiMeasurement measurement = (FreehandRoiMeasurement) result;
    markup.setMarkup("PolygonalMeasurementTool", measurement);
    markup.setPolygons(measurement.getPolygons());
  }

  @Override
  public ImageFilter createReader(MeasurementItem markup) throws DicomException {
    // These values are read when the reader is created, not each time createImage runs.
    final Coordinate4D position = markup.getMarkupPosition();
    final List polygons = markup.getPolygons();
    final String[] text = markup.getText();
    final Coordinate4D textOffset = markup.getTextOffset();

    return new ImageFilter() {
      @Override
      public Measurement createImage(ImageSeries c, ImageId id) {
        FreehandRoiMeasurement freehand = new FreehandRoiMeasurement(c, id, position, polygons);
        freehand.setLabelLines(text);
        freehand.setAnchorPoint(textOffset);
        return freehand;
      }
    };
  }

  /**
   * Each call returns a new registration, and each getter builds a new tool instance.
   */
  public static PluginRegistration getDescriptor() {
    return new PluginRegistration() {

      @Override
      public String getName() {
        return "PolygonalMeasurementTool";
      }

      @Override
      public ReaderFactory getReaderFactory() {
        return new PolygonalMeasurementTool();
      }

      @Override
      public DataHandler getResultHandler() {
        return new PolygonalMeasurementTool();
      }

    };
  }

}
