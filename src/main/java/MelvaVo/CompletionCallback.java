/*
 * Callback that PacsSendWorker runs when a send ends, is cancelled or fails.
 */
package MelvaVo;

public abstract interface CompletionCallback {
	public abstract void onComplete();
}
