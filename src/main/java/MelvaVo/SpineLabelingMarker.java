/*
 * Declares no members, so implementing it only marks a type.
 */
package MelvaVo;

public interface SpineLabelingMarker
{
}
