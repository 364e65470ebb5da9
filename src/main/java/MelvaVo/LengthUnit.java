/*
 * Two length units, inches and centimetres, with no conversion logic.
 */
package MelvaVo;

public enum LengthUnit {
    INCH, CM
}
