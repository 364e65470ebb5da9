/*
 * Attenuation-correction state detected for a series; UNKNOWN means detection gave no answer.
 */
package MelvaVo;

public enum ContrastType {

  UNKNOWN,
  AC,
  NAC;
}
