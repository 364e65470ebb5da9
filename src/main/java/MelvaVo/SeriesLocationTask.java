/*
 * Fetches series location info through subclass hooks and records the outcome as a status and
 * error message. loadLocations logs each key of the series map, calls fetchLocations, and on
 * success passes the set of entry sources to StudySet.updateStatuses. Any exception is caught and
 * stored through setException rather than thrown to the caller.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugUtilities;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SeriesLocationTask
{
    /**
     * Starts at STATUS_OK. setError and setException switch it to STATUS_ERROR and store the
     * message that getErrorMessage returns.
     */
    private int status = SeriesLocationTaskStatus.STATUS_OK;
    private String errorMessage = "";

    public abstract void processLocations(List locations);

    public void loadLocations(Map seriesMap)
    {
        long startTime = System.currentTimeMillis();
        DebugUtilities.printTrace("Getting location info for series: ");
        for (Object seriesFields : seriesMap.keySet()) {
            DebugUtilities.printTrace("    " + seriesFields.toString());
        }
        try {
            boolean success = fetchLocations(seriesMap);
            // A false result skips the status update and leaves the status unchanged.
            if (success) {
                DebugUtilities.printTrace(">> Done getting series location info, took: " + (System.currentTimeMillis() - startTime) + "ms");
                Set dataSources = collectSeriesSet(seriesMap);
                StudySet.updateStatuses(dataSources);
            }
        } catch (Exception e) {
            setException("Internal error: " + e.getMessage(), "Exception occured while getting series location", e);
        }
    }

    public abstract boolean fetchLocations(Map map) throws IOException, ProtocolException;

    public static Set collectSeriesSet(Map seriesMap)
    {
        Set dataSources = new HashSet();
        // Each map value must be a list of SeriesEntry. The set keeps each source once, so three
        // entries from two sources give two.
        for (List<SeriesEntry> entries : (Collection<List<SeriesEntry>>) seriesMap.values()) {
            for (SeriesEntry entry : entries) {
                dataSources.add(entry.getSource());
            }
        }
        return dataSources;
    }

    public abstract List filterLocations(List locations);

    public String getErrorMessage()
    {
        return this.errorMessage;
    }

    public int getStatus()
    {
        return this.status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setError(String errorMessage, String msg)
    {
        setStatus(SeriesLocationTaskStatus.STATUS_ERROR);
        this.errorMessage = errorMessage;
        DebugUtilities.printError(msg);
    }

    public void setException(String errorMessage, String msg, Exception e) {
        setStatus(SeriesLocationTaskStatus.STATUS_ERROR);
        this.errorMessage = errorMessage;
        DebugUtilities.printException(msg, e);
    }
}
