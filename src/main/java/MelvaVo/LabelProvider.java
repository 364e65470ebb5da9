/*
 * Maps a ChatMessage to a String label through its single method.
 */
package MelvaVo;

public interface LabelProvider {
   String getLabel(ChatMessage message);
}
