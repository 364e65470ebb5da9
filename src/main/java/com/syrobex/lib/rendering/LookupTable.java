package com.syrobex.lib.rendering;

import com.google.common.base.Optional;
import com.syrobex.lib.imaging.transform.TransformException;

import java.util.Arrays;

/**
 * Integer table indexed by the raw value minus an offset; it is invertible only when non-empty and
 * non-decreasing.
 */
public class LookupTable
{
   private final int[]           mData;
   private final int             mOffset;
   private final int             mOutputRange;
   private final boolean         mIsInvertable;
   private final Optional mExplanation;

   public LookupTable(int[] data, int offset)
   {
      this(data, offset, Optional.absent());
   }

   /**
    * Throws when data is empty, because findOutputRange reads the first element.
    */
   public LookupTable(int[] data, int offset, Optional explanation)
   {
      mData = data;
      mOffset = offset;
      mOutputRange = findOutputRange(mData);
      mIsInvertable = checkArray(mData);
      mExplanation = explanation;
   }

   public Optional getExplanation()
   {
      return mExplanation;
   }

   public boolean isInvertable()
   {
      return mIsInvertable;
   }

   /**
    * Maps a raw pixel value to the table entry, clamping the index to the table bounds.
    * 
    * @return the table value at the clamped index
    */
   public int lookup(int rawPixelValue)
   {
      // Out-of-range values are clamped, so with offset 100 an input of 50 reads entry 0.
      int index = Math.min(Math.max(rawPixelValue - mOffset, 0), mData.length - 1);
      return mData[index];
   }

   /**
    * Returns the last index of the run of entries equal to v that starts at i.
    */
   private int scanForward(final int i, final int v)
   {
      for (int i2 = i + 1; i2 < mData.length; i2++)
      {
         if (mData[i2] > v)
         {
            return i2 - 1;
         } 
      }

      return mData.length - 1;
   }

   /**
    * Returns the first index of the run of entries equal to v that ends at i.
    */
   private int scanBackward(final int i, final int v)
   {
      for (int i2 = i - 1; i2 >= 0; i2--)
      {
         if (mData[i2] < v)
         {
            return i2 + 1;
         } 
      }
      return 0;
   }

   /**
    * @return integer pixel value
    */
   public int inverseLookup(int pixelValue)
      throws TransformException
   {
      if (!mIsInvertable)
      {
         throw new TransformException("LookupTable is not invertable.");
      } 

      // Binary search needs the non-decreasing order that mIsInvertable guarantees.
      int i = Arrays.binarySearch(mData, pixelValue);

      if (i < 0)
      {
         // Takes the nearest entry; on a tie the higher index wins, so data {0,10} with value 5
         // gives index 1.
         i = -i - 1;
         if (i >= mData.length)
         {
            i = mData.length - 1;
         } 
         else if (i > 0)
         {
            int d1 = pixelValue - mData[i - 1];
            int d2 = mData[i] - pixelValue;
            if (d1 < d2)
            {
               i--;
            } 
         } 

         return i + mOffset;
      }

      // For repeated values, returns the middle of the equal run; indices 2 to 5 give 3.
      final int iFwd = scanForward(i, pixelValue);
      final int iBwd = scanBackward(i, pixelValue);

      return iBwd + (iFwd - iBwd) / 2 + mOffset;
   }

   /**
    * @return value from 0.0 to 1.0
    */
   public double lookupNormalized(int s)
   {
      return (double)lookup(s) / (double)mOutputRange;
   }

   private static boolean checkArray(int[] data)
   {
      if (data.length < 1)
      {
         return false;
      } 

      for (int i = 1; i < data.length; i++)
      {
         if (data[i] - data[i - 1] < 0)
         {
            return false;
         } 
      }

      return true;
   }

   /**
    * @return all-ones bit mask covering the larger of the first and last values in data, or 0 if both are zero;
    *         needed as a normalization factor and to check the range of the data
    */
   private static int findOutputRange(int[] data)
   {
      int max = Math.max(data[0], data[data.length - 1]);
      int n = 0;
      while (max != 0)
      {
         // unsigned shift to make sure the number doesn't end up negative
         max >>>= 1;
         n++;
      }

      // create a safe integer of maximal value
      int j = 1 << n;
      return j - 1;
   }

}
