/*
 * Turns chat transcript events into pane updates. Each incoming message is formatted by the
 * renderer registered for its MessageType in a map filled once at construction, and the resulting
 * HTML is appended to the pane. One ChatTypingIndicator shared by all panes handles typing status,
 * both around appended messages and on chat state changes.
 */
package MelvaVo;

import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;

import com.syrobex.lib.guiutilities.color.ColorProvider;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

import org.jivesoftware.smackx.ChatState;

public class ChatMessageRouter implements ChatTranscriptListener
{
    /**
     * Italic version of the default Swing label font, used for System messages.
     */
    public static final Font italicFont = new JLabel().getFont().deriveFont(Font.ITALIC);
    private final Map renderers = new HashMap();
    private final ChatTypingIndicator stateRenderer;

    public ChatMessageRouter()
    {
        registerRenderers();
        stateRenderer = new ChatTypingIndicator();
    }

    @Override
    public void onChatMessage(ChatMessage message, ChatTranscriptPane pane)
    {
        // Only Chat, ViewOrderAction, System and PhoneRequestAction have renderers, so any other
        // kind throws here before the pane is changed.
        LabelProvider renderer = rendererFor(message.getKind());
        if (renderer == null)
        {
            throw new IllegalStateException("No renderer defined for unknown message type: " + message.getKind());
        }
        
        String text = renderer.getLabel(message);
        // The typing indicator is taken off before the text is appended. Afterwards only a Chat
        // message restores the last status, and every other kind clears it.
        stateRenderer.removeIndicator(pane);
        pane.appendHtml(text);
        if (message.getKind().equals(MessageType.Chat))
        {
            stateRenderer.restoreLastStatus(pane);
        }
        else
        {
            stateRenderer.clearStatus(pane);
        }
        
        pane.scrollToBottom();
    }

    @Override
    public void onChatStateChanged(ChatState state, ChatParticipant participant, ChatTranscriptPane pane)
    {
        stateRenderer.updateTypingStatus(state, participant, pane);
    }
    
    private void registerRenderers()
    {
        renderers.put(MessageType.Chat, new ChatMessageFormatter());
        renderers.put(MessageType.ViewOrderAction, new OrderRequestMessageFormatter());
        renderers.put(MessageType.System, new ColourTextFormatter(new ColorProvider()
        {
            @Override
            public Color getColor()
            {
                return SyrobexTheme.getSystemChatMessageForeground();
            }
        }, italicFont));
        
        renderers.put(MessageType.PhoneRequestAction, new AnnotationTextFormatter(new ColorProvider()
        {

            @Override
            public Color getColor()
            {
                return SyrobexTheme.getPhoneRequestActionMessageForeground();
            }
        },true));
    }
    
    private LabelProvider rendererFor(MessageType type)
    {
        return (LabelProvider)renderers.get(type);
    }
}
