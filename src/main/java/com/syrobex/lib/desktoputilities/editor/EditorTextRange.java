/*
 * Holds an immutable pair of character offsets into editor text. The constructor checks that start
 * is not negative and is never after end, and equality and hashing use both offsets.
 */
package com.syrobex.lib.desktoputilities.editor;

import com.google.common.base.Preconditions;

public class EditorTextRange implements TextRange
{
   /**
    * Both offsets are Integer.MAX_VALUE, which passes the constructor checks and starts past any
    * real text.
    */
   public static final EditorTextRange NULL_RANGE = new EditorTextRange(Integer.MAX_VALUE, Integer.MAX_VALUE);

   private final int mStart;
   private final int mEnd;

   public EditorTextRange(int start, int end)
   {
      Preconditions.checkArgument(start >= 0, "start of range index must be positive.");
      Preconditions.checkArgument(start <= end, "end of range index cannot be before start.");

      mStart = start;
      mEnd = end;
   }

   public int getStart()
   {
      return mStart;
   }

   public int getEnd()
   {
      return mEnd;
   }

   /**
    * Both ends are inclusive, so a range from 2 to 5 contains 2 and 5 but not 6.
    */
   public boolean containsPosition(int position)
   {
      return position >= mStart && position <= mEnd;
   }

   @Override
   public int hashCode()
   {
      // For start 2 and end 5 this gives 31 * (31 + 5) + 2 = 1118.
      final int prime = 31;
      int result = 1;
      result = prime * result + mEnd;
      result = prime * result + mStart;
      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      // Because the exact classes are compared, a subclass instance never equals an
      // EditorTextRange.
      if (getClass() != obj.getClass())
         return false;
      EditorTextRange other = (EditorTextRange)obj;
      if (mEnd != other.mEnd)
         return false;
      if (mStart != other.mStart)
         return false;
      return true;
   }

   @Override
   public String toString()
   {
      StringBuilder builder = new StringBuilder();
      builder.append("EditorTextRange [Start=");
      builder.append(mStart);
      builder.append(", End=");
      builder.append(mEnd);
      builder.append("]");
      return builder.toString();
   }
}
