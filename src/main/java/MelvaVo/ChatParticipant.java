/*
 * Requires implementers to supply a text label through one getter.
 */
package MelvaVo;

public interface ChatParticipant {
    String getLabel();
}
