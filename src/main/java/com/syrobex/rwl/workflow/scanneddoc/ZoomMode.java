/*
 * Zoom choices, each carrying a scale ratio, a preference string, a display label and an optional
 * icon file name. The three fit modes all store 1.00, the same ratio as actual size, so the ratio
 * alone cannot tell these four apart. Compare the constants themselves to identify the mode.
 */
package com.syrobex.rwl.workflow.scanneddoc;

/**
 * The zoom level for displaying the document
 *
 */
public enum ZoomMode {

    FIT_TO_PAGE(1.00, "Fit Page", "Fit Page", "fit_page.png"),
    FIT_TO_WIDTH(1.00, "Fit Width", "Fit Width", "fit_width.png"),
    FIT_TO_HEIGHT(1.00, "Fit Height", "Fit Height", "fit_height.png"),
    /**
     * The fixed-percentage modes have no icon, so getIconFilename returns null for them and
     * callers must handle that.
     */
    ZOOM_100_PERCENT(1.00, "Actual Size", "Actual Size", null),
    ZOOM_50_PERCENT(0.50, "Fifty Per Cent", "50%", null),
    ZOOM_150_PERCENT(1.50, "One Hundred Fifty Per Cent", "150%", null),
    ZOOM_200_PERCENT(2.00, "Two Hundred Per Cent", "200%", null);

    private final double mZoomRatio;
    private final String mPrefValue;
    private final String mLabel;
    private final String mIconFilename;

    private ZoomMode(double zoomRatio, String prefValue, String label, String iconFilename) {
        mZoomRatio = zoomRatio;
        mPrefValue = prefValue;
        mLabel = label;
        mIconFilename = iconFilename;
    }

    public double getZoomRatio() {
        return mZoomRatio;
    }

    public String getPrefValue() {
        return mPrefValue;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getIconFilename() {
        return mIconFilename;
    }

    /**
     * Returns the label so a constant renders directly in lists, for example ZOOM_50_PERCENT shows
     * as "50%" rather than its constant name.
     */
    @Override
    public String toString() {
        return getLabel();
    }

}
