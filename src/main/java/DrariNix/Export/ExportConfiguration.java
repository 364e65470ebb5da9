/*
 * Holds the user's choices for exporting a report: page margins, whether a logo and header are
 * shown and repeated, a line separator, a title, a prominent header field, an exporter id, the
 * fields in each of two header columns, and their labels. The constructor fills every choice
 * except the title from the DEFAULT_ constants. The setters then override single values. Column
 * lists and labels are handed out only as read-only views.
 */
package DrariNix.Export;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides storage for the various
 * user export configuration choices.
 */

public class ExportConfiguration {

    /**
     * Margin defaults are plain floats. The code here applies no unit and no range check.
     */
    public static final float DEFAULT_LEFT_MARGIN = 0.5f;
    public static final float DEFAULT_RIGHT_MARGIN = 0.25f;
    public static final float DEFAULT_TOP_MARGIN = 0.5f;
    public static final float DEFAULT_BOTTOM_MARGIN = 0.5f;
    public static final float DEFAULT_FOOTER_MARGIN = 0.25f;
    public static final boolean DEFAULT_INCLUDE_LOGO = true;
    public static final boolean DEFAULT_INCLUDE_HEADER = true;
    public static final boolean DEFAULT_INCLUDE_LINE_SEPARATOR = false;
    public static final boolean DEFAULT_REPEAT_HEADER = true;
    /**
     * The constructor does not use this constant.
     */
    public static final String DEFAULT_REPORT_TITLE = "";
    public static final HeaderFieldType DEFAULT_PROMINENT_FIELD = HeaderFieldType.STUDY_DESCRIPTION;
    public static final String DEFAULT_EXPORTER_ID = "LocalExporter";

    /**
     * By default the first header column shows these eight fields, in this order.
     */
    public static final HeaderFieldType[] DEFAULT_COLUMN_1_FIELDS = {
        HeaderFieldType.ACCESSION,
        HeaderFieldType.MODALITY,
        HeaderFieldType.REQUESTED_PROCEDURE_ID,
        HeaderFieldType.PATIENT_NAME,
        HeaderFieldType.PATIENT_DATE_OF_BIRTH,
        HeaderFieldType.REFERING_PHYSICIAN,
        HeaderFieldType.STUDY_DATE,
        HeaderFieldType.ORDER_STATUS,
    };
    /**
     * The second column starts empty, so a default header shows fields only in the first column.
     */
    public static final HeaderFieldType[] DEFAULT_COLUMN_2_FIELDS = {};

    private float mLeftMargin;
    private float mRightMargin;
    private float mTopMargin;
    private float mBottomMargin;
    private float mFooterMargin;
    private boolean mIncludeLogo;
    private boolean mIncludeHeader;
    private boolean mIncludeLineSeparator;
    private boolean mRepeatHeader;
    /**
     * Maps each HeaderColumnType to a List of HeaderFieldType values. Both columns are filled in
     * the constructor, so a lookup for either column finds a list.
     */
    private Map mColumnToHeaderFieldListMap = new HashMap();
    private HeaderFieldType mProminentHeaderField;
    /**
     * The constructor does not set this, so it stays null until setReportTitle is called.
     */
    private String mReportTitle;
    /**
     * Maps header fields to display labels. It starts empty and only grows, through
     * setHeaderFieldLabels.
     */
    private Map mHeaderFieldToLabelMap = new HashMap();
    private String mExporterId;

    public ExportConfiguration() {
        mLeftMargin = DEFAULT_LEFT_MARGIN;
        mRightMargin = DEFAULT_RIGHT_MARGIN;
        mTopMargin = DEFAULT_TOP_MARGIN;
        mBottomMargin = DEFAULT_BOTTOM_MARGIN;
        mFooterMargin = DEFAULT_FOOTER_MARGIN;

        mIncludeLogo = DEFAULT_INCLUDE_LOGO;
        mIncludeHeader = DEFAULT_INCLUDE_HEADER;
        mRepeatHeader = DEFAULT_REPEAT_HEADER;
        mIncludeLineSeparator = DEFAULT_INCLUDE_LINE_SEPARATOR;

        mProminentHeaderField = DEFAULT_PROMINENT_FIELD;

        // Arrays.asList gives a fixed-size list backed by the default array. This is acceptable
        // because callers only see it through an unmodifiable view.
        mColumnToHeaderFieldListMap.put(HeaderColumnType.FIRST_COLUMN, Arrays.asList(DEFAULT_COLUMN_1_FIELDS));
        mColumnToHeaderFieldListMap.put(HeaderColumnType.SECOND_COLUMN, Arrays.asList(DEFAULT_COLUMN_2_FIELDS));
        mExporterId = DEFAULT_EXPORTER_ID;
    }

    public float getBottomMargin() {
        return mBottomMargin;
    }

    public void setBottomMargin(float bottomMargin) {
        mBottomMargin = bottomMargin;
    }

    public float getFooterMargin() {
        return mFooterMargin;
    }

    public void setFooterMargin(float footerMargin) {
        mFooterMargin = footerMargin;
    }

    public float getLeftMargin() {
        return mLeftMargin;
    }

    public void setLeftMargin(float leftMargin) {
        mLeftMargin = leftMargin;
    }

    public float getRightMargin() {
        return mRightMargin;
    }

    public void setRightMargin(float rightMargin) {
        mRightMargin = rightMargin;
    }

    public float getTopMargin() {
        return mTopMargin;
    }

    public void setTopMargin(float topMargin) {
        mTopMargin = topMargin;
    }

    public boolean includeLogo() {
        return mIncludeLogo;
    }

    public void setIncludeLogo(boolean includeLogo) {
        mIncludeLogo = includeLogo;
    }

    public String getReportTitle() {
        return mReportTitle;
    }

    public void setReportTitle(String reportTitle) {
        mReportTitle = reportTitle;
    }
    public boolean includeHeader() {
        return mIncludeHeader;
    }

    public void setIncludeHeader(boolean includeHeader) {
        mIncludeHeader = includeHeader;
    }

    public boolean repeatHeader() {
        return mRepeatHeader;
    }

    public void setRepeatHeader(boolean repeatHeader) {
        mRepeatHeader = repeatHeader;
    }

    public void setIncludeLineSeparator(boolean includeLineSeparator) {
        mIncludeLineSeparator = includeLineSeparator;
    }

    public boolean includeLineSeparator() {
        return mIncludeLineSeparator;
    }

    public HeaderFieldType getProminentHeaderField() {
        return mProminentHeaderField;
    }

    public void setProminentHeaderField(HeaderFieldType prominentHeaderField) {
        mProminentHeaderField = prominentHeaderField;
    }

    /**
     * Copies the given list into a new ArrayList, so later changes to the caller's list do not
     * reach the configuration. It replaces any earlier list for that column.
     */
    public void setHeaderFields(List headerFields, HeaderColumnType columnType) {
        mColumnToHeaderFieldListMap.put(columnType, (new ArrayList(headerFields)));
    }

    /**
     * Returns a read-only view of the stored list. A column type with no entry gives null to
     * unmodifiableList, which throws a NullPointerException.
     */
    public List getHeaderFields(HeaderColumnType columnType) {
        return Collections.unmodifiableList((List)mColumnToHeaderFieldListMap.get(columnType));
    }

    /**
     * Merges rather than replaces. Labels already stored for fields missing from labelMap stay,
     * and keys present in labelMap overwrite the old ones.
     */
    public void setHeaderFieldLabels(Map labelMap) {
        mHeaderFieldToLabelMap.putAll(labelMap);
    }

    /**
     * The map is a live read-only view, so labels merged in later show through a map obtained
     * earlier.
     */
    public Map getHeaderFieldLabels() {
        return Collections.unmodifiableMap(mHeaderFieldToLabelMap);
    }

    public void setExporterId(String exporterId) {
        mExporterId = exporterId;
    }

    public String getExporterId() {
        return mExporterId;
    }

    /**
     * Covers only the margins and the four flags. The title, prominent field, columns, labels and
     * exporter id are left out. With the defaults the margin part reads "=(0.5,0.25,0.5,0.5,0.25),
     * ".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ReportViewerExport configuration: ").
            append("margins (left, right, top bottom, footer) =(").
            append(mLeftMargin).    append(",").
            append(mRightMargin).   append(",").
            append(mTopMargin).     append(",").
            append(mBottomMargin).  append(",").
            append(mFooterMargin).  append("), ");
        sb.append("includes logo:").append(mIncludeLogo).append(", ");
        sb.append("includes header:").append(mIncludeHeader).append(", ");
        sb.append("repeat header: ").append(mRepeatHeader).append(", ");
        sb.append("Line separator: ").append(mIncludeLineSeparator).append(", ");
        
        // The result ends with a trailing ", " after the separator flag.
        return sb.toString();
    }
}
