package MelvaVo;

/**
 * UNKNOWN covers both a study not yet checked and one still loading. The other values give the
 * status of CAD availability for the active image.
 */
public enum CadStatus {
   TRUE,
   FALSE,
   UNKNOWN,
   /**
    * Only four of these values produce overlay text. CAD_DISABLED and VALID show nothing.
    */
   MANUFACTURER_UNSUPPORTED,
   CAD_DISABLED,
   CAD_LOADING,
   NO_CAD_PROCESSING,
   PATIENT_ORIENTATION_ERROR,
   VALID
}
