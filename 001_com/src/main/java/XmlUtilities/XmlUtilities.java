package XmlUtilities;

import HtmlUtilities.ReportFixer;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * The helpers of {@link XmlUtilities_2}, and the form of a report's XML that a text editor shows:
 * its markup as written (the tags that the editor's formatting commands write stay tags), without
 * the XML declaration, each line break of the report (a br element) a line of the text. The line
 * breaks of the XML itself are no lines of the report, as in the RIS format.
 */
public class XmlUtilities extends XmlUtilities_2
{
    private static final Pattern BR = Pattern.compile("<br\\s*/>", Pattern.CASE_INSENSITIVE);

    private XmlUtilities()
    {
    }

    /** @return The XML as the text editor shows it. */
    public static String toDisplayableFormat(String xml) throws Exception
    {
        return BR.matcher(ReportFixer.stripXmlDeclarations(xml).replaceAll("[\r\n]", "")).replaceAll("\n");
    }

    /**
     * Undoes toDisplayableFormat: each line ends with a br element.
     * @throws IOException if the text is no XML content (text and elements)
     */
    public static String fromDisplayableFormat(String text) throws IOException
    {
        String xml = text.replace("\r", "").replace("\n", "<br/>");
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
