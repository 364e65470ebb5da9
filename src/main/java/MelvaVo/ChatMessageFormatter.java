package MelvaVo;

import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;

import com.google.common.html.HtmlEscapers;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

/**
 * Utility class for formatting a chat message into a string
 */
public class ChatMessageFormatter implements LabelProvider {
	/**
	 * Builds one HTML line: time, then the bracketed name, then the body. Time and name use the
	 * direction colour; the body uses the default label colour.
	 */
	@Override
	public String getLabel(ChatMessage item) {
		Font font = HtmlText.defaultFont();
		Color foreground = new JLabel().getForeground();
		Color timeAndDirColor = item.getDirection().equals(MessageDirection.Inbound) ? SyrobexTheme
				.getIncomingChatMessageForeground() : SyrobexTheme.getOutgoingChatMessageForeground();

		// Inbound messages show the recipient's name and outbound messages the sender's.
		String person = item.getDirection().equals(MessageDirection.Inbound) ? "<" + item.getRecipient().getLabel() + "> "
				: "<" + item.getSender().getLabel() + "> ";

		String body = (String) item.getPayload();
		// The name is escaped after the angle brackets are added, so "<Name>" shows as literal
		// text rather than a tag.
		person = escapeHtml(person);
		String time = TimestampFormatter.format(item.getTimestamp());
		StringBuilder sb = new StringBuilder();
		sb.append(HtmlText.wrapSpan(time, timeAndDirColor, font, true));
		sb.append(HtmlText.wrapSpan(person, timeAndDirColor, font, false));
		// This flag is true for the time, false for the name escaped above, and true for the body
		// only when the message is not persistent (a persistent body is XHTML, shown as it is).
		sb.append(HtmlText.wrapSpan(body, foreground, font, !item.isPersistent()));
		return sb.toString();
	}

	private static String escapeHtml(String text) {
		return text == null ? null : HtmlEscapers.htmlEscaper().escape(text);
	}
}
