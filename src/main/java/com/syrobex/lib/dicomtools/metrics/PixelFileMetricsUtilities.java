/*
 * Static helpers: a factory for the in-memory metrics, and two ratio calculations that return 0
 * instead of dividing by zero or by a negative.
 */
package com.syrobex.lib.dicomtools.metrics;

public final class PixelFileMetricsUtilities {

    private PixelFileMetricsUtilities() {

    }

    public static final PixelFileMetrics newPixelFileMetricsInstance() {
        return new PixelFileMetricsImpl();
    }

    /**
     * Gives megabytes per second, with 1 MB = 1048576 bytes; for example, 2000 ms and 5242880
     * bytes give 5 / 2 = 2.5.
     */
    public static double getThroughput(final long aTimeMs, final long aByteCount) {
        final double time = (aTimeMs / 1000D);
        final double megaBytes = (aByteCount / (1024D * 1024D));
        if (time > 0) {
            return (megaBytes / time);
        }
        return 0;
    }

    public static double getPercentage(final long aTotal, final long aPartial) {
        if (aTotal > 0) {
            // For example, a total of 200 and a partial of 50 give 25.0.
            return ((double)aPartial / (double)aTotal) * 100;
        }
        return 0;
    }
}
