/*
 * Renders one DICOM element of an image as overlay text, with a prefix, suffix, units and optional
 * number format looked up by the element's tag. The tag given at construction drives the label,
 * the value read through the value series' header accessor, and the display properties.
 */
package MelvaVo;

import StringUtilities.PrintfFormat;
import StringUtilities.StringCheck;

import Viewer.Imaging.SliceDisplay.DicomOverlayElementDisplayProperties;

import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;

/**
 * Displays the value of the given data element with the prefix, suffix and units provided by its DicomOverlayElementDisplayProperties.
 */
public class DicomOverlayText extends ViewerTextOverlay
{
   private final int elementTag;

   public DicomOverlayText(String text, int elementTag)
   {
      // The label is the text split at camel-case boundaries, followed by the formatted tag only
      // when the tag is positive.
      super(text, AttributeLabels.splitCamelCase(text) + (elementTag > 0 ? (" " + AttributeLabels.formatTag(elementTag)) : ""));
      this.elementTag = elementTag;
   }

   @Override
   public String formatValue(Attributes attributes, ImageSeries currentContext, ImageId currentImageId, ImageSeries valueContext, ImageId valueImageId)
   {
      // When no display properties exist for the tag, prefix, suffix and units stay empty and no
      // number format is applied.
      DicomOverlayElementDisplayProperties displayProperties = DicomOverlayElementDisplayProperties.lookup(elementTag);
      String name = "";
      String suffix = "";
      String units = "";

      if (displayProperties != null)
      {
         name = displayProperties.getPrefix();
         suffix = displayProperties.getSuffix();
         units = displayProperties.getUnits();
      }

      // The value comes from valueContext and valueImageId; the current series and image are not
      // used here.
      SeriesHeader header = valueContext.getSeriesHeader();
      Object value = getElementValue(header.getValueAccessor(valueImageId));
      String elementValue = SeriesHeader.getElementUiString(elementTag, value);

      name = StringCheck.isStringBlank(name) ? "" : name;

      if (StringCheck.isStringBlank(elementValue))
      {
         if (attributes.isQuiet())
         {
            return "";
         }
         // Without a value the result is a placeholder such as prefix "HR " with units "bpm"
         // giving "HR -bpm", unless the attributes ask for quiet output.
         return name + "-" + suffix + units;
      }

      if (displayProperties != null && displayProperties.getNumberFormat() != null)
      {
         try
         {
            // The text is parsed as a double before formatting, so a non-numeric value throws and
            // keeps its original text.
            elementValue = new PrintfFormat(displayProperties.getNumberFormat()).sprintf(Double.valueOf(elementValue).doubleValue());
         }
         catch (Exception e)
         {
            // the value is not a number, so the original value is kept
         }
      }

      suffix = StringCheck.isStringBlank(suffix) ? "" : suffix;
      units = StringCheck.isStringBlank(units) ? "" : units;
      return name + elementValue + suffix + units;
   }

   public int getElementTag()
   {
      return elementTag;
   }

   public Object getElementValue(ImageDicomValueAccessor accessor)
   {
      return accessor.getElementValue(elementTag);
   }
}
