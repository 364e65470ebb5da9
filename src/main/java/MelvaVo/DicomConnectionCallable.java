/*
 * Holds DICOM connection parameters and a data model and creates a SeriesConnection only when call
 * runs. Each call builds a new SeriesConnection from the same two values and returns it as a plain
 * Object.
 */
package MelvaVo;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomConnectionParameters;
import com.syrobex.tools.lib.concurrent.CancellableCallable;

public class DicomConnectionCallable implements CancellableCallable
{
   private DicomConnectionParameters connectionParams;
   private DataModel dataModel;

   public DicomConnectionCallable(DicomConnectionParameters connectionParams,
                                  DataModel dataModel)
   {
      this.connectionParams = connectionParams;
      this.dataModel = dataModel;
   }

   public Object call() throws Exception
   {
      return new SeriesConnection(connectionParams, dataModel);
   }

   public void cancel()
   {
   }
}
