/*
 * Builds ReferencedImageIdentifier values for images from the series header: SOP instance UID, SOP
 * class UID and frame. getReferencedImages resolves each ImageId through the context before
 * delegating to getReferencedImage. That method falls back to the modality's default SOP class
 * when the header has none, and reports frame -1 unless header element 464 is greater than 1.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.garberex.dicom.DicomException;
import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReferencedImageUtils
{
    /**
     * Throws IllegalArgumentException, not DicomException, when the modality has no default SOP
     * class.
     */
    private static String getDefaultSopClassUid(Modality modality)
    throws DicomException
  {
    String sopClassUid = modality.getDefaultSopClassUid();
    if (sopClassUid == null) {
      throw new IllegalArgumentException("No default SOP class for modality " + modality);
    }
    return sopClassUid;
  }
  
  public static List getReferencedImages(ImageSeries context, List images) throws DicomException {
    List refImages = new ArrayList(images.size());
    Iterator iter = images.iterator();
    while (iter.hasNext())
    {
      ImageId curImage = (ImageId)iter.next();
      // Each id goes through resolveSeries and resolveImageId first, and the identifier is built
      // from what those return. The output keeps the input order, one entry per image.
      ReferencedImageIdentifier refImage = getReferencedImage(context.resolveSeries(curImage), context.resolveImageId(curImage));
      refImages.add(refImage);
    }
    return refImages;
  }
  
  public static ReferencedImageIdentifier getReferencedImage(ImageSeries context, ImageId curImage) throws DicomException
  {
    SeriesHeader header = context.getSeriesHeader();
    String sopClassUid = header.getElementValueString(curImage, 62, null);
    // An empty or missing value falls back to the modality default, which can throw.
    if (StringCheck.isStringEmpty(sopClassUid)) {
      sopClassUid = getDefaultSopClassUid(context.getModality());
    }
    int frame = -1;
    // When the element is absent, the default of 1 leaves frame at -1. A value of 2 or more takes
    // the number from getFrameNumber.
    if (header.getElementValueInt(curImage, 464, 1) > 1)
    {
      frame = SeriesHeaderUtils.getFrameNumber(header, curImage);
    }
    return new ReferencedImageIdentifier(header.getImageSopInstanceUid(curImage), sopClassUid, Integer.valueOf(frame));
  }
}
