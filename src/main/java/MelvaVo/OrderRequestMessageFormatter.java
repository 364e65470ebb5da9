/*
 * Renders a chat message whose payload is a ViewOrder as HTML: a timestamp span, then a sentence
 * containing a link to the order. The link target comes from MelvaVoUrl and is HTML-escaped,
 * falling back to "#" when the URL is malformed. The wording depends on whether the message is
 * outbound or inbound.
 */
package MelvaVo;

import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;

import StringUtilities.StringCheck;

import com.syrobex.lib.logging.DebugManager;

import java.awt.Color;
import java.awt.Font;
import java.net.MalformedURLException;

import org.apache.commons.lang.StringEscapeUtils;

public class OrderRequestMessageFormatter implements LabelProvider
{
    @Override
    public String getLabel(ChatMessage message)
    {
        StringBuilder text = new StringBuilder();
        Font font = HtmlText.defaultFont();
        Color color = SyrobexTheme.getPhoneRequestActionMessageForeground();
        String arrowColor = HtmlText.toCssColor(SyrobexTheme.getChatHyperlinkColor());
        String timestamp = TimestampFormatter.format(message.getTimestamp());
        // A payload of any other type throws ClassCastException here.
        ViewOrder order = (ViewOrder) message.getPayload();
        String nameLine = order.getOrderId();
        // A blank order id is replaced by fallback text, so the link never has empty text.
        if (StringCheck.isStringBlank(nameLine))
        {
            nameLine = "Unknown patient name";
        }
        StringBuilder request = new StringBuilder();
        request.append("<a style=\"color: " + arrowColor + "\" href=\"");
        try
        {
            request.append(StringEscapeUtils.escapeHtml(String.valueOf(MelvaVoUrl.buildUrl(order))));
        }
        catch (MalformedURLException cause)
        {
            DebugManager.getDefault().printException("Error creating order hyperlink in chat message", cause);
            // "#" keeps the anchor's href attribute well-formed when no URL can be built.
            request.append("#");
        }
        request.append("\">");
        // Both the link text and the accession number are escaped, so characters such as < or &
        // cannot break the markup.
        request.append(StringEscapeUtils.escapeHtml(nameLine));
        request.append(", accession# " + StringEscapeUtils.escapeHtml(String.valueOf(order.getAccountNumber())));
        request.append("</a>");
        String message2 = null;
        // Both wordings use the recipient's label; only the direction decides which sentence is
        // used.
        if (message.getDirection().equals(MessageDirection.Outbound))
        {
            message2 = "You asked " + message.getRecipient().getLabel() + " to look at: " + request.toString();
        }
        else
        {
            message2 = message.getRecipient().getLabel() + " has asked you to look at: " + request.toString();
        }
        text.append(HtmlText.wrapSpan(timestamp, color, font, true));
        text.append(HtmlText.wrapSpan(message2, color, font, false));
        return text.toString();
    }
}
