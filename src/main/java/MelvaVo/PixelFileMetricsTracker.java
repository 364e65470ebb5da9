/*
 * Contract for counting bytes read and written for pixel files, with start, stop, reset and flush
 * controls and a metrics snapshot. EMPTY does nothing on every control call, always reports 0
 * bytes and returns PixelFileMetrics.NULL_METRICS.
 */
package MelvaVo;

import com.syrobex.lib.dicomtools.metrics.PixelFileMetrics;

public interface PixelFileMetricsTracker
{
    public static final PixelFileMetricsTracker EMPTY = new PixelFileMetricsTracker() {
        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }

        @Override
        public void reset() {
        }

        @Override
        public void flush() {
        }

        @Override
        public long getBytesRead() {
            return 0;
        }

        @Override
        public long getBytesWritten() {
            return 0;
        }

        @Override
        public PixelFileMetrics getMetrics() {
            return PixelFileMetrics.NULL_METRICS;
        }
    };

    public void start();

    public void stop();

    public void reset();

    public void flush();

    public long getBytesRead();

    public long getBytesWritten();

    public PixelFileMetrics getMetrics();

}
