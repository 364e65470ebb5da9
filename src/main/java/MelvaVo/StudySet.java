package MelvaVo;

import DataStructures.CollectionUtilities;

import StringUtilities.StringJoin;

import com.google.common.collect.ImmutableMap;
import com.syrobex.patientsearch.lib.StudyKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.collections.Predicate;

/**
 * Collect series into a study set.
 *
 */
public class StudySet extends AbstractSeriesProperties
{
    /** Expected attributes and their types */
    private static ImmutableMap COLUMNS = CollectionUtilities.immutableMap(
        "PatID", String.class,
        "StuInsUID", String.class,
        "Ser%", String.class,
        "PName", String.class,
        "AccNum", String.class,
        "StuDate", String.class,
        "Mod", String.class,
        "StuDes", String.class,
        "Status", ConnectionStatus.class,
        "DateOfBirth", String.class);

    /**
     * Keyed by SerInsUID; insertion order is kept, which sortSeries relies on.
     */
    private Map series = new LinkedHashMap();

    public static StudySet fromString(String studyString)
    {
        return new StudySet(StudyKey.STUDY_KEYS_UNVERSIONED, studyString);
    }

    /**
     * StringTokenizer merges consecutive delimiters, so an empty field is dropped: "a||c" yields
     * two tokens, not three, and fails the count check below.
     */
    public StudySet(List columns, String studyString)
    {
        /** need to unquote the fields */
        StringTokenizer tokenizer = new StringTokenizer(studyString, "|")
        {
            @Override
            public String nextToken()
            {
                // Every field is unescaped as it is read.
                return unescape(super.nextToken());
            }

        };

        // Counted before any token is consumed, so this is the total number of fields.
        if (columns.size() != tokenizer.countTokens())
            throw new IllegalArgumentException("Invalid study string: " + tokenizer.countTokens() + " fields found, but expected " + columns.size());

        for (Object item : columns)
        {
            String column = (String) item;
            String value = tokenizer.nextToken();

            // "XXX" columns are consumed to keep positions aligned but are not stored.
            if ("XXX".equals(column))
                continue;

            attributes.put(column, value);
        }

        // Status always starts as UNKNOWN, overriding any parsed Status column.
        attributes.put("Status", ConnectionStatus.UNKNOWN);
    }

    public StudySet(Map map)
    {
        // Validated against COLUMNS before anything is copied.
        validateAttributes(map, COLUMNS);
        attributes.putAll(map);
    }

    /** Normalize the study date. */
    public void setStudyDate(Date date)
    {
        attributes.put("StuDate", formatDate(date));
    }

    public void addSeries(SeriesEntry entry)
    {
        // A second entry with the same SerInsUID replaces the first and keeps its original
        // position.
        series.put(entry.getAttribute("SerInsUID"), entry);
    }

    public List getSeries()
    {
        // A copy; changes to it do not affect this set, unlike getSeriesMap().
        return new ArrayList(series.values());
    }

    /** Provide access to live map of series */
    public Map getSeriesMap()
    {
        return series;
    }

    public SeriesEntry getSeriesByUid(String uid)
    {
        return (SeriesEntry)series.get(uid);
    }

    /**
     * Returns a copy of the UIDs of the series.
     */
    public Set getSeriesUids()
    {
        return new HashSet(series.keySet());
    }

    public void sortSeries(Comparator comparator)
    {
        SeriesEntry[] seriesArray = (SeriesEntry[])series.values().toArray(new SeriesEntry[0]);
        Arrays.sort(seriesArray, comparator);

        // Clearing and re-inserting in sorted order is what changes the iteration order of the
        // map.
        series.clear();
        for (int j = 0; j < seriesArray.length; j++)
        {
            SeriesEntry entry = seriesArray[j];
            series.put(entry.getAttribute("SerInsUID"), entry);
        }
    }

    /**
     * Set the study status based on the series actual status.
     */
    public synchronized void updateStatus()
    {
        // Any UNKNOWN series makes the study UNKNOWN; all ONLINE gives ONLINE, all UNAVAILABLE
        // gives UNAVAILABLE, and any other mix gives OFFLINE. For example, ONLINE plus UNAVAILABLE
        // is OFFLINE. With no series the study is ONLINE.
        boolean hasStatusUnknown = false;
        boolean mustBeOnline = true;
        boolean mustBeUnavailable = true;

        Iterator it = series.values().iterator();
        while (it.hasNext())
        {
            SeriesEntry entry = (SeriesEntry)it.next();
            ConnectionStatus seriesStatus = entry.getStatus();

            if (ConnectionStatus.OFFLINE == seriesStatus)
                mustBeOnline = mustBeUnavailable = false;
            else if (ConnectionStatus.ONLINE == seriesStatus)
                mustBeUnavailable = false;
            else if (ConnectionStatus.UNAVAILABLE == seriesStatus)
                mustBeOnline = false;
            else if (ConnectionStatus.UNKNOWN == seriesStatus)
            {
                hasStatusUnknown = true;
                // Once one series is UNKNOWN, no later series can change the result.
                break;
            }
        }

        ConnectionStatus status;
        if (hasStatusUnknown)
            status = ConnectionStatus.UNKNOWN;
        else if (mustBeOnline)
            status = ConnectionStatus.ONLINE;
        else if (mustBeUnavailable)
            status = ConnectionStatus.UNAVAILABLE;
        else
            status = ConnectionStatus.OFFLINE;

        attributes.put("Status", status);
    }

    @Override
    public String getSeriesType()
    {
        return "StuInsUID";
    }

    public String getPatientId()
    {
        return (String)getAttribute("PatID");
    }

    public String getStudyUid()
    {
        return (String)getAttribute("StuInsUID");
    }

    public String getPatientName()
    {
        return (String)getAttribute("PName");
    }

    public ConnectionStatus getStatus()
    {
        return (ConnectionStatus)getAttribute("Status");
    }

    /**
     * Two study sets are equal when they have the same study UID.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Requires StuInsUID to be set; series and other attributes are not compared.
        if (!(obj instanceof StudySet)) return false;
        return getStudyUid().equals(((StudySet)obj).getStudyUid());
    }

    @Override
    public int hashCode()
    {
        return getStudyUid().hashCode();
    }

    /**
     * Updates the status of each study set in the collection.
     */
    public static void updateStatuses(Collection collection)
    {
        for (Object item : collection)
        {
            StudySet studySet = (StudySet)item;
            studySet.updateStatus();
        }
    }

    /**
     * Join the collection of study set keys into a comma-separated string.
     */
    public static String joinStudyUids(Collection collection)
    {
        return StringJoin.collectionJoin(collection, ",");
    }

    /**
     * Split a string into series uids for use with findSeries().
     */
    public static List splitKeys(String s)
    {
        // String.split drops trailing empty strings, so "a,b," gives [a, b]; the returned list has
        // a fixed size.
        return Arrays.asList(s.split(","));
    }

    /**
     * Find the series using the UID list.
     * @return a list of series in the same order as the UIDs. The position
     * of any missing series will be null.
     */
    public static List findSeries(Collection collection, List uids)
    {
        // When study sets share a series UID, the one later in the collection wins.
        Map series = mergeSeriesMaps(collection);

        List found = new ArrayList(uids.size());

        for (Object item : uids)
        {
            String uid = (String)item;
            // A missing UID adds null, keeping positions aligned with uids.
            found.add(series.get(uid));
        }

        return found;
    }

    /**
     * A flattened view of the series of all the study sets.
     */
    public static Map mergeSeriesMaps(Collection collection)
    {
        Map series = new HashMap();

        for (Object item : collection)
        {
            StudySet studySet = (StudySet)item;
            series.putAll(studySet.getSeriesMap());
        }

        return series;
    }

    /**
     * Remove the series that match the predicate.
     * @return true if there is at least one series left.
     */
    public boolean removeSeries(Predicate predicate)
    {
        Iterator ix = series.values().iterator();
        while (ix.hasNext())
            if (predicate.evaluate(ix.next()))
                ix.remove();

        int count = series.size();
        // Ser% is rewritten with the remaining count as text, for example "0" once all are
        // removed.
        attributes.put("Ser%", Integer.toString(count));

        return count > 0;
    }
}
