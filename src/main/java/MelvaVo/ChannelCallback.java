/*
 * Callback that receives an address and its chat outbox from the channel manager.
 */
package MelvaVo;

public interface ChannelCallback
{
    public void accept(String from, ChatOutbox listener);
}
