/*
 * Adapts a LookupTable to the Transform1D interface. Forward and inverse values are cast to int
 * before use. The forward lookup clamps out-of-table values to the table's ends.
 */
package com.syrobex.lib.rendering;

import com.syrobex.lib.imaging.transform.Transform1D;
import com.syrobex.lib.imaging.transform.TransformException;

public class LookupTableTransform1D extends Transform1D
{
   private final LookupTable mLookupTable;

   public LookupTableTransform1D(LookupTable lookupTable)
   {
      mLookupTable = lookupTable;
   }

   @Override
   public final double transform(double v)
   {
      // The cast truncates toward zero: 3.9 looks up 3 and -3.9 looks up -3.
      return mLookupTable.lookup((int)v);
   }

   @Override
   public final double inverseTransform(double v)
   {
      try
      {
         return mLookupTable.inverseLookup((int)v);
      }
      catch (TransformException e)
      {
         // inverseLookup fails when the table is empty or has any decreasing step. That checked
         // exception is rethrown unchecked, as UnsupportedOperationException.
         throw new UnsupportedOperationException(e);
      }
   }
}
