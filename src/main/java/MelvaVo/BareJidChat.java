/*
 * A chat registry keyed to a bare address: construction rejects any address carrying a resource,
 * activation requests are ignored, and it always reports itself empty.
 */
package MelvaVo;

/**
 * Chat that is specific to a bare jid.
 */
public class BareJidChat extends ThreadChannelRegistry
{

   public BareJidChat(Jid bareJid)
   {
      super(bareJid);
      if (!XmppAddressUtils.isBareAddress(bareJid.getAddress()))
      {
         throw new IllegalArgumentException("Expected no resource JID. Got: " + bareJid);
      }
   }

   @Override
   public void setActive(boolean active)
   {
   }

   @Override
   public boolean isEmpty()
   {
      return true;
   }

}
