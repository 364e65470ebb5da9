package HtmlUtilities;

import java.awt.Color;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;

/**
 * Helpers for HTML text and the panes that show it.
 */
public class HtmlUtilities
{
    /**
     * Matches opening and closing html and body tags in any case, with or without attributes. For
     * example, "<BODY class=x>" matches but "<bodyx>" does not.
     */
    private static final Pattern HTML_AND_BODY_TAGS = Pattern.compile("(?i)</?(html|body)(\\s[^>]*)?>");

    protected HtmlUtilities()
    {
    }

    public static String addHtmlAndBodyTags(String text)
    {
        // The text is not escaped; it is inserted as markup.
        return "<html><body>" + text + "</body></html>";
    }

    /** @return The text without its html and body tags, the rest as it is. */
    public static String stripHtmlAndBodyTags(String html)
    {
        return HTML_AND_BODY_TAGS.matcher(html).replaceAll("");
    }

    /** @return The colour as HTML writes it, "#rrggbb". */
    public static String convertToHtmlColor(Color color)
    {
        // getRGB packs alpha in the top byte, which the mask drops. Opaque red 0xffff0000 gives
        // "#ff0000", and %06x pads blue to "#0000ff".
        return String.format("#%06x", color.getRGB() & 0xffffff);
    }

    /**
     * @return The text in html and body tags, with a style giving the body's colours and font
     *  and the links' colour.
     */
    public static String addHtmlStyleAndBodyTags(String text, String linkColor, String backgroundColor, String foregroundColor,
        String fontFamily, int fontSize)
    {
        // The values go into the CSS as they are given. fontSize is in points.
        return "<html><head><style type=\"text/css\">body { color: " + foregroundColor + "; background-color: "
            + backgroundColor + "; font-family: " + fontFamily + "; font-size: " + fontSize + "pt; } a { color: "
            + linkColor + "; }</style></head><body>" + text + "</body></html>";
    }

    /**
     * Adds a style rule for the body of the HTML pane's current document. Setting new text
     * replaces the document and so drops the rule.
     */
    public static void addHtmlBodyRule(JEditorPane pane, Color foreground, Color background, String fontFamily, int fontSize)
    {
        Document document = pane.getDocument();
        // A pane holding any other kind of document is left unchanged.
        if (document instanceof HTMLDocument)
        {
            ((HTMLDocument) document).getStyleSheet().addRule("body { color: " + convertToHtmlColor(foreground)
                + "; background-color: " + convertToHtmlColor(background) + "; font-family: " + fontFamily
                + "; font-size: " + fontSize + "pt; }");
        }
    }
}
