/*
 * Adapts mammography view sets to the StepFactory interface. Every call wraps the view set in a
 * ViewRule with an empty set and map and hands it to a new MammographyLayoutBuilder.
 */
package MelvaVo;

import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

import java.util.Collections;

public class MammographyLayoutProvider implements StepFactory
{
   public boolean isSupported(final MammographyViewSet viewSet)
   {
      return new MammographyLayoutBuilder().canLayout(toLayoutInput(viewSet));
   }

   public IntPoint createOrientation(final MammographyViewSet viewSet, final AnatomicalOrientation orientation, final int slot)
   {
      return buildOrientation(viewSet, orientation, slot);
   }

   private static IntPoint buildOrientation(final MammographyViewSet viewSet, final AnatomicalOrientation orientation, final int slot)
   {
      final ViewRule layout = toLayoutInput(viewSet);
      return new MammographyLayoutBuilder().layoutSteps(layout, orientation, slot);
   }

   private static ViewRule toLayoutInput(final MammographyViewSet viewSet)
   {
      return new ViewRule(viewSet, Collections.EMPTY_SET, Collections.EMPTY_MAP);
   }

   @Override
   public IntPoint createStep(final KeyedSet set, final AnatomicalOrientation orientation, final int slot)
   {
      // The cast makes any KeyedSet that is not a MammographyViewSet fail with ClassCastException,
      // here and in isApplicable.
      return this.createOrientation((MammographyViewSet) set, orientation, slot);
   }

   @Override
   public boolean isApplicable(final KeyedSet set)
   {
      return this.isSupported((MammographyViewSet) set);
   }
}
