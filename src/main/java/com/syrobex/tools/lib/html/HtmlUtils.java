/*
 * Converts and normalizes HTML strings: it wraps plain text in a minimal HTML page, cleans markup
 * into XHTML with JTidy, and turns HTML into plain text or RTF. The text path tidies the input,
 * prepends an XHTML doctype that points at a local DTD directory, then applies an XSL stylesheet
 * loaded from the classpath. The RTF path swaps line breaks for a marker, tidies, runs a second
 * stylesheet, renders through iText's simple HTML parser into an RTF writer, and finally turns the
 * marker into RTF line breaks. Shared state is only the static patterns and the DTD path fixed in
 * the static initializer.
 */
package com.syrobex.tools.lib.html;

import com.syrobex.lib.logging.DebugManager;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.List;
import com.lowagie.text.Paragraph;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.html.simpleparser.StyleSheet;
import com.lowagie.text.rtf.RtfWriter2;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;
import org.w3c.tidy.Tidy;

public class HtmlUtils {
    /**
     * Matches a bare tag made of letters with no attributes, such as "<b>" or "</p>" but not "<p
     * class=x>"; toHtml treats text as HTML on the first such hit.
     */
    private static final Pattern IS_HTML_REGEXP = Pattern.compile("</?[a-zA-Z]+>");
    /**
     * Matches any tag that starts with a letter, attributes included; isEmptyHtml deletes every
     * match and then checks what text is left.
     */
    private static final Pattern HTML_TAG_REGEXP = Pattern.compile("</?[a-zA-Z][^>]*>");
    /**
     * Used with matches() on trimmed input, so it holds only when the whole text ends with a br
     * tag in either case, such as "a<br/>" or "x<BR >"; because "." does not cross line
     * terminators, the input must also contain none.
     */
    private static final Pattern ENDING_BR_TAG_REGEXP = Pattern.compile(".*<[bB][rR]\\s*/?>");
    /**
     * Directory of the XHTML DTD files named in the doctype that htmlToText prepends; the static
     * block replaces it when LBE_ABSPATH is set.
     */
    private static String XHTML_DTD_PATH = "/usr/local/Acme/3rd_Party/etc/xml/xhtml1-dtd";
    public static final String HTML_TO_TEXT_XSL_FILE = "htmlToText.xsl";
    private static final String PREPROCESS_XHTML_TO_RTF_FILE = "preprocessHtmlToRtf.xsl";
    private static final float ITEXT_LIST_INDENT = 20f;
    private static final float ITEXT_LINE_SPACING = 16f;
    private static final float ITEXT_SPACE_AFTER_PARAGRAPHS = 16f;
    /**
     * Lowercase only: matches "<br>", "<br/>" and "<br />", but not "<BR>".
     */
    private static final Pattern HTML_LINE_BREAK_PATTERN = Pattern.compile("<br(\\s)*(/){0,1}>");
    private static final String RTF_LINE_BREAK = "\\line ";
    /**
     * Marker text that htmlToRtf puts where each br was, so the break passes through tidy, the XSL
     * and iText as plain text before it is swapped for RTF_LINE_BREAK.
     */
    private static final String PLACE_HOLDER = "[PLACE_HOLDER]";

    static {
        // With the variable set to "/opt/x", the DTD directory becomes
        // "/opt/x/etc/xml/xhtml1-dtd"; without it the fixed default stays.
        String lbeAbsPath = System.getenv("LBE_ABSPATH");
        if (lbeAbsPath != null) {
          XHTML_DTD_PATH = new File(lbeAbsPath, "etc/xml/xhtml1-dtd").toString();
        }
    }

    /**
     * Returns "" for null, blank or tag-only input such as "<p></p>", and returns the text
     * unchanged if it holds a simple tag; anything else goes inside pre, so its spacing and line
     * breaks are kept.
     */
    public static String toHtml(Object object) {
        if (object == null) {
            return "";
        }
        String text = object.toString();
        if (StringUtils.isBlank(text)) {
            return "";
        }
        if (isEmptyHtml(text)) {
            return "";
        }
        if (isHtml(text)) {
            return text;
        }
        return "<html>"
                + "<head></head>"
                + "<body><pre>"
                + text
                + "</pre>"
                + "</body>"
                + "</html>";
    }

    private static boolean isHtml(String text) {
        return IS_HTML_REGEXP.matcher(text).find();
    }

    /**
     * True when removing every tag leaves only whitespace, e.g. "<p> </p>"; an empty string also
     * gives true.
     */
    public static boolean isEmptyHtml(final String html) {
        String testString = HTML_TAG_REGEXP.matcher(html).replaceAll("");
        return StringUtils.isBlank(testString);
    }

    /**
     * Null input gives null and a null Tidy returns the input untouched. The input is encoded as
     * UTF-8 bytes and the output is decoded as UTF-8. Tidy's messages are collected in memory and
     * become the IllegalArgumentException message when any parse error is counted.
     */
    public static String tidy(Tidy jTidy, String string) throws UnsupportedEncodingException {
        if (string == null) {
            return null;
        }
        if (jTidy == null) {
            return string;
        }
        ByteArrayOutputStream tidyErrOutputStream = new ByteArrayOutputStream();
        PrintWriter tidyErrOutputPrintStream = new PrintWriter(tidyErrOutputStream);
        jTidy.setErrout(tidyErrOutputPrintStream);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        jTidy.parse(new ByteArrayInputStream(string.getBytes("UTF-8")), outputStream);
        // Flushing before the error check makes sure buffered messages are in the byte stream used
        // for the exception text.
        tidyErrOutputPrintStream.flush();

        if (jTidy.getParseErrors() > 0) {
            throw new IllegalArgumentException("jTidy could not process the HTML: " + tidyErrOutputStream.toString().trim());
        }

        return outputStream.toString("UTF-8");
    }

    /**
     * Builds a fresh Tidy on each call that emits XHTML with no doctype, no tidy mark and no
     * wrapping (wraplen 0), applies Word 2000 cleanup and silences warnings and summary output.
     */
    public static String tidy(String string) throws UnsupportedEncodingException {
        Tidy tidy = new Tidy();
        tidy.setShowWarnings(false);
        tidy.setQuiet(true);
        tidy.setXHTML(true);
        tidy.setTidyMark(false);
        tidy.setXmlSpace(false);
        tidy.setEncloseBlockText(false);
        tidy.setBreakBeforeBR(false);
        tidy.setWord2000(true);
        tidy.setInputEncoding("UTF-8");
        tidy.setOutputEncoding("UTF-8");
        tidy.setWraplen(0);
        tidy.setDocType("omit");
        return tidy(tidy, string);
    }

    /**
     * Compiles the stylesheet again on every call, since nothing is cached, and collects the
     * result as characters in a string.
     */
    public static String doXslTransfo(String xml, Source xslFile) throws TransformerException, UnsupportedEncodingException {
        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer(xslFile);
        StreamSource source = new StreamSource(new StringReader(xml));

        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        transformer.transform(source, result);
        return writer.toString();
    }

    /**
     * The name has no leading "/", so it is looked up relative to this class's package; a missing
     * resource becomes an IOException instead of a null stream.
     */
    private static Source getXslFileFromPackage(String xslFileName) throws IOException {
        InputStream inputStream = HtmlUtils.class.getResourceAsStream(xslFileName);
        if (inputStream == null) {
            throw new IOException("Resource not found: " + xslFileName);
        }
        return new StreamSource(inputStream);
    }

    public static String htmlToText(String html) throws TransformerException, IOException {
        if (html == null) {
            return null;
        }
        if (html.trim().length() == 0) {
            return "";
        }
        DebugManager.getDefault().printDebug("Converting HTML to text:\n" + html);
        // XXX jTidy replaces all the whitespace at the end of an HTML document.
        // This discards the pattern "<br><br><br>" at the end.
        // We have to detect this case and add newlines manually.
        final boolean matches = ENDING_BR_TAG_REGEXP.matcher(html.trim()).matches();
        // The matches flag from the raw input later decides whether the final newline of the
        // result is kept.
        String processedString = tidy(html);

        //htmlToText.xsl needs an xhtml dtd with a valid path
        processedString = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"file://" + XHTML_DTD_PATH + "/xhtml1-strict.dtd" + "\">\n" + processedString;
        //Replace &nbsp; with a space character
        processedString =  processedString.replaceAll("\\Q&nbsp;\\E", " ");
        // After this step, at most one leading and one trailing newline are removed from the XSL
        // output.
        processedString = doXslTransfo(processedString, getXslFileFromPackage(HTML_TO_TEXT_XSL_FILE));

        //xsl transformation adds an unexpected newline at the beginning and at the end
        if (processedString.startsWith("\n")) {
            // Only one leading newline is removed; any further blank lines stay.
            processedString = processedString.substring(1);
        }
        // When the input ended in a br tag, the final newline is kept so that the break still
        // shows in the text.
        if (processedString.endsWith("\n") && !matches) {
            processedString = processedString.substring(0, processedString.length() - 1);
        }
        DebugManager.getDefault().printDebug("String converted to text:\n" + processedString);
        return processedString;
    }

    /**
     * Null gives null and blank gives ""; otherwise the order is br markers, then tidy, then nbsp,
     * then the preprocessing XSL, then iText, then markers to RTF breaks.
     */
    public static String htmlToRtf(String html) throws TransformerException, IOException{
        if (html == null) {
            return null;
        }
        if (html.trim().length() == 0) {
            return "";
        }
        // Each lowercase br becomes a span holding the marker, so the break travels as text
        // through tidy, the stylesheet and iText, and the last step of this method turns it into
        // an RTF line break.
        String preprocessedHtml = replaceAll(HTML_LINE_BREAK_PATTERN, html, "<span>" + PLACE_HOLDER + "</span>");
        preprocessedHtml = tidy(preprocessedHtml);
        // Replace the &nbsp; entity with its numeric character reference.
        preprocessedHtml = preprocessedHtml.replaceAll("&nbsp;", "&#160;");

        // The preprocessing stylesheet is read from the classpath next to this class on every
        // call.
        preprocessedHtml = doXslTransfo(preprocessedHtml, getXslFileFromPackage(PREPROCESS_XHTML_TO_RTF_FILE));
        // The result is now RTF text that still contains the marker strings.
        preprocessedHtml = iTextHtmlToRtf(preprocessedHtml);
        preprocessedHtml = preprocessedHtml.replace(PLACE_HOLDER, RTF_LINE_BREAK);
        return preprocessedHtml;
    }

    /**
     * Parses the XHTML with iText's HTMLWorker and an empty StyleSheet, adjusts the elements'
     * spacing, and adds them to a Document bound to an in-memory RtfWriter2. The document must be
     * open before add and closed before the bytes are read, so that the RTF is complete; the bytes
     * are decoded with the platform default charset.
     */
    @SuppressWarnings("unchecked")
    private static String iTextHtmlToRtf(String xhtml) throws IOException {
        Document document = new Document();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        RtfWriter2.getInstance(document, baos);
        document.open();
        StyleSheet styles = new StyleSheet();
        ArrayList<Element> elements = HTMLWorker.parseToList(new StringReader(xhtml), styles);
        fixIndentAndParagraphSpacing(elements, ITEXT_LIST_INDENT);
        try {
            for (Element element: elements) {
                document.add(element);
            }
        } catch (DocumentException e) {
            // The checked DocumentException is wrapped so that callers see only IOException or an
            // unchecked error.
            throw new IllegalStateException(
                    "DocumentException thrown while creating Document.  This is probably a programming error.",
                    e);
        }
        document.close();
        return new String(baos.toByteArray());
    }

    /**
     * Every List gets the left indent and its items are walked the same way, so each nested list
     * is indented again; every Paragraph gets 16pt leading and 16pt space after. Other element
     * types are left unchanged.
     */
    @SuppressWarnings("unchecked")
    private static void fixIndentAndParagraphSpacing(ArrayList<Element> elements, float indent) {
        for (Element element: elements) {
            if (element instanceof List) {
                List list = (List) element;
                list.setIndentationLeft(indent);
                fixIndentAndParagraphSpacing(list.getItems(), indent);
            } else if (element instanceof Paragraph) {
                Paragraph par = (Paragraph) element;
                par.setLeading(ITEXT_LINE_SPACING);
                par.setSpacingAfter(ITEXT_SPACE_AFTER_PARAGRAPHS);
            }
        }
    }

    /**
     * False for null, empty or whitespace input; otherwise the pattern must match the whole input.
     */
    public static boolean matches(Pattern regex, String input){
        boolean result = false;
        if(StringUtils.isNotBlank(input)){
            result = regex.matcher(input).matches();
        }
        return result;
    }

    /**
     * A null replacement returns the input unchanged; otherwise every match is replaced.
     */
    public static String replaceAll(Pattern regex, String input, String newString){
        String result = input;
        if(newString != null){
            result = regex.matcher(input).replaceAll(newString);
        }
        return result;
    }

    /**
     * Replaces every occurrence of the group's text anywhere in the input, not only at its
     * position: "ab-ab" with "(ab)-ab", group 1 and "X" gives "X-X". If the whole input doesn't
     * match or the group is blank, the input is returned unchanged.
     */
    public static String replaceGroup(String input, Pattern regex, String newString, int group){
        String result = input;
        Matcher footerMatcher = regex.matcher(input);
        String entireGroup = (footerMatcher.matches()) ? footerMatcher.group(group) : null;
        if(StringUtils.isNotBlank(entireGroup)){
            result = input.replace(entireGroup, newString);
        }
        return result;
    }

    /**
     * Uses the same settings as tidy(String).
     */
    private static Tidy createTidy() {
        Tidy tidy = new Tidy();
        tidy.setShowWarnings(false);
        tidy.setQuiet(true);
        tidy.setXHTML(true);
        tidy.setTidyMark(false);
        tidy.setXmlSpace(false);
        tidy.setEncloseBlockText(false);
        tidy.setBreakBeforeBR(false);
        tidy.setWord2000(true);
        tidy.setInputEncoding("UTF-8");
        tidy.setOutputEncoding("UTF-8");
        tidy.setWraplen(0);
        tidy.setDocType("omit");
        return tidy;
    }

    /**
     * Convert color in hex format
     */
    public static String formatHtmlColor(Color color) {
        // getRGB puts alpha in the top byte, so an opaque red 0xFFFF0000 gives "ffff0000", and
        // dropping two digits leaves "#ff0000".
        String hex = Integer.toHexString(color.getRGB());
        String rgbHex = hex.substring(2, hex.length());
        return "#" + rgbHex;
    }

    /**
     * Background-color declarations are removed first, then the remaining "color" ones up to the
     * next semicolon or the end, e.g. "color:red;font-size:2px" gives "font-size:2px"; null stays
     * null.
     */
    public static String stripCSSColors(String cssString) {
        if (cssString == null) {
            return null;
        }
        return cssString.replaceAll("background-color.*?(;|\\z)", "").replaceAll("color.*?(;|\\z)", "").trim();
    }
}
