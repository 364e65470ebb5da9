package MelvaVo;

/**
 * A view request handler is responsible for
 * executing a view request.
 */
public interface ViewRequestHandler {
	/**
	 * Handle a new view request.
	 * @param task - the task to execute for this request
	 * @param propertyKey - the name of the property to update upon completion
	 */
	void handle(QueuedTransferTask task, TaskProperty propertyKey);
}
