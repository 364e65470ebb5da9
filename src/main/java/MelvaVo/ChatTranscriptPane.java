/*
 * Read-only HTML pane that shows a chat transcript. The constructor subscribes to a
 * ChatMessageDispatcher and forwards each incoming message and chat-state change to a
 * ChatTranscriptListener, passing this pane as the target to render into. The nested editor kit
 * keeps one ChatDocument and parses each fragment given to appendHtml onto its end. updateUI
 * clears the text and replays every stored message through the listener, so a look-and-feel change
 * rebuilds the transcript.
 */
package MelvaVo;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.jivesoftware.smackx.ChatState;

public class ChatTranscriptPane extends JTextPane {

   static {
      // Runs once, when the class is first loaded and before any pane is built.
      MelvaVoUrl.install();
   }

   private final ChatTranscriptListener messageSink;
   private final ChatMessageDispatcher messageSource;
   private final ChatEditorKit htmlEditorKit;

   public ChatTranscriptPane(ChatMessageDispatcher source, ChatTranscriptListener sink) {
      messageSource = source;
      messageSink = sink;

      // The kit must exist before setEditorKit, because setEditorKit asks the kit for its default
      // document, which createDefaultDocument builds and caches.
      htmlEditorKit = new ChatEditorKit();

      setEditorKit(htmlEditorKit);
      setEditable(false);
      ((DefaultCaret)getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);

      messageSource.addListener(new ChatEventListener() {
         @Override
         public void onPacket(ChatMessage packet_) {
            getSink(ChatTranscriptPane.this).onChatMessage(packet_, ChatTranscriptPane.this);
         }

         @Override
         public void onChatStateChanged(ChatState state_, ChatParticipant participant_) {
            getSink(ChatTranscriptPane.this).onChatStateChanged(state_, participant_, ChatTranscriptPane.this);
         }
      });
   }

   @Override
   public void updateUI() {
      super.updateUI();
      // The JTextPane superclass constructor calls updateUI before these fields are assigned, so
      // messageSource is still null then and the replay is skipped.
      if (messageSource == null)
         return;

      // Clearing first stops the replay from duplicating the messages already shown.
      setText("");
      for (ChatMessage each : (List<ChatMessage>) messageSource.getMessages())
         messageSink.onChatMessage(each, this);
   }

   public void appendHtml(String html) {
      htmlEditorKit.appendHtml(html);
   }

   public void scrollToBottom() {
      // A 1x1 rectangle at y equal to the pane's height lies just below the last line, so the
      // enclosing viewport scrolls to the end.
      scrollRectToVisible(new Rectangle(0, getHeight(), 1, 1));
   }

   public static ChatTranscriptListener getSink(ChatTranscriptPane that) {
      return that.messageSink;
   }

   private static class ChatEditorKit extends HTMLEditorKit {

      /**
       * Cached so that every later createDefaultDocument call returns the same document;
       * appendHtml writes into it.
       */
      private ChatDocument document;

      public void appendHtml(String html) {
         try {
            document.insertHtml(html);
         } catch (IOException e) {
            e.printStackTrace();
         } catch (BadLocationException e) {
            e.printStackTrace();
         }
      }

      @Override
      public Document createDefaultDocument() {
         if (document != null)
            return document;

         StyleSheet systemSheet = getStyleSheet();
         StyleSheet chatSheet = new StyleSheet();
         // The new sheet links the kit's shared sheet, so the default rules apply while this
         // document keeps its own sheet.
         chatSheet.addStyleSheet(systemSheet);

         document = new ChatDocument(chatSheet, this);

         document.setParser(getParser());
         document.setAsynchronousLoadPriority(4);
         document.setTokenThreshold(100);

         return document;
      }
   }

   private static class ChatDocument extends HTMLDocument {

      private final ChatEditorKit kit;

      ChatDocument(StyleSheet styles, ChatEditorKit kit) {
         super(styles);
         this.kit = kit;
      }

      public void insertHtml(String html) throws IOException, BadLocationException {
         StringReader reader = new StringReader(html);
         // Reading at getLength() appends each fragment; for example, in a document of length 40
         // the new HTML is parsed in from offset 40.
         kit.read(reader, this, getLength());
      }
   }
}
