/*
 * Pairs a mammography view with a chronology tag as a value object. Equality and hash code cover
 * both parts, so the key can be used in hash-based maps and sets, and either part may be null.
 */
package MelvaVo;

import com.syrobex.datamodels.dicom.mammography.MammographyView;

/**
 * A key for storing mammography views, comprised of both the mammography view
 * and view side.
 * 
 */
public class MammographyViewChronologyKey
{
   private final MammographyView view;
   private final ChronologyTag viewSide;

   public MammographyViewChronologyKey(MammographyView view, ChronologyTag viewSide)
   {
      this.view = view;
      this.viewSide = viewSide;
   }

   public MammographyView getView()
   {
      return view;
   }

   public ChronologyTag getViewSide()
   {
      return viewSide;
   }

   @Override
   public String toString()
   {
      return viewSide + " " + view;
   }

   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      // A null part adds 0, so a key with both parts null hashes to 31 * (31 * 1 + 0) + 0 = 961.
      // The tag is mixed in before the view, so swapping the two values changes the hash.
      result = prime * result + ((viewSide == null) ? 0 : viewSide.hashCode());
      result = prime * result + ((view == null) ? 0 : view.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      // Compares exact classes rather than using instanceof, so a subclass instance never equals a
      // plain key and equals stays symmetric.
      if (getClass() != obj.getClass())
         return false;
      MammographyViewChronologyKey other = (MammographyViewChronologyKey) obj;
      // A null part matches only a null part; otherwise the tag's own equals decides first, then
      // the view's.
      if (viewSide == null)
      {
         if (other.viewSide != null)
            return false;
      }
      else if (!viewSide.equals(other.viewSide))
         return false;
      if (view == null)
      {
         if (other.view != null)
            return false;
      }
      else if (!view.equals(other.view))
         return false;
      return true;
   }

}
