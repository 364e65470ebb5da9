/*
 * Keys for the four views an MprViewSet holds: three planes and the result.
 */
package MelvaVo;

public enum ViewRole {
    AXIAL,
    SAGITTAL,
    CORONAL,
    RESULT;
}
