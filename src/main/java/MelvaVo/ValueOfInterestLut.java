/*
 * Builds a 16-bit lookup table over a value-of-interest range. Each integer input is mapped
 * through the luminance function and window level, scaled by 65535 and rounded. The flat runs at
 * both ends are then trimmed, so the table starts just before its output starts changing and ends
 * where it stops.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.rendering.PixelDisplayValueMappingFunction;
import com.syrobex.tools.lib.math.DoubleRange;

import java.util.Arrays;

public class ValueOfInterestLut {
   private static final int BIT_DEPTH = 16;
   private static final int MAX_VALUE_16BIT = (1 << BIT_DEPTH) - 1;
   
   public static IndexedIntArray createLookupTable(PixelDisplayValueMappingFunction luminanceFunction, WindowLevel windowLevel, DoubleRange valueOfInterest) throws DicomException {
      int voiMinimum = (int)Math.round(valueOfInterest.getMinimum());
      int voiMaximum = (int)Math.round(valueOfInterest.getMaximum());
      // One slot per integer in the range; for example, 100..355 gives a width of 255 and 256
      // entries.
      int[] lut = new int[(int)Math.round(valueOfInterest.getWidth()) + 1];
      
      int arrayIndex = 0;
      for (int value = voiMinimum; value <= voiMaximum; value++) {
         double displayValue = luminanceFunction.getDisplayValue(value, windowLevel);
         double absoluteValue = displayValue * MAX_VALUE_16BIT;
         int pixelValue = roundToInt(absoluteValue);
         lut[arrayIndex++] = pixelValue;
      }
      
      // For [0,0,0,5,9,65535,65535], start is 2 and end is 5, which keeps [0,5,9,65535] with first
      // input voiMinimum + 2; one copy of each end plateau stays.
      int startIndex = findFirstChange(lut);
      int endIndex = findLastChange(lut);
      // Only a constant table of two or more entries puts start after end.
      if (startIndex > endIndex) {
         throw new DicomException("The value of interest lookup table has a slope of 0.");
      }
      int[] trimmedLut = Arrays.copyOfRange(lut, startIndex, endIndex + 1);
      return new IndexedIntArray(trimmedLut, voiMinimum + startIndex, BIT_DEPTH);
   }

   /** 
    * Returns the index such that the value at that index is different
    * from the value at the next index.
    */
   private static int findFirstChange(int[] lut) {
      int previousValue = lut[0];
      for (int index = 1; index < lut.length; index++) {
         if (lut[index] != previousValue) {
            return index - 1;
         }
         previousValue = lut[index];
      }
      return lut.length - 1;
   }

   /** 
    * Returns the index such that the value at that index is different
    * from the value at the previous index, starting from the end of the array.
    */
   private static int findLastChange(int[] lut) {
      int nextValue = lut[lut.length - 1];
      for (int index = lut.length - 2; index >= 0; index--) {
         if (lut[index] != nextValue) {
            return index + 1;
         }
         nextValue = lut[index];
      }
      return 0;
   }

   /**
    * Rounds half up, so 2.5 gives 3; a negative display value throws.
    */
   private static int roundToInt(double value) {
      if (value < 0.0) {
         throw new IllegalArgumentException("The specified value is negative: " + value);
      }
      return (int)(value + 0.5);
   }
}
