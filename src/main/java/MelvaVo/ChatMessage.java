/*
 * Immutable chat message record: every field is set once in a constructor and read back through
 * getters. The six-argument constructor delegates to the seven-argument one with persistent set to
 * false.
 */
package MelvaVo;

import java.util.Date;

public class ChatMessage
{
	private final Object payload;

	private final MessageType kind;

	private final Date timestamp;

	private final MessageDirection direction;

	private final ChatParticipant sender;

	private final ChatParticipant recipient;

	private final boolean persistent;

	public ChatMessage(Object payload, MessageDirection direction, MessageType kind,
			ChatParticipant recipient, ChatParticipant sender, Date timestamp)
	{
		this(payload, direction, kind, recipient, sender, timestamp, false);
	}

	/**
	 * Each argument is assigned to its final field as given, with no null checks or copying, so
	 * the caller and this message share the same Date object.
	 */
	public ChatMessage(Object payload, MessageDirection direction, MessageType kind,
			ChatParticipant recipient, ChatParticipant sender, Date timestamp, boolean persistent)
	{
		this.payload = payload;
		this.direction = direction;
		this.kind = kind;
		this.recipient = recipient;
		this.sender = sender;
		this.timestamp = timestamp;
		this.persistent = persistent;
	}

	public MessageType getKind()
	{
		return kind;
	}

	public Object getPayload()
	{
		return payload;
	}

	public MessageDirection getDirection()
	{
		return direction;
	}

	public Date getTimestamp()
	{
		return timestamp;
	}

	public ChatParticipant getSender()
	{
		return recipient;
	}

	public ChatParticipant getRecipient()
	{
		return sender;
	}

	public boolean isPersistent()
	{
		return persistent;
	}
}
