/*
 * Tracks pixel-file work with two stop watches: start and stop time the load phase, and reset and
 * flush time the decode phase. The two byte getters return these watches' cumulative times, and
 * getMetrics returns the metrics object passed in.
 */
package MelvaVo;

import TimeUtilities.StopWatch;

import com.syrobex.lib.dicomtools.metrics.PixelFileMetrics;
import com.syrobex.lib.dicomtools.metrics.PixelFileMetricsUtilities;

public class PixelFileTimer implements PixelFileMetricsTracker
{
    private PixelFileMetrics metrics;
    private StopWatch loadWatch;
    private StopWatch decodeWatch;

    public PixelFileTimer()
    {
        // Default wiring: the standard stop-watch factory and a fresh metrics instance.
        this(StopWatch.DEFAULT_STOP_WATCH_FACTORY, PixelFileMetricsUtilities.newPixelFileMetricsInstance());
    }

    public PixelFileTimer(StopWatch.StopWatchFactory watchFactory, PixelFileMetrics metrics)
    {
        super();
        this.loadWatch = watchFactory.createStopWatch();
        this.decodeWatch = watchFactory.createStopWatch();
        this.metrics = metrics;
    }

    @Override
    public void start()
    {
        this.loadWatch.start();
    }

    @Override
    public void stop()
    {
        loadWatch.stop();
    }

    @Override
    public void reset()
    {
        decodeWatch.start();
    }

    @Override
    public void flush()
    {
        decodeWatch.stop();
    }

    @Override
    public PixelFileMetrics getMetrics()
    {
        return metrics;
    }

    @Override
    public long getBytesRead()
    {
        return this.decodeWatch.getCumulativeTime();
    }

    @Override
    public long getBytesWritten()
    {
        return this.loadWatch.getCumulativeTime();
    }
}
