/*
 * Notified by LogUploadWorker once an upload succeeds, fails or is cancelled.
 */
package MelvaVo;

public interface LogUploadCallback
{
    void onDone();
}
