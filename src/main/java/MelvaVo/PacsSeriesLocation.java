/*
 * Series location tied to a named PACS host. The constructor throws IllegalArgumentException for
 * an empty host, after the superclass constructor has already run.
 */
package MelvaVo;

import StringUtilities.StringCheck;

public class PacsSeriesLocation extends SeriesLocation {
    private final String host;

    public PacsSeriesLocation(String seriesInstanceUid, String host, SeriesLocationOptions options) {
        super(seriesInstanceUid, options);
        this.host = host;
        if (StringCheck.isStringEmpty(host)) {
            throw new IllegalArgumentException("Host name must not be empty");
        }
    }

    public String getHost() {
        return this.host;
    }

    @Override
    public String toString() {
        return "PacsSeriesLocation for " + this.getSeriesUid() + ": " + this.host;
    }
}
