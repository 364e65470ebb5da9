package HtmlUtilities;

import java.util.regex.Pattern;

/**
 * Mends report text before it is shown or transformed.
 */
public class ReportFixer
{
    /**
     * Also takes the whitespace after each declaration, so no blank line is left where it stood.
     */
    private static final Pattern XML_DECLARATION = Pattern.compile("<\\?xml[^>]*\\?>\\s*");

    private ReportFixer()
    {
    }

    /** @return The text without XML declarations, wherever they stand in it. */
    public static String stripXmlDeclarations(String text)
    {
        return XML_DECLARATION.matcher(text).replaceAll("");
    }
}
