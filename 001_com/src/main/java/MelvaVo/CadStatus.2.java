package MelvaVo;

/**
 * Status of CAD availability for the active image.
 */
public enum CadStatus
{
   /**
    * Only four of these values produce overlay text. CAD_DISABLED and VALID show nothing.
    */
   MANUFACTURER_UNSUPPORTED,
   CAD_DISABLED,
   CAD_LOADING,
   NO_CAD_PROCESSING,
   PATIENT_ORIENTATION_ERROR,
   VALID;
}
