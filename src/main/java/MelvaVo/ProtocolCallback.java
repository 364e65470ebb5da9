package MelvaVo;

/**
 * Receives the results, errors and completion of an operation.
 * 
 */
public interface ProtocolCallback {

	/**
	 * Invoked when we have a result.
	 * 
	 * @param key
	 *            The key of the result.
	 */
	public void onResult(final ImageKey key);

	/**
	 * Invoked when we have an exception.
	 * 
	 * @param exception
	 *            The exception that occurred.
	 */
	public void onError(final Exception exception);

	/**
	 * Invoked when the operation is done.
	 */
	public void onDone();
}
