/*
 * Supplies a printable logo URL and, for each study UID, key-image series and image counts, plus
 * key images scaled to a requested size.
 */
package DrariNix.Export;

import java.awt.Image;
import java.net.URL;

public interface ReportImageProvider
{
    URL getPrintableLogoUrl();

    int getKeyImageCount(String studyUid);

    int getImageCountInKeyImageSeries(String studyUid, int seriesIndex);

    Image getKeyImage(String studyUid, int seriesIndex, int imageIndex,
        int desiredImageWidth, int desiredImageHeight);

    int getKeyImageSeriesCount(String studyUid);
}
