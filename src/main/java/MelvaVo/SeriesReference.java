/*
 * Holds one referenced series uid with the referring study uid and the locator to search;
 * PrSeriesExporter groups these by locator.
 */
package MelvaVo;

public class SeriesReference {
    public final String studyUid;
    public final SeriesLocator location;
    public final String referencedSeriesUid;

    public SeriesReference(String studyUid, SeriesLocator location, String referencedSeriesUid) {
        this.studyUid = studyUid;
        this.location = location;
        this.referencedSeriesUid = referencedSeriesUid;
    }
}
