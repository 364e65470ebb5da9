package XmlUtilities;

import HtmlUtilities.ReportFixer;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * The helpers of {@link XmlUtilities_2}, and the form of a report's XML that a text editor shows:
 * its markup as written (the tags that the editor's formatting commands write stay tags), without
 * the XML declaration, each line break of the report (a br element) a line of the text. The line
 * breaks of the XML itself are no lines of the report, as in the RIS format. An ampersand that
 * starts no entity and a less-than sign that opens no complete tag (such as "a<b and c") are typed
 * text, escaped in the XML.
 */
public class XmlUtilities extends XmlUtilities_2
{
    private static final Pattern BR = Pattern.compile("<br\\s*/>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TEXT_AMPERSAND = Pattern.compile("&(?!#?\\w+;)");
    /** The rest of a complete tag after its less-than sign: a start, end or empty element tag, or a comment. */
    private static final String TAG = "(?:/?[A-Za-z_][\\w.:-]*(?:\\s+[A-Za-z_:][\\w.:-]*\\s*=\\s*(?:\"[^\"<]*\"|'[^'<]*'))*\\s*/?>|!--)";
    private static final Pattern TEXT_LESS_THAN = Pattern.compile("<(?!" + TAG + ")");
    private static final Pattern ESCAPED_AMPERSAND = Pattern.compile("&amp;(?!#?\\w+;)");
    private static final Pattern ESCAPED_LESS_THAN = Pattern.compile("&lt;(?!" + TAG + ")");

    private XmlUtilities()
    {
    }

    /** @return The XML as the text editor shows it. */
    public static String toDisplayableFormat(String xml) throws Exception
    {
        String text = BR.matcher(ReportFixer.stripXmlDeclarations(xml).replaceAll("[\r\n]", "")).replaceAll("\n");
        return ESCAPED_LESS_THAN.matcher(ESCAPED_AMPERSAND.matcher(text).replaceAll("&")).replaceAll("<");
    }

    /**
     * Undoes toDisplayableFormat: each line ends with a br element.
     * @throws IOException if the text is no XML content (text and elements)
     */
    public static String fromDisplayableFormat(String text) throws IOException
    {
        String xml = text.replace("\r", "").replace("\n", "<br/>");
        xml = TEXT_LESS_THAN.matcher(TEXT_AMPERSAND.matcher(xml).replaceAll("&amp;")).replaceAll("&lt;");
        try
        {
            createDom("<report>" + xml + "</report>");
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new IOException("Not XML: " + e.getMessage(), e);
        }
        return xml;
    }
}
