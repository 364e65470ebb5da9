/*
 * Builds an HTML label for a chat message: the formatted timestamp, then the payload, each wrapped
 * in a span with the provider's colour and the plain default font.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.color.ColorProvider;

import java.awt.Font;

public class AnnotationTextFormatter implements LabelProvider {

	private final ColorProvider colorProvider;
	private final boolean escapePayload;

	/**
	 * Format the timestamp and the text payload
	 * 
	 * @param escapePayload whether to escape the payload as HTML
	 */
	public AnnotationTextFormatter(ColorProvider colorProvider, boolean escapePayload) {
		this.colorProvider = colorProvider;
		this.escapePayload = escapePayload;
	}

	@Override
	public String getLabel(ChatMessage message) {
		StringBuilder sb = new StringBuilder();
		Font font = HtmlText.defaultFont();
		// The payload must be a String. The timestamp is always escaped; the payload is escaped
		// only when escapePayload was set.
		String payload = (String)message.getPayload();
		sb.append(HtmlText.wrapSpan(TimestampFormatter.format(message.getTimestamp()), colorProvider.getColor(), font, true));
		sb.append(HtmlText.wrapSpan(payload, colorProvider.getColor(), font, escapePayload));
		return sb.toString();
	}

}
