/*
 * Immutable record of a study and series UID pair, an optional DataModel, and its creation time in
 * milliseconds. equals and hashCode use only the two UIDs, so ModelChangeQueue can drop an older
 * entry for the same pair with List.remove. Both methods dereference the UIDs, so entries that are
 * compared or hashed need non-null values.
 */
package MelvaVo;

import com.syrobex.datamodels.DataModel;

public class PendingEntry
{

    public final String studyUid;
    public final String seriesUid;
    public final long timestamp;
    public final DataModel model;

    public PendingEntry(String studyUid, String seriesUid)
    {
        this(null, studyUid, seriesUid);
    }

    public PendingEntry(DataModel model, String studyUid, String seriesUid)
    {
        this.model = model;
        this.studyUid = studyUid;
        this.seriesUid = seriesUid;
        timestamp = System.currentTimeMillis();
    }

    public int hashCode()
    {
        return studyUid.hashCode() ^ seriesUid.hashCode();
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof PendingEntry))
        {
            return false;
        }

        PendingEntry other = (PendingEntry) obj;
        return seriesUid.equals(other.seriesUid) && studyUid.equals(other.studyUid);
    }
}
