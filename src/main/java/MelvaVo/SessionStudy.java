package MelvaVo;

import DataStructures.CollectionUtilities;

import DateUtilities.DateUtilities;

import StringUtilities.StringCheck;
import StringUtilities.StringPad;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.Transformer;

/**
 * Model of a study: its header attributes and its series.
 * <p>
 * Mutating and list methods lock the containing {@link SeriesSet} first
 * and then this study.
 */
public class SessionStudy implements Comparable {

    /**
     * Lowest series number handed out by {@link #nextSeriesNumber}.
     */
    public static final int MIN_SERIES_NUMBER = 100;

    /**
     * For collections operations, a transformer that will grab an element's study UID.
     */
    public static final Transformer STUDY_UID_TRANSFORMER = new Transformer() {
        // Casts without checking, so any element that is not a SessionStudy throws ClassCastException.
        @Override
        public Object transform(Object input) {
            return ((SessionStudy) input).getStudyUid();
        }
    };

    /**
     * Extra modality names that may prefix a study description.
     */
    public static final List EXTRA_MODALITY_NAMES = CollectionUtilities.finalList(new String[]{
            "MRI",
            "PET",
            "MAMMO", "MAMMOGRAM"
    });
    /**
     * Must stay below EXTRA_MODALITY_NAMES. Static fields are set in textual order, and
     * buildModalityNames reads that list, which would still be null if declared later.
     */
    private static final List MODALITY_NAMES = buildModalityNames();

    /**
     * Punctuation characters we might see at the end of strings such as ":".
     */
    private static final String PUNCTUATION = ":,;.";


    /**
     * Study description the way it appears in the DICOM header.
     */
    private String description;

    /**
     * All lock operations are done on this object, which originates from
     * SeriesSet.
     */
    private final SeriesSet lock;

    /**
     * Creates a new study from the header of one of its series.
     *
     * @param lock   all lock operations are done on the containing SeriesSet
     * @param header header of a series of this study
     */
    public SessionStudy(SeriesSet lock, SeriesHeader header) {
        // The lock has to be set before update() runs, because update() synchronizes on it first.
        this.lock = lock;
        // Set before update() runs, because update() compares the header's UID against it.
        studyUid = header.getStudyInstanceUid();
        // set the basic attributes of the study
        update(header);
    }

    /**
     * Updates the details of this study.
     */
    public void update(SeriesHeader header) {
        // Every locking method takes the SeriesSet first and this study second. Keeping that same
        // order everywhere avoids a deadlock between the two monitors.
        synchronized (lock) {
            synchronized (this) {
                // sanity check of study instance UID
                if (!studyUid.equals(header.getStudyInstanceUid()))
                    throw new IllegalArgumentException("Study instance UID in SeriesHeader ("
                            + header.getStudyInstanceUid() + ") does not match that of Study (" + studyUid + ")");

                // The header values replace the current ones, but modalities are merged into the
                // existing list.
                accessionNumber = header.getStudyAccessionNumber();
                // Date and time are combined into one Date. A null result leaves the study
                // undated, which compareStudy and describeStudy both handle.
                studyDate = DateUtilities.getDate(header.getStudyDate(), header.getStudyTime());
                description = header.getStudyDescription();
                studyId = header.getStudyId();
                // Only the modality of this header's series is merged in, so the study's
                // modalities build up one series at a time.
                updateModalities(header);
            }   // end synchronized
        }   // end synchronized (lock)
    }

    /**
     * Keeps Object's class-and-hash text, so two study objects with the same UID can still be told
     * apart, then appends the study UID.
     */
    @Override
    public String toString() {
        return super.toString() + ": " + studyUid;
    }

    /** @see Comparable */
    public int compareStudy(SessionStudy other) {
        // Dates are compared only when both studies have one. If either is undated, the order
        // falls through to the study UID.
        if (this == other) return 0;

        // first try date-time
        int ret = 0;
        if (getStudyDate() != null && other.getStudyDate() != null) {
            ret = getStudyDate().compareTo(other.getStudyDate());
        }
        // Equal dates fall back to UID and then study ID, so distinct studies rarely compare as 0.
        if (ret == 0) {
            // try study UID
            ret = getStudyUid().compareTo(other.getStudyUid());
        }
        // Last tiebreak, reached only when the dates tie or are missing and the UIDs are also
        // equal.
        if (ret == 0) {
            // try StudyID
            ret = getStudyId().compareTo(other.getStudyId());
        }

        // reversed, so the newest study comes first
        return -ret;
    }

    /**
     * Adds a series to this study.
     */
    public void addSeries(SessionSeries seriesInfo) {
        synchronized (lock) {
            synchronized (this) {
                // A series already present is ignored, with no re-sort and no modality update.
                if (series.contains(seriesInfo)) return;

                // sanity check series UID
                String seriesStudyUid = seriesInfo.getSeriesHeader().getStudyInstanceUid();
                if (!studyUid.equals(seriesStudyUid))
                    throw new IllegalArgumentException("SeriesHeader study instance UID ("
                            + seriesStudyUid + ") "
                            + " does not match that of study (" + studyUid + ")");

                series.add(seriesInfo);
                // Kept sorted by SessionSeries's natural order, which firstSeries, nextSeries and
                // previousSeries rely on.
                Collections.sort(series);

                // we may have a new modality now
                updateModalities(seriesInfo.getSeriesHeader());
            }   // end synchronized
        }   // end synchronized (lock)
    }

    /** Updates the modalities list. */
    private void updateModalities(SeriesHeader header) {
        Modality modality = Modality.getInstance(header.getSeriesModality());
        // Assigns a new list instead of changing the old one, so a list already returned by
        // getModalities keeps its contents.
        modalities = mergeModalities(modalities, modality);
    }

    /**
     * Builds a 1-or-more list of modality groups, assuming we're adding a single
     * modality into an existing list.
     *
     * @param modalities our current modalities list
     * @param addModality modality we want to merge in
     * @return new modalities list
     */
    public static List mergeModalities(List modalities, Modality addModality) {
        // preserve insertion order
        Set set = Sets.newLinkedHashSet(CollectionUtilities.addAll(modalities, new NameFormatter[] {
                ModalityRegistry.forModality(addModality)
        }));
        // UNKNOWN_GROUP is dropped only when some other group is present. Example: [UNKNOWN]
        // merged with a CT group gives [CT], while [UNKNOWN] merged with unknown stays [UNKNOWN].
        if (set.size() > 1) {
            // remove the "unknown" from the group
            set.remove(NameFormatter.UNKNOWN);
        }
        // The LinkedHashSet drops repeats but keeps first-seen order, so the first group stays
        // first.
        return Lists.newArrayList(set);
    }

    /**
     * Removing a series that is not in the list does nothing. The lock order is SeriesSet first
     * and then this study, as in every other mutator.
     */
    public void removeSeries(SessionSeries seriesInfo) {
        synchronized (lock) {
            synchronized (this) {
                // Modalities and seriesNumberHighWater are left as they are, so removed series
                // still count for both.
                series.remove(seriesInfo);
            }   // end synchronized
        }   // end synchronized (lock)
    }

    /**
     * Sets the listener of this study.
     */
    public void setListener(SeriesSetPatient listener) {
        synchronized (lock) {
            synchronized (this) {
                // The listener is replaced, not added to, so a study has at most one listener.
                this.listener = listener;
            }   // end synchronized
        }   // end synchronized (lock)
    }

    public SeriesSetPatient getListener() {
        return listener;
    }

    public int getSeriesCount() {
        return series.size();
    }

    /**
     * This just iterates over the SeriesInfo instances to perform the search.
     *
     * @param seriesUid series instance uid
     * @return SeriesInfo, or null
     */
    public SessionSeries findSeries(String seriesUid) {
        synchronized (lock) {
            synchronized (this) {
                for (Iterator iter = series.iterator(); iter.hasNext();) {
                    SessionSeries info = (SessionSeries) iter.next();
                    // Linear scan in sorted order. If two series share a UID, the first one in
                    // that order is returned.
                    if (info.getSeriesUid().equals(seriesUid)) return info;
                }
                return null;
            }   // end synchronized
        }   // end synchronized (lock)
    }

    /**
     * Returns the series that follows the one provided.
     *
     * @param series lookup series
     * @return next series, or null if the series is the last entry or is not in the list
     */
    public SessionSeries nextSeries(SessionSeries series) {
        synchronized (lock) {
            synchronized (this) {
                int i = this.series.indexOf(series);
                // i < 0 means not found, and i == size - 1 means the last series; both give null.
                if (i < 0 || i >= this.series.size() - 1)
                    return null;
                // Example: with three series and the middle one passed in, i is 1 and the series
                // at index 2 is returned.
                return (SessionSeries) this.series.get(i + 1);
            }   // end synchronized
        }   // end synchronized(lock)
    }

    /**
     * Returns the series the precedes the one provided.
     *
     * @param series lookup series
     * @return series before, or null if series was first or not found in list
     */
    public SessionSeries previousSeries(SessionSeries series) {
        synchronized (lock) {
            synchronized (this) {
                int i = this.series.indexOf(series);
                // Covers both "not found" (-1) and "first entry" (0).
                if (i > 0)
                    return (SessionSeries) this.series.get(i - 1);
                return null;
            }   // end synchronized
        }   // end synchronized(lock)
    }

    /**
     * Returns null for an empty study. Otherwise it returns the first series in SessionSeries's
     * natural order.
     */
    public SessionSeries firstSeries() {
        synchronized (lock) {
            synchronized (this) {
                if (!series.isEmpty())
                    return (SessionSeries) series.get(0);
                return null;
            }   // end synchronized
        }   // end synchronized(lock)
    }

    /**
     * @return a (concurrent-safe) clone of the series list
     */
    public List getSeries() {
        synchronized (lock) {
            synchronized (this) {
                // A copy taken under both locks, so callers can iterate it while series are added
                // or removed.
                return new ArrayList(series);
            }   // end synchronized
        }   // end synchronized(lock)
    }

    /** @return the series UIDs of every item in this study */
    public Set getSeriesKeys() {
        synchronized (lock) {
            synchronized (this) {
                // Series that share a UID collapse into one key, so the set can be smaller than
                // getSeriesCount().
                Set set = new HashSet();
                for (Iterator iter = series.iterator(); iter.hasNext();) {
                    SessionSeries info = (SessionSeries) iter.next();
                    set.add(info.getSeriesUid());
                }
                return set;
            }   // end synchronized
        }   // end synchronized(lock)
    }

    /**
     * @return the highest number any series in this study ever had (-1) if there was none.
     * @see #seriesNumberHighWater
     */
    public int getMaxSeriesNumber() {
        // Returns -1 only when nothing was handed out and there are no series.
        synchronized (lock) {
            synchronized (this) {
                // start with the highest value we have given out so far
                int max = seriesNumberHighWater;
                // make sure we also consider any designation currently in use for active series
                for (Iterator iterator = series.iterator(); iterator.hasNext();) {
                    SessionSeries series = (SessionSeries) iterator.next();
                    // Series numbers from loaded headers can be above the high-water mark, so they
                    // are included too.
                    max = Math.max(max, series.getSeriesNumber());
                }
                return max;
            }   // end synchronized
        }   // end synchronized(lock)
    }

    /**
     * @return a new, guaranteed-unique series number to use within this study and
     *         never-before again to be used.
     */
    public int nextSeriesNumber() {
        synchronized (lock) {
            // getMaxSeriesNumber takes these same two monitors again. Java monitors are reentrant,
            // so the nested call does not block.
            synchronized (this) {
                // one above the highest number seen so far, but at least the minimum
                int seriesNumber = Math.max(MIN_SERIES_NUMBER, getMaxSeriesNumber() + 1);
                // remember it so the number is never handed out again
                this.seriesNumberHighWater = Math.max(this.seriesNumberHighWater, seriesNumber);
                // Example: a high-water mark of -1 with series numbered 3 and 7 gives 100, which
                // becomes the new high-water mark, and the next call gives 101. If a series
                // numbered 150 is present, the result is 151.
                return seriesNumber;
            }   // end synchronized
        }   // end synchronized(lock)
    }

    /** List of all series in this study. */
    private final List series = new ArrayList();

    /** Study instance UID. */
    private final String studyUid;

    /**
     * Listener for events involving this study.
     */
    private SeriesSetPatient listener;

    /** Study accession number. */
    private String accessionNumber;

    /**
     * Modality groups of the series added using {@link #addSeries}.
     * <p>
     * Note that this list will only ever grow, even when series are removed.
     */
    private List modalities = CollectionUtilities.finalList(new NameFormatter[]{NameFormatter.UNKNOWN});

    /** Study date-time. */
    private Date studyDate;

    /**
     * Study ID as it comes from the DICOM header.
     */
    private String studyId;

    /**
     * High-water mark of all series numbers handed out so far.
     * <p>
     * Updated with every call to {@link #nextSeriesNumber}.
     */
    private int seriesNumberHighWater = -1;

    /**
     * Returns the description without leading modality names.
     * Ex: "MR: CHEST" -> "CHEST"
     *
     * @return the full description if it consists only of a modality name
     */
    public String getShortDescription() {
        // Both arguments start equal; the first one is returned unchanged when every word turns
        // out to be a modality name.
        return stripModalityPrefix(getDescription().trim(), getDescription().trim());
    }

    /**
     * Handles recursive case of stripping.
     */
    private static String stripModalityPrefix(String fullDescription, String shortDescription) {
        // chuck anything up to a space
        int space = shortDescription.indexOf(" ");
        // A single remaining word. Example: "MRI: CHEST" gives "CHEST", but "MRI CT" returns the
        // full "MRI CT", since both words are modality names.
        if (space == -1) {
            // -1 means no spaces at all, possibly an empty string!
            // test: is it all a modality name?
            if (MODALITY_NAMES.contains(shortDescription))
                return fullDescription;
            // The last word is compared as it stands, without upper-casing or removing
            // punctuation. A lone "mri" or "CT:" is therefore returned unchanged.
            return shortDescription;
        }

        // trim off any punctuation chars immediately in front of the space
        int i = space - 1;
        // Drops trailing punctuation from the word, so "MRI:" is looked up as "MRI".
        while (i >= 0 && PUNCTUATION.indexOf(shortDescription.charAt(i)) >= 0)
            --i;
        // A word made only of punctuation, such as ":", is kept whole. It matches no name, so
        // stripping stops there.
        if (i < 0)
            i = space - 1;  // whole thing is just punctuation

        // see if what we chop off are modality names
        String frontPart = shortDescription.substring(0, i + 1).toUpperCase();
        // the rest after the space
        String backPart = shortDescription.substring(space).trim();
        // Only a recognised front word is stripped. The first unknown word ends the recursion and
        // returns the rest unchanged.
        if (MODALITY_NAMES.contains(frontPart))
            return stripModalityPrefix(fullDescription, backPart);

        // The front word is not a modality name, so the remaining text is returned with that word
        // and its punctuation intact. Example: "HEAD CT" stays "HEAD CT".
        return shortDescription;
    }

    /**
     * Builds an upper-case list of everything that might be a modality name.
     */
    private static List buildModalityNames() {
        // Built once during class initialisation. The list is private and the shown code only
        // reads it afterwards.
        List list = new ArrayList();
        for (Iterator i = Modality.getAllModalities().iterator(); i.hasNext();) {
            // Upper-cased so it matches the upper-cased front word in stripModalityPrefix.
            list.add(i.next().toString().toUpperCase());
        }
        // add our additional names
        list.addAll(EXTRA_MODALITY_NAMES);
        // remove (unknown modality)
        list.remove(Modality.UNKNOWN.toString().toUpperCase());
        return list;
    }

    public String getStudyId() {
        return studyId;
    }

    /**
     * Prints the study line, then one indented line per series, numbered from 0 in sorted order.
     */
    public void dump(PrintStream out, int indent) {
        out.println(StringPad.getIndentSpaces(indent) + this + ": mSeriesList:");
        // Prints from a copy taken under the locks, so printing happens outside them.
        List seriesList = getSeries();
        String spaces = StringPad.getIndentSpaces(indent + 1);
        for (int i = 0; i < seriesList.size(); i++) {
            SessionSeries series = (SessionSeries) seriesList.get(i);
            out.println(spaces + i + ": " + series + " (" + series.getSummary() + ")");
        }
    }

    /**
     * True once every series of this study was seen complete.
     */
    private boolean complete = false;

    /**
     * Returns true if we think we have a complete study.
     */
    public boolean isComplete() {
        return complete;
    }

    /**
     * Checks for completeness; once complete, the study stays complete.
     *
     * @see #isComplete()
     */
    public void updateComplete() {
        synchronized (lock) {
            synchronized (this) {
                // Once set, complete is never cleared, even if an incomplete series is added
                // later.
                if (complete)
                    return;
                if (series == null)
                    return;
                // A study with no series passes this loop and is marked complete.
                for (Iterator i = series.iterator(); i.hasNext();) {
                    if (!((SessionSeries) i.next()).isComplete())
                        return;
                }
                complete = true;
            }   // end synchronized
        }   // end synchronized(lock)
    }

    /** Sums getImageCount() over every series in the study. */
    public int getImageCount() {
        synchronized (lock) {
            synchronized (this) {
                int ret = 0;
                // getSeries re-enters the same locks and returns a copy to sum over.
                for (Iterator i = getSeries().iterator(); i.hasNext();)
                    ret += ((SessionSeries) i.next()).getImageCount();
                return ret;
            }   // end synchronized
        }   // end synchronized(lock)
    }

    /** @return a short status string, mostly used for debug purposes */
    public static String describeStudy(SessionStudy study) {
        if (study == null)
            return "null";
        // Example output for a study with no accession number and no date: "Study [" + joined
        // modality names + " Acc. (empty) Undated ]".
        StringBuilder sb = new StringBuilder();
        sb.append("Study [");
        sb.append(NameFormatter.joinNames(study.getModalities()));
        String accession = study.getAccessionNumber();
        // Blank and null accessions both show as "(empty)".
        if (!StringCheck.isStringBlank(accession))
            sb.append(" Acc. ").append(accession);
        else
            sb.append(" Acc. ").append("(empty)");
        // A null date prints "Undated". Otherwise the date is printed in ISO form.
        if (study.getStudyDate() == null)
            sb.append(" Undated ");
        else
            sb.append(" Dated ").append(DateUtilities.formatIsoDate(study.getStudyDate()));
        sb.append("]");
        return sb.toString();
    }

    @Override
    public int compareTo(Object obj) {
        // A non-SessionStudy argument throws ClassCastException.
        return compareStudy((SessionStudy) obj);
    }

    /**
     * Returns a shared copy of the list of modality groups associated with the series
     * we've seen added through {@link #addSeries}.
     * <p>
     * Do not modify the list!
     * <p>
     * Might have one, or several items.
     *
     * @return the modality groups, never null
     */
    public List getModalities() {
        // Not copied; changes assign a new list instead of altering this one.
        return modalities;
    }

    /**
     * @return primary modality group of {@link #getModalities}
     */
    public NameFormatter getPrimaryModality() {
        return NameFormatter.getPrimary(getModalities());
    }

    /** @return study instance UID. */
    public String getStudyUid() {
        return this.studyUid;
    }

    /** @return accession number. */
    public String getAccessionNumber() {
        return this.accessionNumber;
    }

    public Date getStudyDate() {
        return this.studyDate;
    }

    public String getDescription() {
        return this.description;
    }
}
