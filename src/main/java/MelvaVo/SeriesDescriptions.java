/*
 * Gives each DICOM series entry a distinct display name built from its SeriesDescription and pairs
 * it with the series date. uniqueSeriesKeys first collects every raw description, then walks the
 * entries in timestamp-then-name order. The earliest entry keeps the plain name and later
 * duplicates get a numbered suffix. keyByDescription and keyedDates turn those names into
 * DatedName keys that map to the entry or to its path.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.dicomtools.DicomUtils;
import com.syrobex.lib.logging.DebugManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SeriesDescriptions
{

    public static Map keyByDescription(Collection studies)
    {
        Map keyedMap = uniqueSeriesKeys(studies);
        Map resultMap = new HashMap();
        DicomObjectEntry item;
        DatedName datedKey;
        for (Iterator iter = keyedMap.keySet().iterator(); iter.hasNext(); resultMap.put(datedKey, item))
        {
            String key = (String)iter.next();
            item = (DicomObjectEntry)keyedMap.get(key);
            datedKey = new DatedName(key, seriesDate(item));
        }

        return resultMap;
    }

    public static Map keyedDates(Collection studies)
    {
        Map keyedMap = uniqueSeriesKeys(studies);
        Map resultMap = new HashMap();
        DicomObjectEntry item;
        DatedName datedKey;
        for (Iterator iter = keyedMap.keySet().iterator(); iter.hasNext(); resultMap.put(datedKey, item.getPath()))
        {
            String key = (String)iter.next();
            item = (DicomObjectEntry)keyedMap.get(key);
            datedKey = new DatedName(key, seriesDate(item));
        }

        return resultMap;
    }

    private static Map uniqueSeriesKeys(Collection studies)
    {
        Set seriesNames = new HashSet();
        DicomObjectEntry item;
        for (Iterator iter = studies.iterator(); iter.hasNext(); seriesNames.add(seriesDescription(item)))
            item = (DicomObjectEntry)iter.next();

        Map keys = new HashMap();
        List sortedList = new ArrayList(studies);
        Collections.sort(sortedList, DicomObjectEntry.byTimestampThenName());
        for (Iterator iter = sortedList.iterator(); iter.hasNext();)
        {
            DicomObjectEntry dataItem = (DicomObjectEntry)iter.next();
            String seriesName = seriesDescription(dataItem);
            // keys.keySet() is a live view, so names assigned to earlier entries count as used for
            // later ones.
            String key = uniqueName(seriesNames, keys.keySet(), seriesName);
            keys.put(key, dataItem);
        }

        return keys;
    }

    /**
     * Returns the name unchanged unless it is already a key; otherwise it tries suffixes from 1
     * upward until one clashes with neither a used key nor any raw description. For example, with
     * raw names Chest, Chest and Chest - 1, the second Chest skips Chest - 1 and becomes Chest -
     * 2.
     */
    private static String uniqueName(Set takenNames, Set usedKeys, String seriesName)
    {
        String result = seriesName;
        if (usedKeys.contains(result))
        {
            int i = 0;
            do
                result = appendIndex(seriesName, ++i);
            while (usedKeys.contains(result) || takenNames.contains(result));
        }
        return result;
    }

    private static String seriesDescription(DicomObjectEntry item)
    {
        String rawDescription = null;
        try
        {
            // 97 is the SeriesDescription attribute index
            rawDescription = item.getDicomObject().getS(97);
        }
        catch (DicomException e)
        {
            DebugManager.getDefault().printException("Unable to get SeriesDescription", e);
        }
        // A failed read leaves rawDescription null, so read errors and blank values both fall back
        // to SR Document.
        return StringCheck.isStringBlank(rawDescription) ? "SR Document" : rawDescription;
    }

    private static Date seriesDate(DicomObjectEntry item)
    {
        return DicomUtils.getSeriesDateTime(item.getDicomObject());
    }

    /**
     * Joins with the SEPARATOR text, giving for example Head - 3.
     */
    public static String appendIndex(String description, int i)
    {
        return description + " - " + i;
    }

    public static final String SR_DOCUMENT_DESCRIPTION = "SR Document";
    private static final String SEPARATOR = " - ";
}
