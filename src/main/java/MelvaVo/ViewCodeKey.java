/*
 * Key combining a mammography view code with an unordered set of views, for use in hashed
 * collections. The constructor copies the views into an unmodifiable HashSet, so later changes to
 * the caller's collection have no effect, and order and duplicates are ignored. For example, views
 * [A, B, A] and [B, A] with the same code give equal keys and equal hash codes.
 */
package MelvaVo;

import com.syrobex.datamodels.dicom.mammography.MammographyViewCode;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ViewCodeKey
{
   private final MammographyViewCode viewCode;
   private final Set views;

   public ViewCodeKey(final MammographyViewCode viewCode, final Collection views)
   {
      this.viewCode = viewCode;
      // A null views collection throws NullPointerException here.
      this.views = Collections.unmodifiableSet(new HashSet(views));
   }

   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((viewCode == null) ? 0 : viewCode.hashCode());
      result = prime * result + ((views == null) ? 0 : views.hashCode());
      return result;
   }

   @Override
   public boolean equals(final Object obj)
   {
      if ( this == obj )
      {
         return true;
      }
      if ( obj == null )
      {
         return false;
      }
      // Comparing exact classes means an instance of a subclass is never equal to a plain
      // ViewCodeKey.
      if ( getClass() != obj.getClass() )
      {
         return false;
      }
      final ViewCodeKey other = (ViewCodeKey)obj;
      if ( viewCode == null )
      {
         if ( other.viewCode != null )
         {
            return false;
         }
      }
      else if ( !viewCode.equals(other.viewCode) )
      {
         return false;
      }
      if ( views == null )
      {
         if ( other.views != null )
         {
            return false;
         }
      }
      else if ( !views.equals(other.views) )
      {
         return false;
      }
      return true;
   }
}
