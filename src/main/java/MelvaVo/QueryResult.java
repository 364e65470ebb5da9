/*
 * Formats a map of parameter values as a line-based control protocol response.
 */
package MelvaVo;

import com.syrobex.viewer.control.ControlProtocolResponseKey;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

public class QueryResult {

    private final Map values;

    public QueryResult(Map aValues) {
        values = aValues;
    }

    /**
     * Writes a response to the given writer: the type line, the line count,
     * then one key=value line per value.
     */
    public final void writeResponse(PrintWriter aWriter) {
        aWriter.println(ControlProtocolResponseKey.TYPE_KEY.getKey() + "=" + "response");
        int lines = MapUtil.countParameters(values);
        aWriter.println(ControlProtocolResponseKey.LINES_KEY.getKey() + "=" + lines);
        // The line count is written before this check, so a null map still produces the type and
        // count lines but no key=value lines.
        if (values == null) {
            return;
        }
        for (Iterator i = (values.keySet()).iterator(); i.hasNext();) {
            String key = (String) i.next();
            // A key with several values produces one line per value, repeating the key on each.
            for (Iterator v = (MapUtil.getParameterValues(values, key)).iterator(); v.hasNext();) {
                String value = (String) v.next();
                aWriter.println(key + "=" + value);
            }
        }
    }
}
