/*
 * Serializes an object as Burlap text preceded by a two-line header, and reads such text back
 * after checking that header. Writing puts out an XML declaration and a processing instruction
 * carrying the protocol's major.minor version, then hands the same stream to SyrobexBurlapOutput
 * without gzip. Reading consumes exactly those two lines and passes the remaining bytes to
 * SyrobexBurlapInput. Both sides must keep the same line order and the UTF-8 charset.
 */
package com.syrobex.lib.hessian.io;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.lib.serialization.protocol.ApplicationProtocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public class BurlapUtilities {

	private static final String XML_HEADER = "<?xml version=\"1\" encoding=\"UTF-8\" standalone=\"yes\">\n";

	private static final String VERSION_PLACEHOLDER = "xyz";
	private static final String PROTOCOL_VERSION_PROCESSING_INSTRUCTION =
		"<?ims protocol-version=\"" + VERSION_PLACEHOLDER + "\" ?>\n";
	private static final String UTF8 = "UTF-8";

	public static String writeObject(ApplicationProtocol applicationProtocol, Object weeIllcomeObject)
											throws IOException {
		ByteArrayOutputStream toBeWrittenTo = new ByteArrayOutputStream();
		writeObject(applicationProtocol, toBeWrittenTo, weeIllcomeObject);
		// Decodes as UTF-8, matching the encoding used by the header writer.
		return toBeWrittenTo.toString(UTF8);
	}

	public static void writeObject(ApplicationProtocol applicationProtocol, OutputStream toBeWrittenTo,
		Object weeIllcomeObject) throws IOException {

		writeHeader(applicationProtocol, toBeWrittenTo);
		SyrobexBurlapOutput.writeObject(applicationProtocol, toBeWrittenTo, weeIllcomeObject, false);
	}

	public static Object readObject(ApplicationProtocol applicationProtocol, String serializedObject)
			throws IOException, UnsupportedProtocolException {
		// Encodes as UTF-8 before the header is parsed.
		return readObject(applicationProtocol, new ByteArrayInputStream(serializedObject.getBytes(UTF8)));
	}

	public static Object readObject(ApplicationProtocol applicationProtocol, InputStream serializedObject)
			throws IOException, UnsupportedProtocolException {
		// checkHeader leaves the stream just past the second newline, which is where the body
		// starts.
		checkHeader(applicationProtocol, serializedObject);
		return SyrobexBurlapInput.readObject(applicationProtocol, serializedObject, false);
	}

	/**
	 * Recurses into HashMap keys and values and into ArrayList elements. Null, String, Character,
	 * Date and the boxed numbers and Boolean are leaves; anything else throws. Matching uses
	 * instanceof, so a LinkedHashMap passes, while a TreeMap inside a HashMap throws
	 * IllegalArgumentException.
	 */
	public static void checkSupportedObject(Object ims12Data) throws IllegalArgumentException {
		if (ims12Data instanceof HashMap) {
			for (Map.Entry<?, ?> entry : ((HashMap<?, ?>) ims12Data).entrySet()) {
				checkSupportedObject(entry.getKey());
				checkSupportedObject(entry.getValue());
			}
		} else if (ims12Data instanceof ArrayList) {
			for (Object sub : (ArrayList<?>) ims12Data) {
				checkSupportedObject(sub);
			}
		} else if (!(ims12Data == null || ims12Data instanceof Byte || ims12Data instanceof Short
				|| ims12Data instanceof Long || ims12Data instanceof Float || ims12Data instanceof Double
				|| ims12Data instanceof Boolean || ims12Data instanceof String || ims12Data instanceof Character
				|| ims12Data instanceof Integer || ims12Data instanceof Date)) {
			throw new IllegalArgumentException("" + ims12Data.getClass() + " is not a supported class for the transfer protocol");
		}
	}

	private static void writeHeader(ApplicationProtocol applicationProtocol, OutputStream toBeWrittenTo)
										throws IOException {

		// The writer is flushed, not closed, because closing an OutputStreamWriter would close
		// toBeWrittenTo before the body is written.
		Writer writer = new OutputStreamWriter(toBeWrittenTo, UTF8);
		writer.write(XML_HEADER);
		// quoteReplacement stops a $ or a backslash in the version text from being read as a group
		// reference. A major of 2 and a minor of 5 give protocol-version="2.5".
		writer.write(PROTOCOL_VERSION_PROCESSING_INSTRUCTION.replaceAll(VERSION_PLACEHOLDER,
				Matcher.quoteReplacement(applicationProtocol.getMajorVersion() + "." + applicationProtocol.getMinorVersion())));
		writer.flush();
	}

	private static void checkHeader(ApplicationProtocol applicationProtocol, InputStream serializedObject)
			throws IOException, UnsupportedProtocolException {
		String line = readLine(serializedObject);
		checkEncoding(line);
		line = readLine(serializedObject);
		checkVersion(applicationProtocol, line);
	}

	private static void checkEncoding(String line) throws IOException {
		if (line == null) {
			return;
		}
		// An empty first line, which readLine returns for an empty stream, lacks the marker and
		// fails with an IOException.
		boolean isUtf8Line = line.indexOf("encoding=\"UTF-8\"") != -1;
		if (isUtf8Line) {
			return;
		}

		String error = "UTF-8 encoding expected, but found: " + line;
		DebugManager.getDefault().printTrace(error);
		throw new IOException(error);
	}

	private static void checkVersion(ApplicationProtocol applicationProtocol, String line)
			throws IOException, UnsupportedProtocolException {
		if (line == null) {
			throw new UnsupportedProtocolException("No protocol version found");
		}
		// Only the major version must match, and the leading quote prevents partial hits. For
		// major 2, "2.7" passes, while "12.0" fails because the quote comes before the 1.
		boolean validVersion = line.indexOf("\"" + applicationProtocol.getMajorVersion() + ".") != -1;
		String isValidVersion = validVersion ? "Compatible" : "Incompatible";
		String message = isValidVersion + applicationProtocol.getMajorVersion()
				+ " serialization protocol version found: " + line;
		DebugManager.getDefault().printDebug(message);
		if (!validVersion) {
			throw new UnsupportedProtocolException(message);
		}
	}

	/**
	 * Reads byte by byte from the raw stream, so nothing past the newline is consumed before the
	 * Burlap reader takes over. Each byte becomes a char without UTF-8 decoding, which matches the
	 * ASCII header. The newline is dropped, and end of stream also ends the line, giving an empty
	 * string if nothing was left.
	 */
	private static String readLine(InputStream serializedObject) throws IOException {
		int read;
		StringBuffer stringBuilder = new StringBuffer(80);
		while ((read = serializedObject.read()) != -1 && read != '\n') {
			stringBuilder.append((char) read);
		}
		return stringBuilder.toString();
	}

}
