package XmlUtilities;

import HtmlUtilities.ReportFixer;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The helpers of {@link XmlUtilities_2}, and the form of a report's XML that a text editor shows:
 * its markup as written (the tags that the editor's formatting commands write stay tags), without
 * the XML declaration, each line break of the report (a br element) a line of the text. The line
 * breaks of the XML itself are no lines of the report, as in the RIS format. An ampersand that
 * starts no XML entity and a less-than sign that opens no complete tag (such as "a<b and c") are typed
 * text, escaped in the XML; so is a start tag without its end tag (such as "<b> left open") and an
 * end tag without its start tag.
 */
public class XmlUtilities extends XmlUtilities_2
{
    private static final Pattern BR = Pattern.compile("<br\\s*/>", Pattern.CASE_INSENSITIVE);
    private static final String ENTITY = "(?:amp|lt|gt|quot|apos|#\\d+|#x[0-9a-fA-F]+);";
    private static final Pattern TEXT_AMPERSAND = Pattern.compile("&(?!" + ENTITY + ")");
    /** The rest of a complete tag after its less-than sign: a start, end or empty element tag, or a comment. */
    private static final String TAG = "(?:/?[A-Za-z_][\\w.:-]*(?:\\s+[A-Za-z_:][\\w.:-]*\\s*=\\s*(?:\"[^\"<]*\"|'[^'<]*'))*\\s*/?>|!--(?:[^-]|-[^-])*-->)";
    private static final Pattern TEXT_LESS_THAN = Pattern.compile("<(?!" + TAG + ")");
    private static final Pattern ESCAPED_AMPERSAND = Pattern.compile("&amp;(?!" + ENTITY + ")");
    private static final Pattern ESCAPED_LESS_THAN = Pattern.compile("&lt;(?!" + TAG + ")");
    /** A start or end tag, or one escaped: its less-than sign, its slash (if an end tag) and its name. */
    private static final Pattern ELEMENT_TAG = Pattern.compile(
        "(<|&lt;)(/?)([A-Za-z_][\\w.:-]*)(?:\\s+[A-Za-z_:][\\w.:-]*\\s*=\\s*(?:\"[^\"<]*\"|'[^'<]*'))*\\s*>");

    private XmlUtilities()
    {
    }

    /** @return The XML as the text editor shows it. */
    public static String toDisplayableFormat(String xml) throws Exception
    {
        String text = BR.matcher(ReportFixer.stripXmlDeclarations(xml).replaceAll("[\r\n]", "")).replaceAll("\n");
        text = ESCAPED_LESS_THAN.matcher(ESCAPED_AMPERSAND.matcher(text).replaceAll("&")).replaceAll("<");
        return unmatchedTagsAsText(text, false);
    }

    /**
     * Undoes toDisplayableFormat: each line ends with a br element.
     * @throws IOException if the text is no XML content (text and elements)
     */
    public static String fromDisplayableFormat(String text) throws IOException
    {
        String xml = text.replace("\r", "").replace("\n", "<br/>");
        xml = TEXT_LESS_THAN.matcher(TEXT_AMPERSAND.matcher(xml).replaceAll("&amp;")).replaceAll("&lt;");
        xml = unmatchedTagsAsText(xml, true);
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

    /**
     * Pairs each end tag with the nearest open start tag of its name; a tag left without its pair is text.
     * @param escape true: the tags are those of the typed text, the less-than sign of one left alone is
     *               escaped; false: the escaped ones of the XML take part too, one left alone is shown as typed
     */
    private static String unmatchedTagsAsText(String text, boolean escape)
    {
        List<MatchResult> tags = new ArrayList<>();
        Matcher tag = ELEMENT_TAG.matcher(text);
        while (tag.find())
        {
            if (!escape || tag.group(1).equals("<"))
            {
                tags.add(tag.toMatchResult());
            }
        }
        boolean[] paired = new boolean[tags.size()];
        Deque<Integer> open = new ArrayDeque<>();
        for (int i = 0; i < tags.size(); i++)
        {
            if (tags.get(i).group(2).isEmpty())
            {
                open.push(i);
                continue;
            }
            for (int start : open)
            {
                if (tags.get(start).group(3).equals(tags.get(i).group(3)))
                {
                    while (open.pop() != start)
                    {
                    }
                    paired[start] = paired[i] = true;
                    break;
                }
            }
        }
        StringBuilder result = new StringBuilder();
        int end = 0;
        for (int i = 0; i < tags.size(); i++)
        {
            if (!paired[i])
            {
                result.append(text, end, tags.get(i).start()).append(escape ? "&lt;" : "<");
                end = tags.get(i).end(1);
            }
        }
        return result.append(text.substring(end)).toString();
    }
}
