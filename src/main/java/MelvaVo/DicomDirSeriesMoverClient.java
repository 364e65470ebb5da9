package MelvaVo;

import com.syrobex.lib.dicomtools.DicomDir;

import java.io.File;
import java.io.IOException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A series mover client for a DICOMDIR. Since all
 * studies should already be online (since by definition we're reading
 * a local disc), an exception will be thrown if a study needs to be
 * put online.
 */
public class DicomDirSeriesMoverClient extends SeriesLocationTask
{
    /**
     * Built lazily on first use and kept; after a read failure it stays an empty map, so the read
     * is never retried.
     */
    private File mDicomDirFile;
    private Map mSeriesMap;

    public DicomDirSeriesMoverClient(File dicomDirFile)
    {
        mDicomDirFile = dicomDirFile;
    }

    /**
     * Throws if any of the given entries would have to be put online.
     */
    @Override
    public void processLocations(List todo)
    {
        // if we have to request any studies
        if (!todo.isEmpty())
        {
            // Any non-empty list throws, even if every entry in it is null.
            throw new IllegalStateException("DicomDirSeriesMoverClient does not have off-line studies.");
        }
    }

    @Override
    public List filterLocations(List inputList)
    {
        Map seriesMap = getSeriesMap();
        // The result parallels the input in size and order, with null for each UID that the
        // DICOMDIR does not list.
        List todo = new ArrayList(inputList.size());

        for (Iterator i = inputList.iterator(); i.hasNext();)
        {
            String seriesInstanceUid = (String)i.next();

            SeriesEntry details = (SeriesEntry)seriesMap.get(seriesInstanceUid);
            if (details == null)
            {
                todo.add(null);
            }
            else
            {
                todo.add(details.getSeriesLocation());
            }
        }
        return todo;
    }

    private Map getSeriesMap()
    {
        if (mSeriesMap != null)
        {
            return mSeriesMap;
        }

        try
        {
            DicomDir dict = DicomDir.readDicomDir(mDicomDirFile);
            List studies = DicomDirStudies.listStudies(dict);
            mSeriesMap = StudySet.mergeSeriesMaps(studies);
        }
        catch (Exception ex)
        {
            setException("Error reading DICOMDIR", "Error getting series map", ex);
            // The failure is recorded via setException, and the empty map makes every UID resolve
            // to null in filterLocations.
            mSeriesMap = Collections.EMPTY_MAP;
        }

        return mSeriesMap;
    }

    /**
     * Called with a Map of series that must be fetched
     */
    @Override
    public boolean fetchLocations(Map todo) throws IOException, ProtocolException
    {
        Map seriesMap = getSeriesMap();

        for (Iterator i = todo.keySet().iterator(); i.hasNext();)
        {
            String seriesInstanceUid = (String)i.next();
            List seriesList = (List)todo.get(seriesInstanceUid);

            SeriesEntry seriesSet = (SeriesEntry)seriesMap.get(seriesInstanceUid);
            if (seriesSet == null)
            {
                continue;
            }
            SeriesLocation location = seriesSet.getSeriesLocation();
            setSeriesDetails(seriesList, location);
        }
        return true;
    }

    /**
     * All entries loading the same UID share one location and are marked online.
     */
    private void setSeriesDetails(List loadingSeriesList, SeriesLocation location)
    {
        for (Iterator seriesIt = loadingSeriesList.iterator(); seriesIt.hasNext();)
        {
            SeriesEntry seriesEntry = (SeriesEntry)seriesIt.next();

            seriesEntry.setSeriesLocation(location);
            seriesEntry.setStatus(ConnectionStatus.ONLINE);
            seriesEntry.setOffline(false);
        }
    }
}
