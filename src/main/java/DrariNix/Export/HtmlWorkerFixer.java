package DrariNix.Export;

import com.syrobex.lib.logging.DebugManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.tidy.Tidy;

/**
 * Cleans up report body HTML before it is rendered: runs it through JTidy, strips div and p tags,
 * and trims line breaks from the beginning and end of the body content.
 */
public class HtmlWorkerFixer
{
    /**
     * Matches <br>, <br/> and <br /> in any case, since HTML_WHITESPACE is compiled
     * case-insensitively.
     */
    private static final String BR_TAG = "<br\\s*/?>";
    private static final String BR_AND_WHITESPACE = "\\s*(" + BR_TAG + "\\s*)+";

    /**
     * \A and \Z anchor to the whole string, so only br runs at the very start or end are removed,
     * never those in the middle.
     */
    private static final String LEADING_HTML_WHITESPACE = "\\A" + BR_AND_WHITESPACE;
    private static final String TRAILING_HTML_WHITESPACE = BR_AND_WHITESPACE + "\\Z";

    private static final Pattern HTML_WHITESPACE = Pattern.compile(
            LEADING_HTML_WHITESPACE + "|" + TRAILING_HTML_WHITESPACE, Pattern.CASE_INSENSITIVE);

    public static String fixHtml( String input )
    {
        // Every result begins with one line break, on both the success path and the fallback path.
        String output = "<br />";
        // Removes trailing spaces before each line break and at the end of the input.
        input = input.replaceAll("\\s*([\\n\\r]+|$)", "$1");
        input = input.replaceAll("<PRE>", "<FONT size=1><PRE>");
        try
        {
	    input = tidy(input);
            // Adds a break after headings and preformatted blocks so that the lines that follow
            // stay separate once the div and p tags are removed.
            input = input.replaceAll("(</h.>|</pre>)", "$1<br />");
            //get rid of div and p tags to fix spacing problems
            input = input.replaceAll("</?div(\\s+[^>]*)*>", "");
            input = input.replaceAll("<p(\\s+[^>]*)*>", "");
            // A paragraph that closes right before a table cell ends is dropped rather than turned
            // into breaks, so no empty lines are left inside cells.
            input = input.replaceAll("</p\\s*>\\s*</td", "</td");
            input = input.replaceAll("</p>", "<br /><br />");
	    input = htmlTrim(input);
            output += input;
        }
        catch (IllegalArgumentException ie)
        {
            String s = "Could not tidy up report body html. Returning text with escaped html tags. Input HTML follows JTidy errors: " + ie.getMessage() + "\n" + input;
            DebugManager.getDefault().printWarning(s);
            // On failure the input is still the text from before tidy; escaping every "<" shows
            // the markup as plain text.
            output += input.replaceAll("<", "&lt;");
        }
        return output;
    }

    /**
     * Removes leading and trailing line breaks, with any surrounding whitespace, from the input string.
     *
     * @param input The HTML string to trim.
     * @return The trimmed HTML string.
     */
    public static String htmlTrim(String input)
    {
        Matcher matcher = HTML_WHITESPACE.matcher(input);

        return matcher.replaceAll("");
    }

    public static String tidy(String htmlText)
        throws IllegalArgumentException
    {
        Tidy tidy = new Tidy();
        tidy.setShowWarnings(false);
        tidy.setQuiet(true);
        tidy.setXHTML(true);
        tidy.setTidyMark(false);
	tidy.setXmlSpace(false); // don't tack on xml:space to tags that put content inline
        tidy.setDocType("omit");
	tidy.setEncloseBlockText(true);
	tidy.setBreakBeforeBR(false);
	tidy.setWord2000(true);
        tidy.setInputEncoding("UTF-8");
        tidy.setOutputEncoding("UTF-8");
        //collect JTidy's error output so it can be reported
        ByteArrayOutputStream errout = new ByteArrayOutputStream();
        PrintWriter errorWriter = new PrintWriter(errout);
        tidy.setErrout(errorWriter);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The text is encoded, parsed by Tidy and decoded as UTF-8, so every step uses the same
        // charset.
        tidy.parse(new ByteArrayInputStream(htmlText.getBytes(StandardCharsets.UTF_8)), out);
        errorWriter.flush();
        // Any parse error rejects the whole input; warnings are turned off and do not count.
        if(tidy.getParseErrors() > 0)
        {
            throw new IllegalArgumentException("jTidy could not process the HTML: " +
                    errout.toString().trim());
        }
        String s = new String(out.toByteArray(), StandardCharsets.UTF_8);
	// grab inner html
	int bodyTagStart = s.indexOf("<body>") + 6;
	int bodyTagEnd = s.lastIndexOf("</body>");
	s = s.substring(bodyTagStart, bodyTagEnd);

        return s.trim();
    }
}
