package DataStructures;

import java.util.List;

/**
 * Interface used by the workqueue to get the index of the next work
 * item it is going to process.
 *
 */
public interface WorkQueueSelectStrategy
{
	/**
	 * Method called by the WorkQueue to get the next 
	 * piece of work to process. 
	 * Index could be always 0 or 
	 * it could be something such as the maximum
	 * CPU usage (if related information is included in the workitem).
	 * @param queue 
	 * @return index of the next work item to process
	 */
	public int getWorkIndex(List queue);
}
