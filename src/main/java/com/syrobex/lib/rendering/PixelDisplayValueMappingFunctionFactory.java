/*
 * Creates the three kinds of pixel-to-display mapping: linear, sigmoid and tabular. Each one
 * treats a window width of 0.0 as a hard threshold at the window centre. Otherwise, each
 * normalizes the pixel value against the window's range before shaping it.
 */
package com.syrobex.lib.rendering;

import com.google.common.base.Optional;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.tools.lib.math.DoubleRange;
import com.syrobex.tools.lib.math.RangeUtilities;

public class PixelDisplayValueMappingFunctionFactory
{
   public static PixelDisplayValueMappingFunction createLinearFunction()
   {
      return new PixelDisplayValueMappingFunction()
      {
         @Override
         public double getDisplayValue(double pixelValue, WindowLevel windowLevel)
         {
            // A zero width gives no range to normalize over: values at or below the centre map to
            // 0.0 and values above it map to 1.0.
            if (windowLevel.getWidth() == 0.0)
            {
               return pixelValue <= windowLevel.getCentre() ? 0.0 : 1.0;
            }

            double normalizedPixelDisplayValue =
               RangeUtilities.normalize(pixelValue, windowLevel.toRange());

            // Clamping makes values outside the window saturate at 0.0 or 1.0.
            return RangeUtilities.clamp(normalizedPixelDisplayValue, 0.0, 1.0);
         }

         @Override
         public FunctionType getFunctionType()
         {
            return FunctionType.LINEAR;
         }
      };
   }

   public static PixelDisplayValueMappingFunction createSigmoidFunction()
   {
      return new PixelDisplayValueMappingFunction()
      {
         @Override
         public double getDisplayValue(double pixelValue, WindowLevel windowLevel)
         {
            if (windowLevel.getWidth() == 0.0)
            {
               return pixelValue <= windowLevel.getCentre() ? 0.0 : 1.0;
            }

            double normalizedPixelDisplayValue =
               RangeUtilities.normalize(pixelValue, windowLevel.toRange());

            // Subtracting 0.5 centres the logistic curve, so a normalized 0.5 maps to 0.5. The
            // result is not clamped: a normalized 1.0 gives about 0.881, 0.0 gives about 0.119,
            // and outputs never reach 0 or 1.
            return applySigmoid(normalizedPixelDisplayValue - 0.5);
         }

         private double applySigmoid(double x)
         {
            return 1.0 / (1.0 + Math.exp(-4.0 * x));
         }

         @Override
         public FunctionType getFunctionType()
         {
            return FunctionType.SIGMOID;
         }
      };
   }

   /**
    * The only way to create a tabular function, since its constructor is private.
    */
   public static TabularPixelDisplayValueMappingFunction createTabularFunction(final LookupTable lookupTable,
      final int lookupTableIndex, final DoubleRange realPixelValueRange)
   {
      return new TabularPixelDisplayValueMappingFunction(lookupTable, lookupTableIndex, realPixelValueRange);
   }

   public static class TabularPixelDisplayValueMappingFunction
      implements PixelDisplayValueMappingFunction
   {
      private final LookupTable mLookupTable;
      /**
       * Stored and returned only; the mapping itself never uses it.
       */
      private final int mLookupTableIndex;
      private final DoubleRange mRealPixelValueRange;

      private TabularPixelDisplayValueMappingFunction(LookupTable lookupTable, int lookupTableIndex,
         DoubleRange realPixelValueRange)
      {
         mLookupTable = lookupTable;
         mLookupTableIndex = lookupTableIndex;
         mRealPixelValueRange = realPixelValueRange;
      }

      @Override
      public double getDisplayValue(double pixelValue, WindowLevel windowLevel)
      {
         final double realValue;
         // With zero width the threshold picks the bottom or the top of the real range instead of
         // 0 or 1.
         if (windowLevel.getWidth() == 0.0)
         {
            realValue =
               pixelValue <= windowLevel.getCentre() ? mRealPixelValueRange.getMinimum()
                  : mRealPixelValueRange.getMaximum();
         }
         else
         {
            double normalizedDataValue = RangeUtilities.normalize(pixelValue, windowLevel.toRange());
            // The window position is carried over into the real value range before the table
            // lookup.
            realValue = RangeUtilities.denormalize(normalizedDataValue, mRealPixelValueRange);
         }

         // Math.round rounds halves up, so 12.5 becomes index 13. lookupNormalized then clamps the
         // index to the table and divides by the output mask: for example, entry 128 with mask 255
         // gives about 0.502.
         int pixelValueRoundedToTableIndex = (int)Math.round(realValue);
         return mLookupTable.lookupNormalized(pixelValueRoundedToTableIndex);
      }

      @Override
      public FunctionType getFunctionType()
      {
         return FunctionType.TABULAR;
      }

      public int getLookupTableIndex()
      {
         return mLookupTableIndex;
      }

      public Optional getLookupTableExplanation()
      {
         return mLookupTable.getExplanation();
      }
   }
}
