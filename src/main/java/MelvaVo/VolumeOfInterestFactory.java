/*
 * Writes volume-of-interest snapshot data into a markup annotation through handle, and through
 * createReader turns an annotation back into a filter that builds a VolumeRegionMeasurement for
 * each image. Readers for the same volume index share one VolumeOfInterestTool held in this
 * instance's map. createDescriptor returns a new factory from each getter, so the reader factory
 * and the result handler do not share that map.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VolumeOfInterestFactory implements ReaderFactory, DataHandler
{
  private static final String volumeOfInterestName = "Volume Of Interest";

  /**
   * Maps an Integer volume index to the VolumeOfInterestTool reused for that index.
   */
  private final Map toolByIndex = new HashMap();

  @Override
  public void handle(MeasurementItem markupAnnotation, Measurement result)
      throws DicomException
  {
    // Throws ClassCastException unless the result is a VolumeSnapshotTool.
    VolumeSnapshotTool snapshot = (VolumeSnapshotTool)result;
    markupAnnotation.setMarkup(volumeOfInterestName, snapshot);
    markupAnnotation.setPolygons(snapshot.getPolygons());
    markupAnnotation.setSliceSeparation(snapshot.getCubicScale());
    markupAnnotation.setVolumeOfInterest(snapshot.getIndex());
  }

  @Override
  public ImageFilter createReader(MeasurementItem markupAnnotation)
      throws DicomException
  {
    // Every annotation value is read once, when createReader runs, and the returned filter uses
    // those captured references.
    final Coordinate4D markupPosition = markupAnnotation.getMarkupPosition();
    final List polygons = markupAnnotation.getPolygons();
    final double sliceSeparation =  markupAnnotation.getSliceSeparation();
    final int volumeOfInterest =  markupAnnotation.getVolumeOfInterest();
    final String[] labelLines = markupAnnotation.getText();
    final Coordinate4D textOffset = markupAnnotation.getTextOffset();
    final VolumeOfInterestTool tool = getOrCreateCache(volumeOfInterest);

    return
        new ImageFilter()
        {
          @Override
          public Measurement createImage(ImageSeries imageContext,
                                          ImageId displayTransforms)
          {
            VolumeRegionMeasurement measure = new VolumeRegionMeasurement(
                    imageContext, displayTransforms, tool, sliceSeparation, markupPosition, polygons);
            measure.setLabelLines(labelLines);
            measure.setAnchorPoint(textOffset);
            return measure;
          }
        };
  }

  private VolumeOfInterestTool getOrCreateCache(int volumeOfInterest)
  {
    // The first call for index 2 creates and stores a tool, and a later call for index 2 returns
    // that same tool; index 3 gets a new one.
    VolumeOfInterestTool regionData = (VolumeOfInterestTool)toolByIndex.get(new Integer(volumeOfInterest));
    if(regionData == null)
    {
      regionData = new VolumeOfInterestTool(volumeOfInterest);
      toolByIndex.put(new Integer(volumeOfInterest), regionData);
    }
    return regionData;
  }

  public static PluginRegistration createDescriptor()
  {
    // Each getter builds a separate factory instance, each with its own tool map.
    return new PluginRegistration()
    {
      @Override
      public String getName()
      {
        return volumeOfInterestName;
      }

      @Override
      public ReaderFactory getReaderFactory()
      {
        return new VolumeOfInterestFactory();
      }

      @Override
      public DataHandler getResultHandler()
      {
        return new VolumeOfInterestFactory();
      }
    };
  }
}
