/*
 * Sorts roaming template identifiers by template name, ignoring case.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class TemplateSorter
{
   public final static Comparator TEMPLATE_NAME_COMPARATOR = new Comparator()
   {
      @Override
      public int compare(Object o1, Object o2)
      {
         // Both arguments are cast to RoamingTemplateIdentifier, so any other type throws
         // ClassCastException. A null template name makes CASE_INSENSITIVE_ORDER throw.
         return String.CASE_INSENSITIVE_ORDER.compare(((RoamingTemplateIdentifier)o1).getTemplateName(), ((RoamingTemplateIdentifier)o2).getTemplateName());
      }
   };
   
   public static List sortedTemplates(Set templates)
   {
      // The set is copied into a new list and left unchanged. The sort is stable, so names equal
      // except for case stay in the set's iteration order.
      List result = new ArrayList(templates);
      Collections.sort(result, TEMPLATE_NAME_COMPARATOR);
      return result;
   }
}
