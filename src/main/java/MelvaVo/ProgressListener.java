/*
 * Receives progress status text.
 */
package MelvaVo;

public interface ProgressListener
{
    void reportMessage(String message);
}
