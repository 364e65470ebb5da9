package MelvaVo;

import DateUtilities.DateUtilities;

import com.google.common.collect.ImmutableMap;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Model of a series: its header, its study, where it can be loaded from and, once loaded, the
 * reader that holds its images.
 * <p>
 * Series are made and removed by their {@link SeriesSet}; they are reference counted and leave
 * the set when the last reference is released. Mutating methods lock the containing SeriesSet
 * first and then this series, like {@link SessionStudy}.
 */
public class SessionSeries implements Comparable {

    /** All lock operations are done on this object, which originates from SeriesSet. */
    private final SeriesSet lock;

    /** Series instance UID. */
    private final String seriesUid;

    /**
     * Replaced only through updateHeader, which keeps seriesUid unchanged.
     */
    private SeriesHeader header;

    private SessionStudy study;

    private SeriesLocation location;

    private SeriesLocator dataSource;

    /** The reader of the loaded images, null until the series is loaded. */
    private TransferQueue reader;

    /**
     * Changed only under the set lock and then this series, by addReference and release.
     */
    private int referenceCount = 0;

    /** Set once a loader has reported the series loaded. */
    private boolean loaded;

    /** Hidden series are not shown to the user; excluded series are not loaded into viewers. */
    private boolean hidden;

    private boolean excluded;

    /** What others keep on this series (a thumbnail loader), by the type they are asked for. */
    private final Map providers = new LinkedHashMap();

    /**
     * @param lock   all lock operations are done on the containing SeriesSet
     * @param header header of this series
     */
    public SessionSeries(SeriesSet lock, SeriesHeader header) {
        this.lock = lock;
        // Taken from the first header. Every later header must carry the same UID.
        this.seriesUid = header.getSeriesInstanceUid();
        this.header = header;
    }

    public String getSeriesUid() {
        return seriesUid;
    }

    public SeriesHeader getSeriesHeader() {
        return header;
    }

    /**
     * Replaces the header; the series instance UID must stay the same.
     */
    public void updateHeader(SeriesHeader header) {
        synchronized (lock) {
            synchronized (this) {
                // The UID is compared case-sensitively, unlike the patient id check in
                // SeriesSetPatient.
                if (!seriesUid.equals(header.getSeriesInstanceUid()))
                    throw new IllegalArgumentException("Series instance UID in SeriesHeader ("
                            + header.getSeriesInstanceUid() + ") does not match that of Series (" + seriesUid + ")");
                this.header = header;
            }
        }
    }

    /**
     * Sets the reader of this series' images and takes its header.
     *
     * @param reader    the reader of the images
     * @param viewCount how many views the reader shows
     * @param force     replace a reader that is already set
     * @throws SeriesMultiViewException if another reader is set already and force is false
     */
    public void updateFromImage(TransferQueue reader, int viewCount, boolean force) throws SeriesMultiViewException {
        synchronized (lock) {
            synchronized (this) {
                // The same reader is always accepted again. A different reader replaces the
                // current one only when force is set.
                if (this.reader != null && this.reader != reader && !force)
                    throw new SeriesMultiViewException(seriesUid, viewCount);
                // The header is taken before the reader is stored. If the UIDs differ, the call
                // throws IllegalArgumentException and the old reader stays. The nested locks are
                // re-entered, so this does not block.
                updateHeader(reader.getSeriesHeader());
                this.reader = reader;
            }
        }
    }

    /**
     * @return the images of one view of the loaded series, opened on first use; null if the
     *         series is not loaded
     */
    public ImageSeries getImageSeries(int index) {
        // Locks this series only, not the set.
        synchronized (this) {
            if (reader == null)
                return null;
            // An opened view is put back into the reader and linked to this series, so later calls
            // find it with getReader instead of opening it again.
            ImageSeries series = reader.getReader(index);
            if (series == null) {
                series = reader.openReader(null, index);
                series.setDataset(this);
                reader.putReader(series);
            }
            return series;
        }
    }

    /**
     * @return the images of the view that holds the given image, as getImageSeries(int); null if
     *         the series is not loaded
     */
    public ImageSeries getImageSeries(ImageId imageId) {
        // The reader is read once into a local, so the null check and the use see the same reader
        // even if dispose clears the field meanwhile.
        TransferQueue current = reader;
        return current == null ? null : getImageSeries(current.getDatasetIndex(imageId));
    }

    /** @return the image of the SOP instance and frame (-1: any) in this series, null if it has none */
    public ImageId findImageId(String sopInstanceUid, int frameNumber) {
        return header.findImageId(sopInstanceUid, frameNumber);
    }

    public boolean containsInstance(String sopInstanceUid) {
        // Frame -1 matches any frame of the instance.
        return findImageId(sopInstanceUid, -1) != null;
    }

    /** @return how many views the loaded series has, 0 if it is not loaded */
    public int getSeriesCount() {
        TransferQueue current = reader;
        return current == null ? 0 : current.getNumberOfDatasets();
    }

    public boolean isLoaded() {
        // loaded stays true after dispose clears the reader, so a disposed series that had been
        // marked loaded still reports loaded.
        return loaded || reader != null;
    }

    /** Takes the loaded reader's current header again; a series that is not loaded is left as it is. */
    public void refresh() {
        TransferQueue current = reader;
        if (current != null)
            updateHeader(current.getSeriesHeader());
    }

    /**
     * Marks the series loaded, as its loader reports it; its providers hear it, told whether the
     * series had been loaded before.
     */
    public void markLoaded() {
        // The first call passes false to the providers and every later call passes true. They are
        // called on a copy of the values, so the loop is not disturbed if providers change during
        // the calls.
        boolean reload = loaded;
        loaded = true;
        for (Iterator i = new ArrayList(providers.values()).iterator(); i.hasNext();)
            ((SeriesBoundProvider) i.next()).setActive(reload);
    }

    /** @return the provider kept under the type, or null */
    public synchronized SeriesBoundProvider getProvider(Class type) {
        return (SeriesBoundProvider) providers.get(type);
    }

    /**
     * Keeps the provider under the type and refreshes it, unless one is kept there already.
     *
     * @return the provider kept under the type
     */
    public synchronized SeriesBoundProvider register(Class type, SeriesBoundProvider provider) {
        SeriesBoundProvider kept = (SeriesBoundProvider) providers.get(type);
        if (kept != null)
            return kept;
        // The first registration under a type wins. A later provider is neither stored nor
        // refreshed, so callers must use the returned one.
        providers.put(type, provider);
        // Refreshed while this series is held, as a thumbnail provider must be built
        provider.refresh();
        return provider;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    /** @return the reader of the loaded images, null until the series is loaded */
    public TransferQueue getReader() {
        return reader;
    }

    /** True once the reader has every image of the series. */
    public boolean isComplete() {
        TransferQueue current = reader;
        return current != null && current.isComplete();
    }

    public SessionStudy getStudy() {
        return study;
    }

    public void setStudy(SessionStudy study) {
        synchronized (lock) {
            synchronized (this) {
                this.study = study;
            }
        }
    }

    /** @return the patient of this series' study, or null */
    public SeriesSetPatient getPatient() {
        SessionStudy current = study;
        return current == null ? null : current.getListener();
    }

    public SeriesLocation getLocation() {
        return location;
    }

    public void setLocation(SeriesLocation location) {
        this.location = location;
    }

    /** @return true once the series has been located on a server or in a folder */
    public boolean hasLocation() {
        // A SeriesCategory location counts as not located, even though it is not null.
        return location != null && !isLocationSkipped();
    }

    /** @return true for a series of the viewer's own (SeriesCategory), which is never located */
    public boolean isLocationSkipped() {
        return location instanceof SeriesCategory;
    }

    public SeriesLocator getDataSource() {
        return dataSource;
    }

    public void setDataSource(SeriesLocator dataSource) {
        this.dataSource = dataSource;
    }

    public void addReference() {
        synchronized (lock) {
            synchronized (this) {
                referenceCount++;
            }
        }
    }

    /**
     * Drops one reference; the last one takes the series out of its set and releases its reader.
     */
    public void release() {
        synchronized (lock) {
            synchronized (this) {
                // Extra releases are ignored, so the count never goes below zero.
                if (referenceCount <= 0)
                    return;
                // For example, after two addReference calls, the second release disposes the
                // series.
                if (--referenceCount == 0)
                    dispose();
            }
        }
    }

    /** Takes the series out of its set, releases its reader and disposes its providers. */
    public void dispose() {
        // Does not check referenceCount, so calling it directly ends the series whatever
        // references are held.
        synchronized (lock) {
            synchronized (this) {
                lock.removeSeries(this);
                if (reader != null) {
                    reader.release();
                    reader = null;
                }
                for (Iterator i = providers.values().iterator(); i.hasNext();)
                    ((SeriesBoundProvider) i.next()).dispose();
                // Providers are disposed before they are dropped, so getProvider returns null
                // afterwards.
                providers.clear();
            }
        }
    }

    public int getReferenceCount() {
        return referenceCount;
    }

    /** @return true while the containing set still holds this series */
    public boolean isInUse() {
        // Asks the set by UID, so this is false after dispose.
        return lock.containsSeries(seriesUid);
    }

    public int getSeriesNumber() {
        return normalizeSeriesNumber(header.getSeriesNumber());
    }

    public Modality getModality() {
        return Modality.getInstance(header.getSeriesModality());
    }

    /** @return the order of the series: its patient ID, accession number and study UID */
    public SimpleOrderId getOrderId() {
        return new SimpleOrderId(header);
    }

    /** @return the series date and time from the header, null when it has none */
    public Date getSeriesDate() {
        return DateUtilities.getDate(header.getSeriesDate(), header.getSeriesTime());
    }

    public String getDescription() {
        return header.getSeriesDescription();
    }

    public int getImageCount() {
        return header.getNumberOfImages();
    }

    /** @return modality, number and description, mostly used for debug purposes */
    public String getSummary() {
        return getModality() + " #" + getSeriesNumber() + " " + getDescription();
    }

    /**
     * @return the study of the first series in the list that has one, or null
     */
    public static SessionStudy findStudy(List series) {
        // Series without a study are skipped. The result is null for an empty list.
        for (Iterator i = series.iterator(); i.hasNext();) {
            SessionStudy study = ((SessionSeries) i.next()).getStudy();
            if (study != null)
                return study;
        }
        return null;
    }

    /**
     * @return the primary modality group of the series in the list, UNKNOWN for none
     */
    public static NameFormatter findModality(List series) {
        List groups = new ArrayList();
        for (Iterator i = series.iterator(); i.hasNext();)
            groups.add(ModalityRegistry.forModality(((SessionSeries) i.next()).getModality()));
        return NameFormatter.getPrimary(groups);
    }

    /**
     * @return the series number as a number, 0 if it is blank or not a number
     */
    public static int normalizeSeriesNumber(String seriesNumber) {
        try {
            // Surrounding blanks are trimmed. For example, " 12 " gives 12, "A1" gives 0 and "-3"
            // gives -3.
            return seriesNumber == null ? 0 : Integer.parseInt(seriesNumber.trim());
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return super.toString() + ": " + seriesUid;
    }

    /** Orders by series number, then by series instance UID. */
    @Override
    public int compareTo(Object obj) {
        SessionSeries other = (SessionSeries) obj;
        // Numbers compare as integers, so 2 comes before 10. Series with equal numbers, including
        // all non-numeric ones at 0, are ordered by UID.
        int ret = Integer.compare(getSeriesNumber(), other.getSeriesNumber());
        return ret != 0 ? ret : seriesUid.compareTo(other.seriesUid);
    }

    /** The series header's patient ID differs from its study's. */
    public boolean isPatientIdMismatched() {
        // Objects.equals treats two null ids as matching. The comparison is case-sensitive.
        return getStudy() != null && !java.util.Objects.equals(getSeriesHeader().getPatientId(), getStudy().getListener().getPatientId());
    }

    /** The series header's accession number differs from its study's. */
    public boolean isAccessionMismatched() {
        return getStudy() != null && !java.util.Objects.equals(getSeriesHeader().getStudyAccessionNumber(), getStudy().getAccessionNumber());
    }

    /**
     * The series' image sets, one per view of the loaded series, each keyed by its first image; a
     * series not loaded yet has one, NOT_USED, at index 0.
     */
    public ImmutableMap getImageEntries() {
        TransferQueue current = reader;
        ImmutableMap.Builder entries = ImmutableMap.builder();
        // For example, a series not loaded with 40 images gives one entry, NOT_USED mapped to view
        // 0 with 40 images.
        if (current == null || current.getNumberOfDatasets() == 0) {
            return entries.put(PersistentImageId.NOT_USED, new ImageStateEntry(0, getImageCount())).build();
        }
        SeriesHeader seriesHeader = getSeriesHeader();
        for (int i = 0; i < current.getNumberOfDatasets(); i++) {
            ImageId first = current.getAnyImage(i);
            PersistentImageId id = first == null ? PersistentImageId.NOT_USED : new PersistentImageId(seriesUid,
                    seriesHeader.getImageSopInstanceUid(first), seriesHeader.getImageFrameNumberNoThrow(first));
            // Views without any image are dropped, except view 0, which is kept under NOT_USED.
            // Only view 0 can add NOT_USED, so the builder never gets a duplicate key for it.
            if (id != PersistentImageId.NOT_USED || i == 0) {
                entries.put(id, new ImageStateEntry(i, current.getNumberOfDatasetImages(i)));
            }
        }
        return entries.build();
    }

    /** Every view of the loaded series has been viewed; a series not loaded is not. */
    public boolean isViewed() {
        // A series with no views returns false. Each getImageSeries call may open a view that is
        // not open yet.
        int count = getSeriesCount();
        for (int i = 0; i < count; i++) {
            if (!getImageSeries(i).isViewed()) {
                return false;
            }
        }
        return count > 0;
    }
}
