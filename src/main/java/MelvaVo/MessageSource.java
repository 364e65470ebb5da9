package MelvaVo;

import org.jivesoftware.smack.packet.Message;

/**
 * Supplies a new message each time it is called.
 */
public interface MessageSource
{
    /**
     * @return the newly created message
     */
    Message createMessage();
}
