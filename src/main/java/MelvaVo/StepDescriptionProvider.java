/*
 * A LayoutStepEntry is labelled with its own label and is enabled. CriteriaGroupWrapper and null
 * get a blank label, and null counts as enabled. getLabel throws for any other type, and nothing
 * is ever visible.
 */
package MelvaVo;

/**
 * Provides labels and flags for step definitions.
 */
public class StepDescriptionProvider implements ItemDescriber
{
   @Override
   public String getLabel(KeyedSet def)
   {
      if (def == null) return "";
      if (def instanceof CriteriaGroupWrapper)
      {
         return "";
      }
      else if (def instanceof LayoutStepEntry)
      {
         return ((LayoutStepEntry) def).getLabel();
      }
      else
      {
         throw new IllegalArgumentException(
               "Unsupported step definition type: " + def.getClass());
      }
   }

   @Override
   public boolean isEnabled(KeyedSet def)
   {
      if (def == null) return true;
      return (def instanceof LayoutStepEntry);
   }

   @Override
   public boolean isVisible(KeyedSet def)
   {
      return false;
   }
}
