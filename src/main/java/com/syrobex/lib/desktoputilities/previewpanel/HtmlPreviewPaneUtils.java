/*
 * Builds the HTML string shown in a preview pane and loads the editor style sheet it embeds.
 * readCSS reads HTML_EDITOR_CSS_URL as UTF-8 text, and getHtmlDocumentWithStyle puts that CSS and
 * a fixed margin rule in the head around a body fragment. cleanupExtraBrs tidies paragraph markup
 * separately.
 */
package com.syrobex.lib.desktoputilities.previewpanel;

import com.google.common.io.Resources;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;

public class HtmlPreviewPaneUtils {

	/**
	 * Guava's getResource resolves this at class initialization and throws
	 * IllegalArgumentException if the resource is absent, so the class then fails to load.
	 */
	public static final URL HTML_EDITOR_CSS_URL = Resources.getResource(
			"com/syrobex/lib/desktoputilities/editor/htmleditor" + "/resources/EditorMain.css");

	private static String CSS_MARGIN = " p { margin-left: 8px; margin-right: 8px;} .section { margin-left: 8px; margin-right: 8px;} ";

	public static String readCSS(URL url) throws IOException {
		return Resources.toString(url, Charset.forName("UTF-8"));
	}

	/**
	 * CSS_MARGIN goes in a second style block after the given css, so under normal cascade order
	 * its p and .section margins win over equal rules in css.
	 */
	public static String getHtmlDocumentWithStyle(String css, String content) {
		String strDocument = ""; //$NON-NLS-1$
		strDocument += "<html><head><style>" + css + "</style>"; //$NON-NLS-1$ //$NON-NLS-2$
		strDocument += "<style>" + CSS_MARGIN + "</style>"; //$NON-NLS-1$ //$NON-NLS-2$
		strDocument += "</head><body>"; //$NON-NLS-1$

		strDocument += content;

		strDocument += "</body></html>"; //$NON-NLS-1$
		return strDocument;
	}

	/**
	 * Matching is case-sensitive and only covers uppercase tags. Example: "<P/><P> <BR/> </P>"
	 * loses "<P/>", and the whitespace-only paragraph around a BR becomes "<BR/>". Null input
	 * returns "".
	 */
	public static String cleanupExtraBrs(String html) {
		if (html == null) {
			return ""; //$NON-NLS-1$
		}

		return html.replaceAll("<P/>", "") //$NON-NLS-1$ //$NON-NLS-2$
				.replaceAll("<P>\\s*<BR/>\\s*</P>", "<BR/>") //$NON-NLS-1$ //$NON-NLS-2$
				.trim();
	}
}
