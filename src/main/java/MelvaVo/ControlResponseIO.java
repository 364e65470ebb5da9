/*
 * Writes and reads a line-based control response made of a type line, a line-count line, then that
 * many body lines, with key/value header lines joined and split by MapUtil. writeResponse emits
 * the two header lines and then the body lines as given. readResponse first checks both header
 * lines through readLineCount and expectValue, then reads the announced number of key/value lines
 * into a MultiMap, which keeps every value under a repeated key.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.viewer.control.ControlProtocolResponseKey;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ProtocolException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;

public class ControlResponseIO {

    public static final String RESPONSE_TYPE = "response";

    /**
     * Body lines are printed unchanged, so a reader using readResponse needs each of them already
     * in the key/value form MapUtil splits. The type value written is the provider's message.
     */
    public static void writeResponse(PrintWriter writer, MessageProvider messageProvider, List lines) {
        writer.println(formatLine(ControlProtocolResponseKey.TYPE_KEY.toString(), messageProvider.getMessage()));
        writer.println(formatLine(ControlProtocolResponseKey.LINES_KEY.toString(), "" + lines.size()));

        Iterator iterator = lines.iterator();
        while (iterator.hasNext()) {
            writer.println(iterator.next());
        }
    }

    public static String formatLine(String key, String value) {
        return MapUtil.joinParameter(key, value);
    }

    public static void expectValue(String expected, String received) throws ProtocolException {
        if (!expected.equals(received)) {
            throw new ProtocolException("Expecting: " + expected + " Received: " + received);
        }
    }

    /**
     * A count of zero returns an empty map. A line that fails to split is rethrown as
     * DicomServiceProtocolException. An IOException in the body is logged and ends the loop,
     * returning the values read so far.
     */
    public static MultiMap readResponse(BufferedReader reader) throws ProtocolException, IOException {
        MultiMap responseMap = new MultiHashMap();

        /* Read status */
        int lineCount = readLineCount(reader);

        for (int line = 0; line < lineCount; line++) {
            try {
                String[] parts = MapUtil.splitParameter(reader.readLine());
                responseMap.put(parts[0], parts[1]);
            } catch (ProtocolException e) {
                throw new DicomServiceProtocolException("Unable to parse response.", e);
            } catch (IOException e) {
                DebugManager.getDefault().printException("Error occured while reading the response.", e);
                break;
            }
        }
        return responseMap;
    }

    /**
     * Consumes exactly two lines: a type line whose value must be "response" and a lines line
     * whose value is parsed, so a count of "3" yields 3. A wrong key or value, or a non-numeric
     * count, throws ProtocolException.
     */
    private static int readLineCount(BufferedReader reader) throws ProtocolException, IOException {
        String[] parts = MapUtil.splitParameter(reader.readLine());
        expectValue(ControlProtocolResponseKey.TYPE_KEY.toString(), parts[0]);
        expectValue(RESPONSE_TYPE, parts[1]);

        parts = MapUtil.splitParameter(reader.readLine());
        expectValue(ControlProtocolResponseKey.LINES_KEY.toString(), parts[0]);

        int lineCount = 0;
        try {
            lineCount = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            throw new ProtocolException("Was expecting a number but received: " + parts[1]);
        }
        return lineCount;
    }

}
