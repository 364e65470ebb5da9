/*
 * Toolbar action that reads the accession number of the study in the selected series view and,
 * when the launcher accepts that number's suffix, passes the number with the suffix removed to the
 * static accession search.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class CernerLaunchAction extends OsxAwareAction {
   private final ToolContext context;
   private final CernerVdiIntegration launcher;

   public CernerLaunchAction(ViewerFrame context, CernerVdiIntegration launcher) {
      this.context = context;
      this.launcher = launcher;
   }

   @Override
   public void executeAction(ActionEvent event) {
      FilmBox filmBox = context.getImageLayout().getSelectedSeriesView();
      if (filmBox != null) {
         SessionSeries series = filmBox.getSeriesDataset();
         if (series != null) {
            String accessionNumber = series.getStudy().getAccessionNumber();
            if (this.launcher.isSupportedPostFix(accessionNumber)) {
               CernerVdiInvoker.searchAccession(this.launcher.stripPostFix(accessionNumber));
            }
         }
      }
   }

   public JButton createButton() {
      return new ToolbarButton(this.createAction());
   }

   private Action createAction() {
      // This instance is passed as the action target, so clicks on the button created by
      // createButton reach executeAction.
      return ActionBuilder.createAction("", "Launch Cerner Radiology Desktop", this.createIcon(), this);
   }

   private ImageIcon createIcon() {
      return IconLoader.getIcon("CernerVDI.png");
   }
}
