/*
 * Three modes, OFF, WITH_DICOM_HEADER and ALWAYS, in that declaration order.
 */
package MelvaVo;

public enum PriorDisplayMode {

    OFF, WITH_DICOM_HEADER, ALWAYS
}
