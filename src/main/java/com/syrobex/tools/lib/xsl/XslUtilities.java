/*
 * Applies an XSLT stylesheet to XML and can clean the HTML result with JTidy. The string entry
 * point encodes the XML as UTF-8, loads the stylesheet from the classpath with surrounding
 * whitespace trimmed, and runs the stream transform. It then tidies the output if asked. The
 * stream transform parses the XML with its own SAX reader, buffers the whole result in memory, and
 * builds a fresh TransformerFactory and Transformer on every call.
 */
package com.syrobex.tools.lib.xsl;

import com.google.common.io.Resources;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.html.HtmlUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.tidy.Tidy;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XslUtilities
{
	/**
	 * Matches the empty html, head, title and body wrapper that tidy strips from the front of
	 * JTidy output, allowing whitespace between the tags.
	 */
	private static final String REGEX_JTIDY_HTML_BEGIN = "<html>\\s*<head>\\s*<title></title>\\s*</head>\\s*<body>\\s*";
	/**
	 * Matches the closing body and html tags plus trailing whitespace, the end of the same
	 * wrapper.
	 */
	private static final String REGEX_JTIDY_HTML_END = "</body>\\s*</html>\\s*";

	public static final String ENCODING = "UTF-8";

	public static String transform(String inputXml, String xslResourceName, boolean tidyOutput) throws TransformerFactoryConfigurationError, TransformerException,
			IOException
	{
		String transformedXsl = transform(new ByteArrayInputStream(inputXml.getBytes(ENCODING)), getXslDataFromResource(xslResourceName));

		if (tidyOutput)
		{
			transformedXsl = tidy(transformedXsl);
		}

		return transformedXsl;
	}

	public static String transform(final InputStream xmlInput, final byte[] xslDoc) throws TransformerFactoryConfigurationError, TransformerException,
			IOException
	{
		DebugUtilities.printDebug("Applying XSL transformation.");

		final SAXSource xmlSaxSource = new SAXSource(createXmlReader(), new InputSource(xmlInput));
		// Makes the parser decode the XML byte stream as UTF-8, which is how the string overload
		// encodes it.
		xmlSaxSource.getInputSource().setEncoding(ENCODING);

		final InputStream xslInput = new ByteArrayInputStream(xslDoc);
		final StreamSource xslStreamSource = new StreamSource(xslInput);

		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		try
		{
			TransformerFactory.newInstance().newTransformer(xslStreamSource).transform(xmlSaxSource, new StreamResult(outputStream));
		}
		finally
		{
			// Only the stylesheet stream opened here is closed; xmlInput stays open and is the
			// caller's to close.
			try
			{
				if (xslInput != null)
				{
					xslInput.close();
				}
			}
			catch (final IOException e)
			{
				// A close failure is only logged, so it cannot replace an exception already thrown
				// by the transform.
				DebugUtilities.printWarning("Failed to close XSL file");
			}
		}

		// The bytes are decoded as UTF-8 whatever output encoding the stylesheet declares, so the
		// stylesheet must emit UTF-8 for the text to come out right.
		return outputStream.toString(ENCODING);
	}

	// Parser for the input XML that does not resolve external entities
	private static XMLReader createXmlReader() throws TransformerException
	{
		try
		{
			final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			return parserFactory.newSAXParser().getXMLReader();
		}
		catch (final ParserConfigurationException | SAXException e)
		{
			throw new TransformerException(e);
		}
	}

	private static byte[] getXslDataFromResource(final String resourceName) throws IOException
	{
		// Resources.getResource resolves the name on the classpath and throws
		// IllegalArgumentException when it is absent.
		return cleanUpXsl(Resources.toByteArray(Resources.getResource(resourceName)));
	}

	public static byte[] cleanUpXsl(final byte[] xslData)
	{
		try
		{
			// Round-tripping through a String lets trim strip leading and trailing characters up
			// to U+0020, since text before an XML declaration stops the stylesheet from parsing.
			final String xslString = new String(xslData, ENCODING);

			return xslString.trim().getBytes(ENCODING);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

    public static String tidy(String html) throws UnsupportedEncodingException
	{
		final Tidy tidy = new Tidy();

		tidy.setShowWarnings(false);
		tidy.setQuiet(true);
		tidy.setXHTML(true);
		tidy.setTidyMark(false);
		tidy.setXmlSpace(false);
		tidy.setEncloseBlockText(false);
		tidy.setBreakBeforeBR(false);
		tidy.setWord2000(true);
		tidy.setWraplen(0);
		tidy.setDocType("omit");
		tidy.setNumEntities(true);

		// Keeps only the body content. For example,
		// <html><head><title></title></head><body><p>x</p></body></html> becomes <p>x</p>.
		return HtmlUtils.tidy(tidy, html).replaceAll(REGEX_JTIDY_HTML_BEGIN, "").replaceAll(REGEX_JTIDY_HTML_END, "");
	}
}
