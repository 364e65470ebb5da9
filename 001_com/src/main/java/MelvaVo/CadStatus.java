package MelvaVo;

/**
 * UNKNOWN covers both a study not yet checked and one still loading.
 */
public enum CadStatus {
   TRUE,
   FALSE,
   UNKNOWN
}
