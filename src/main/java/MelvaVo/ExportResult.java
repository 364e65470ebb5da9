package MelvaVo;

import com.google.common.collect.Multimap;
import com.syrobex.lib.dicomtools.DicomDir;

import java.util.List;

/**
 * What a local export wrote: the DICOMDIR, the presentation states that could not be read, and
 * for each presentation state (DicomSeriesHeader) the series it refers to that were not exported
 * (StudySeriesKey).
 */
public class ExportResult {
    public final DicomDir dicomDir;
    public final List unreadablePrs;
    public final Multimap missingReferences;

    /**
     * The collections are stored as given, not copied.
     */
    public ExportResult(DicomDir dicomDir, List unreadablePrs, Multimap missingReferences) {
        this.dicomDir = dicomDir;
        this.unreadablePrs = unreadablePrs;
        this.missingReferences = missingReferences;
    }
}
