package MelvaVo;

import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;

import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;

import org.jivesoftware.smackx.ChatState;

/**
 * This class makes sure we show one, but no more than one, typing status
 * indicator at the end of the chat transcript.
 */
public class ChatTypingIndicator
{
   /**
    * Used for non-typing states and for clearing, so an indicator line stays present but looks
    * empty.
    */
   private static final String EMPTY_HTML = " &nbsp; ";

   /**
    * The offset where the status was inserted; -1 means we haven't inserted
    * anything yet or it has already been removed and nothing new has been
    * inserted since then.
    */
   private int insertOffset = -1;

   /**
    * What restoreLastStatus shows again. It is a single space until the first status is shown.
    */
   private String lastHtml = " ";

   public void updateTypingStatus(ChatState chatState,
                                  ChatParticipant fromRemoteUser,
         ChatTranscriptPane container)
   {
      String text;

      // composing shows typing, paused or active shows stopped, and any other state shows blank.
      if (chatState == ChatState.composing)
         {
         text = fromRemoteUser.getLabel() + " is typing...";
               }
      else if (chatState == ChatState.paused
            || chatState == ChatState.active)
            {
         text = fromRemoteUser.getLabel() + " has stopped typing";
      }
      else
      {
         text = EMPTY_HTML;
      }
      showStatusHtml(formatSystemMessage(text), container);
   }

   /**
    * Replaces the typing status with an empty one.
    */
   public void clearStatus(ChatTranscriptPane container)
   {
      showStatusHtml(formatSystemMessage(EMPTY_HTML), container);
   }

   /**
    * lastHtml is kept, so restoreLastStatus can put the same indicator back.
    */
   public void removeIndicator(ChatTranscriptPane container)
   {
      removeStatusHtml(container);
               }

   public void restoreLastStatus(ChatTranscriptPane container)
   {
      showStatusHtml(lastHtml, container);
            }

   private String formatSystemMessage(String text)
   {
      return HtmlText.wrapSpan(
         text,
         SyrobexTheme.getSystemChatMessageForeground(),
         ChatMessageRouter.italicFont,
         false);
            }

   private void showStatusHtml(String statusHtml, ChatTranscriptPane container)
   {
      // Removing first keeps at most one indicator. The new offset marks the current document end.
      removeStatusHtml(container);
      this.lastHtml = statusHtml;
      insertOffset = container.getDocument().getLength();
      container.appendHtml(lastHtml);
      container.scrollToBottom();
         }

   private void removeStatusHtml(ChatTranscriptPane container)
   {
      try
      {
         if (insertOffset == -1) return;
         HTMLDocument doc = (HTMLDocument) container.getDocument();
         // Removes everything from the offset to the end. Anything appended after the indicator
         // goes with it, so remove the indicator before appending messages.
         int len = doc.getLength() - insertOffset;
         doc.remove(insertOffset, len);
               }
      catch (BadLocationException e)
      {
         e.printStackTrace();
               }
      finally
      {
         // Reset even on failure so a stale offset is never reused.
         insertOffset = -1;
            }
         }
}
