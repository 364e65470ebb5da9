/*
 * Handles the cached-studies delete action. It finds the search pane from the event, then loads
 * all models of the study selection through SeriesLocatorUtilities, handing the result to a
 * SeriesGroupingCallback built from this listener and the pane.
 */
package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class CacheDeleteStudiesListener implements ActionListener
{
   public final ProtocolRepository repository;

   public CacheDeleteStudiesListener(final ProtocolRepository repository)
   {
      this.repository = repository;
   }

   @Override
   public void actionPerformed(final ActionEvent e)
   {
      final DetailPanelData pane = SearchUtilities.findSearchPane(e);
      if ( pane == null )
      {
         return;
      }
      final SeriesGroupingCallback seriesGrouperCallback = new SeriesGroupingCallback(this, pane);
      SeriesLocatorUtilities.load(CacheDeleteMenus.getStudySelection(e).getAllModels(), seriesGrouperCallback);
   }
}
