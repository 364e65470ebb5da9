/*
 * Kind of chat message: chat, system, or one of two actions.
 */
package MelvaVo;

public enum MessageType
{
	Chat,

	System,

	ViewOrderAction,

	PhoneRequestAction

}
