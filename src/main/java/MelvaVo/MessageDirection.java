/*
 * Direction of a chat message: outbound or inbound.
 */
package MelvaVo;

public enum MessageDirection
{
	Outbound,

	Inbound

}
