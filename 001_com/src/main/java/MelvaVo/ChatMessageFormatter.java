package MelvaVo;

import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;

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

		// wrapSpan escapes the name with its angle brackets, so "<Name>" shows as literal text
		// rather than a tag, and the body as its flag says.
		String body = (String) item.getPayload();
		String time = TimestampFormatter.format2(item.getTimestamp());
		StringBuilder sb = new StringBuilder();
		sb.append(HtmlText.wrapSpan(time, timeAndDirColor, font, true));
		sb.append(HtmlText.wrapSpan(person, timeAndDirColor, font, true));
		// This flag is true for the time and the name, but true for the body only when the message
		// is not persistent.
		sb.append(HtmlText.wrapSpan(body, foreground, font, !item.isPersistent()));
		return sb.toString();
	}
}
