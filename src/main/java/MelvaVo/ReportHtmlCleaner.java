/*
 * Turns report body HTML into markup that uses <br /> for layout. Trailing whitespace is trimmed,
 * JTidy produces well-formed XHTML, and only the body content is kept. A chain of regex rewrites
 * then turns paragraphs, divs, rules and headings into breaks and bold text, and outer breaks are
 * stripped. If JTidy reports parse errors, the text is returned with every '<' escaped instead.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.tidy.Tidy;

public class ReportHtmlCleaner
{
   private static final String TRAILING_BR_PATTERN = "\\s*(<br\\s*/?>\\s*)+\\Z";
   private static final String LEADING_BR_PATTERN = "\\A\\s*(<br\\s*/?>\\s*)+";
   private static final String BR_RUN_PATTERN = "\\s*(<br\\s*/?>\\s*)+";
   private static final String BR_TAG_PATTERN = "<br\\s*/?>";
   private static final String LINE_SEPARATOR = System.getProperty("line.separator");
   private static final Pattern LEADING_OR_TRAILING_BR_PATTERN = Pattern.compile("\\A\\s*(<br\\s*/?>\\s*)+|\\s*(<br\\s*/?>\\s*)+\\Z", Pattern.CASE_INSENSITIVE);

   public static String cleanReportHtml(String bodyHtml)
   {
      // Removes whitespace before each line-break run and at the end, keeping the break: "a  \nb "
      // becomes "a\nb".
      bodyHtml = bodyHtml.replaceAll("\\s*([\\n\\r]+|$)", "$1");
      String newline = "<br />";
      try
      {
         String uglyHtml = tidyHtml(bodyHtml);
         bodyHtml = uglyHtml.replaceAll("(</h[1-6]>|</pre>|</table>)", "$1" + newline);
         bodyHtml = bodyHtml.replaceAll("<hr />", newline);
         bodyHtml = bodyHtml.replaceAll("</?div(\\s+[^>]*)*>", "");
         bodyHtml = bodyHtml.replaceAll("<p(\\s+[^>]*)*>", "");
         // A paragraph closing inside a table cell adds no breaks; every other </p> becomes two
         // breaks.
         bodyHtml = bodyHtml.replaceAll("</p\\s*>\\s*</td", "</td");
         bodyHtml = bodyHtml.replaceAll("</p>", newline + newline);
         bodyHtml = bodyHtml.replaceAll("(" + newline + LINE_SEPARATOR + ")\\s*", "$1");
         bodyHtml = bodyHtml.replaceAll("(<h[1-6]>)", "$1<b>");
         bodyHtml = bodyHtml.replaceAll("(</h[1-6]>)", "</b>$1");
         // Each <h1> also gets a break before it, on top of the one added after its closing tag.
         bodyHtml = bodyHtml.replaceAll("(<h1>)", newline + "$1");
         bodyHtml = stripOuterBreaks(bodyHtml);
         return newline + bodyHtml;
      }
      catch (IllegalArgumentException e)
      {
         String msg = "Could not tidy up report body html. Returning text with escaped html tags. Input HTML follows JTidy errors: " + e.getMessage() + "\n" + bodyHtml;
         DebugManager.getDefault().printWarning(msg);
         // Only '<' is escaped, which is enough for tags to show as text.
         return newline + bodyHtml.replaceAll("<", "&lt;");
      }
   }

   /**
    * Case-insensitive, and it matches <br>, <br/> and <br /> with surrounding whitespace. For
    * example, "<br/> x <BR>" becomes "x".
    */
   public static String stripOuterBreaks(String html)
   {
      final Matcher matcher = LEADING_OR_TRAILING_BR_PATTERN.matcher(html);
      html = matcher.replaceAll("");
      return html;
   }

   public static String tidyHtml(String bodyHtml)
   {
      Tidy tidy = new Tidy();
      tidy.setShowWarnings(false);
      tidy.setQuiet(true);
      tidy.setXHTML(true);
      tidy.setTidyMark(false);
      tidy.setXmlSpace(false);
      tidy.setDocType("omit");
      // Text directly inside block elements is wrapped in <p>, which the rewrites in
      // cleanReportHtml then turn into breaks.
      tidy.setEncloseBlockText(true);
      tidy.setBreakBeforeBR(false);
      tidy.setWord2000(true);
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      // JTidy messages go to an in-memory buffer, so their text can be put into the exception when
      // parse errors are counted.
      PrintWriter errorLog = new PrintWriter(byteArrayOutputStream);
      tidy.setErrout(errorLog);
      ByteArrayInputStream in = new ByteArrayInputStream(bodyHtml.getBytes());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      tidy.parse(in, out);
      errorLog.flush();
      if (tidy.getParseErrors() > 0)
      {
         String errors = byteArrayOutputStream.toString().trim();
         throw new IllegalArgumentException("jTidy could not process the HTML: " + errors);
      }
      String tidyBodyHtml = out.toString();

      int bodyStart = tidyBodyHtml.indexOf("<body>");
      int bodyEnd = tidyBodyHtml.lastIndexOf("</body>");

      // The result is the trimmed text between the first <body> and the last </body>.
      tidyBodyHtml = tidyBodyHtml.substring(bodyStart + "<body>".length(), bodyEnd).trim();
      return tidyBodyHtml;
   }
}
