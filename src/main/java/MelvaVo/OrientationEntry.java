/*
 * Holds a display label paired with a PatientViewOrientation; both are fixed at construction and
 * exposed only through getters.
 */
package MelvaVo;

import com.syrobex.datamodels.dicom.PatientViewOrientation;

public class OrientationEntry
{
   private final String label;
   private final PatientViewOrientation orientation;

   public OrientationEntry(final String label, final PatientViewOrientation orientation)
   {
      this.label = label;
      this.orientation = orientation;
   }

   public String getLabel()
   {
      return label;
   }

   public PatientViewOrientation getOrientation()
   {
      return orientation;
   }
}
