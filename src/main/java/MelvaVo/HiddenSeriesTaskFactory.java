/*
 * Builds tasks that, when called, read PatientSeriesDataModel.HiddenSeriesLocationProperty from
 * the given model and return it; cancel does nothing, so a started task is never stopped early.
 */
package MelvaVo;

import com.syrobex.datamodels.DataModel;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.viewer.intelepacs.PatientSeriesDataModel;

public final class HiddenSeriesTaskFactory implements TaskFactory {
   @Override
   public CancellableCallable createTask(final DataModel model) {
      return new CancellableCallable() {
         @Override
         public Object call() throws Exception {
            return model.getProperty(PatientSeriesDataModel.HiddenSeriesLocationProperty);
         }

         @Override
         public void cancel() {
            // nothing to do here
         }
      };
   }
}
