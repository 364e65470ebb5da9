/*
 * Action bound to one study at construction. Only for the SELECT-THUMBNAIL-STUDY command, it logs
 * the chosen study with its order id and passes the study to the SeriesSelectionListener; other
 * commands do nothing.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public class ThumbnailStudySelectAction extends OsxAwareAction {

   private final SeriesSelectionListener studySelector;
   private final SessionStudy study;

   public ThumbnailStudySelectAction(SeriesSelectionListener studySelector, SessionStudy study2) {
      this.studySelector = studySelector;
      this.study = study2;
   }

   @Override
   public void executeAction(ActionEvent event) {
      if (event.getActionCommand().equals("SELECT-THUMBNAIL-STUDY")) {
         Log.trace("User selected " + new SimpleOrderId(study) + ", " + study + " from thumbnail patient menu");
         studySelector.onSeriesSelected(study);
      }
   }
}
