/*
 * Turns a tracker's byte counts and cumulative I/O times into one-line text, and into raw
 * throughput numbers for callers that want values. describeIo joins the write and read parts, and
 * each part reads the same tracker fields as its matching throughput method. Every printed number
 * goes through one shared DecimalFormat with up to three fraction digits.
 */
package MelvaVo;

import com.syrobex.lib.dicomtools.metrics.PixelFileMetricsUtilities;

import java.text.DecimalFormat;

/**
 * Builds readable disk I/O summaries from PixelFileMetricsTracker.
 */
public final class IoMetrics {
    private static final DecimalFormat format = new DecimalFormat("#.###");

    private IoMetrics() {
    }

    public static String describeIo(PixelFileMetricsTracker stats) {
        long written = stats.getMetrics().getDataWritten();
        long read = stats.getMetrics().getDataRead();
        String result = "";
        // Each half is left out when its byte count is zero, and the separator is added only when
        // both are present, so an idle tracker gives an empty string.
        if (written != 0) {
            result = result + IoMetrics.describeWrites(stats);
        }
        if (read != 0) {
            if (written != 0) {
                result = result + ", ";
            }
            result = result + IoMetrics.describeReads(stats);
        }
        return result;
    }

    public static String describeWrites(PixelFileMetricsTracker stats) {
        long written = stats.getMetrics().getDataWritten();
        // imagesPerSecond holds the library's percentage of bytes written against cumulative write
        // time, and it is printed with a % sign.
        double imagesPerSecond = PixelFileMetricsUtilities.getPercentage(stats.getBytesWritten(), stats.getMetrics().getCumulativeWriteIOTime());
        // Bytes become MB by dividing by 1024 twice: 3145728 bytes gives 3.0, printed as 3.
        double megabytes = (double)written / 1024.0 / 1024.0;
        // Same arguments as writeThroughput, which returns this number unformatted.
        double throughputDouble = PixelFileMetricsUtilities.getThroughput(stats.getBytesWritten(), stats.getMetrics().getDataWritten());
        String imagesPerSecondString = IoMetrics.formatNumber(imagesPerSecond);
        String megabytesString = IoMetrics.formatNumber(megabytes);
        String throughputString = IoMetrics.formatNumber(throughputDouble);
        StringBuilder builder = new StringBuilder();
        builder.append("Wrote ").append(megabytesString).append(" MB to disk, ");
        builder.append("Percent time writing to disk: ").append(imagesPerSecondString).append("%, ");
        builder.append("DicomCacheFile writeImage() throughput : ").append(throughputString).append(" MB/s ");
        return builder.toString();
    }

    public static double writeThroughput(PixelFileMetricsTracker stats) {
        return PixelFileMetricsUtilities.getThroughput(stats.getBytesWritten(), stats.getMetrics().getDataWritten());
    }

    public static String describeReads(PixelFileMetricsTracker stats) {
        long read = stats.getMetrics().getDataRead();
        // Mirrors describeWrites with the read counters and cumulative read time.
        double imagesPerSecond = PixelFileMetricsUtilities.getPercentage(stats.getBytesRead(), stats.getMetrics().getCumulativeReadIOTime());
        double megabytes = (double)read / 1024.0 / 1024.0;
        double throughputDouble = PixelFileMetricsUtilities.getThroughput(stats.getBytesRead(), stats.getMetrics().getDataRead());
        String imagesPerSecondString = IoMetrics.formatNumber(imagesPerSecond);
        String megabytesString = IoMetrics.formatNumber(megabytes);
        String throughputString = IoMetrics.formatNumber(throughputDouble);
        StringBuilder builder = new StringBuilder();
        builder.append("Read ").append(megabytesString).append(" MB from disk, ");
        builder.append("Percent time reading from disk: ").append(imagesPerSecondString).append("%, ");
        builder.append("DicomCacheFile readImage() throughput : ").append(throughputString).append(" MB/s ");
        return builder.toString();
    }

    public static double readThroughput(PixelFileMetricsTracker stats) {
        return PixelFileMetricsUtilities.getThroughput(stats.getBytesRead(), stats.getMetrics().getDataRead());
    }

    /**
     * Up to three fraction digits with trailing zeros dropped, e.g. 2.50 prints as 2.5 and 1.23456
     * as 1.235; if formatting throws, Double.toString text is used instead.
     */
    private static String formatNumber(double toFormat) {
        try {
            return format.format(toFormat);
        }
        catch (Exception e) {
            return toFormat + "";
        }
    }
}
