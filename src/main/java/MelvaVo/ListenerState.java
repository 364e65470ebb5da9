/*
 * Four stage markers that callers compare by reference; each carries a numeric label, returned by
 * toString, and no other instances can be made.
 */
package MelvaVo;

public class ListenerState
{
	public static ListenerState STAGE_ONE = new ListenerState("10");
	public static ListenerState STAGE_TWO = new ListenerState("20");
	public static ListenerState STAGE_THREE = new ListenerState("30");
	public static ListenerState STAGE_FOUR = new ListenerState("40");
	private final String label;

	private ListenerState(String label)
	{
		this.label = label;
	} 

	@Override
	public String toString()
	{
		return label;
	} 
}
