/*
 * Runs work against a VoxarProxy with a one-shot latch: awaitCompletion blocks until complete is
 * called, and errors are kept for getFailure.
 */
package MelvaVo;

import com.syrobex.integration.voxar.VoxarProxy;

public abstract class BlockingProxyTask {
	private boolean done = false;
	private Throwable failure = null;

	public abstract void run(VoxarProxy pro) throws Throwable;

	public synchronized void awaitCompletion() {
		while (!done) {
			try {
				wait();
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and is recorded as the failure.
				failure = e;
				return;
			}
		}
	}

	public synchronized void complete() {
		done = true;
		notify();
	}

	public Throwable getFailure() {
		return failure;
	}

	public void setFailure(Throwable failure) {
		this.failure = failure;
	}
}
