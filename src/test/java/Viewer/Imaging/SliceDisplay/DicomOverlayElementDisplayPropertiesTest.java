package Viewer.Imaging.SliceDisplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garberex.dicom.DDict;

import org.junit.jupiter.api.Test;

class DicomOverlayElementDisplayPropertiesTest
{
   @Test
   void looksUpTheShippedTableByGroupAndElement()
   {
      DicomOverlayElementDisplayProperties patientId = DicomOverlayElementDisplayProperties.lookup(DDict.lookupDDict(0x0010, 0x0020));
      assertEquals("-", patientId.getPlaceholderText());
      assertEquals("", patientId.getPrefix());
      assertNull(patientId.getNumberFormat());
      assertNull(DicomOverlayElementDisplayProperties.lookup(DDict.lookupDDict(0x0008, 0x0060)));
      assertNull(DicomOverlayElementDisplayProperties.lookup(-1));
   }
}
