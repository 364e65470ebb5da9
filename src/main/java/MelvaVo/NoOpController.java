/*
 * setBusy, reset, close and setLockEnabled do nothing, and isBusy always returns false whatever
 * setBusy was given.
 */
package MelvaVo;

public class NoOpController implements ViewerStateHandler {

	@Override
	public void setBusy(boolean busy) {
		// nothing
	}

	@Override
	public void reset() {
		// nothing
	}

	@Override
	public boolean isBusy() {
		return false;
	}

	@Override
	public void close() {
		// nothing
	}

	@Override
	public void setLockEnabled(boolean enabled) {
		// nothing
	}

}
