package MelvaVo;

/**
 * Listens for changes of the realtime status.
 */
public interface RealtimeListener
{
	/**
	 * Realtime status changed.
	 * 
	 * @param realTimeModeActive
	 *            - whether realtime mode is on or off.
	 */
	public void onRealtimeChanged(boolean realTimeModeActive);
} //RealtimeListener.java
