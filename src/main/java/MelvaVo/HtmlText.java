/*
 * Turns plain text, colours and fonts into HTML fragments with inline CSS styles. The default font
 * is the plain variant of a fresh JLabel's font.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

public class HtmlText {

	public static final String escapeHtml(String t) {
		// The ampersand is replaced first so the entities added after it are not escaped a second
		// time. For example, "a<b" becomes "a&lt;b", and a newline becomes "<br>".
		return t.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
		        .replaceAll("\"", "&quot;").replaceAll("\n", "<br>");
	}

	public static String wrapSpan(String value, Color color, Font font, boolean escape) {
		String foreground = "color: " + toCssColor(color);
		String style = toCssStyle(font);
		StringBuilder sb = new StringBuilder();
		// The style is the colour part followed by the font parts, each ending in a semicolon. For
		// example: "color: rgb(255,0,0);font-family: Dialog;font-style: normal;font-weight:
		// bold;font-size: 12;".
		sb.append("<span style=\"" + foreground + style + "\">");
		if (escape) {
			value = escapeHtml(value);
		}
		sb.append(value);
		sb.append("</span>");
		return sb.toString();
	}

	public static String toCssColor(Color c) {
		// Only red, green and blue are written; any alpha in the colour is dropped.
		return "rgb(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + ");";
	}

	public static String toCssStyle(Font font) {
		String family = "font-family: " + font.getFamily() + ";";
		String style = "font-style: " + fontStyle(font) + ";";
		String weight = "font-weight: " + fontWeight(font) + ";";
		String size = "font-size: " + font.getSize() + ";";
		return family + style + weight + size;
	}

	/**
	 * The plain variant of the default label font.
	 */
	public static Font defaultFont() {
		return new JLabel().getFont().deriveFont(Font.PLAIN);
	}

	private static String fontWeight(Font font) {
		return font.isBold() ? "bold" : "normal";
	}

	private static String fontStyle(Font font) {
		return font.isItalic() ? "italic" : "normal";
	}

}
