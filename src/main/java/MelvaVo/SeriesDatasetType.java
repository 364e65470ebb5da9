/*
 * Dataset type that matches only the exact set of images it was built from. The constructor
 * captures one series header and an unmodifiable list of image ids. Matching rebuilds a view
 * context from those two values and compares it with the candidate. The label, options label,
 * DICOM match and weight carry no content. Equality and hashing use the same two fields, so equal
 * instances hash alike.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;

import java.util.Collection;
import java.util.List;

public class SeriesDatasetType implements DatasetType {
    private final SeriesHeader header;
    private final List items;

    public SeriesDatasetType(ImageSeries imageContext) {
        this.header = imageContext.getSeriesHeader();
        // The ids come from a list made by finalList, so later changes to the image context are
        // not seen here.
        this.items = CollectionUtilities.finalList(imageContext.getImageIds());
    }

    @Override
    public String getLabel() {
        // A single space rather than an empty string.
        return " ";
    }

    @Override
    public String getViewTypeLabel() {
        return getLabel();
    }

    @Override
    public String makeViewOptionsLabel(String orientationLabel, String contrastPresenceLabel, String thicknessLabel,
            String viewModifiersLabel, String viewOptionalModifiersLabel) {
        return "";
    }

    @Override
    public Match getDicomMatch() {
        // A match built on one empty clause with no conditions.
        return new Match(new Clause());
    }

    @Override
    public int getMatchingWeight() {
        return 0;
    }

    @Override
    public boolean matches(ViewContext viewContext, Collection collection, SeriesInfo seriesInfo, boolean nested) {
        ViewContext thisContext = new ViewContext(getHeader(), getItems());
        return isSameDataset(thisContext, viewContext);
    }

    public static boolean isSameDataset(ViewContext viewContext, ViewContext viewContext2) {
        // Headers must be the same object (==), while image id lists only need equal contents in
        // the same order.
        return viewContext.getHeader() == viewContext2.getHeader() && viewContext.getImageIds().equals(viewContext2.getImageIds());
    }

    private SeriesHeader getHeader() {
        return this.header;
    }

    private List getItems() {
        return this.items;
    }

    @Override
    public int hashCode() {
        // Null fields count as 0; for example, with both fields null the result is (0 + 31) * 31 +
        // 0 = 961.
        return ((this.items == null ? 0 : this.items.hashCode()) + 31) * 31 + (this.header != null ? this.header.hashCode() : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SeriesDatasetType seriesDatasetType = (SeriesDatasetType) obj;
        if (this.items == null) {
            if (seriesDatasetType.items != null) {
                return false;
            }
        } else if (!this.items.equals(seriesDatasetType.items)) {
            return false;
        }
        if (this.header == null) {
            if (seriesDatasetType.header != null) {
                return false;
            }
        } else if (!this.header.equals(seriesDatasetType.header)) {
            return false;
        }
        return true;
    }
}
