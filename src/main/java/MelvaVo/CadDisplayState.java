package MelvaVo;

import com.syrobex.lib.imaging.series.PersistentImageId;

/**
 * The CAD state of one viewport: the CAD status of its image and the image itself. Only a VALID
 * status has CAD data to show.
 */
public class CadDisplayState
{
   private final CadStatus status;
   private final PersistentImageId dataset;

   public CadDisplayState(CadStatus status, PersistentImageId dataset)
   {
      this.status = status;
      this.dataset = dataset;
   }

   public CadStatus getStatus()
   {
      return status;
   }

   public PersistentImageId getDataset()
   {
      return dataset;
   }

   /**
    * A VALID status alone is not enough: a null dataset also means there is no data.
    */
   public boolean isDataAvailable()
   {
      return status == CadStatus.VALID && dataset != null;
   }
}
