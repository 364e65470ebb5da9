/*
 * Maps category keys to shared LayoutCategory instances that a static block registers once.
 * forCategory looks up the instance for a given category.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.Category;

import java.util.HashMap;
import java.util.Map;

public abstract class LayoutCategory
{
   private static final Map metadataByCategory = new HashMap();

   static
   {
      metadataByCategory.put(CategoryKeys.ROLE, new RoleColumnMetadata());
      metadataByCategory.put(CategoryKeys.MONITOR_LAYOUT, new MonitorLayoutCategory());
   }

   public static LayoutCategory forCategory(final Category category)
   {
      // Only ROLE and MONITOR_LAYOUT are registered, so any other category raises
      // IllegalArgumentException instead of returning null.
      if (!metadataByCategory.containsKey(category))
      {
         throw new IllegalArgumentException("No metadata for category " + category);
      }

      return (LayoutCategory) metadataByCategory.get(category);
   }

   public abstract String getLocalizedName(String pluralizer);

   public abstract String getDescription();
}
