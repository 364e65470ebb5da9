/*
 * Displays Java heap use in a panel whose only child, a Surface, fills the centre. Once started,
 * the Surface's Swing timer calls sample every second; sample appends the used heap to a fixed
 * window of recent values and repaints. paintComponent then draws a text summary and a line
 * through that window, scaled so that the maximum heap is the top of the graph. Until start is
 * called only the text is drawn.
 */
package GuiUtilities.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Shows the Java heap: the memory in use and the memory the heap may still grow to, as text and
 * as a graph of the use over the last samples. The graph samples once a second while started.
 */
public class MemoryMonitor extends JPanel
{
    /**
     * Public so that callers can start and stop sampling; the panel itself never does either.
     */
    public final Surface surf = new Surface();

    public MemoryMonitor()
    {
        super(new BorderLayout());
        add(surf, BorderLayout.CENTER);
    }

    /**
     * The graph; it samples while started.
     */
    public static class Surface extends JComponent
    {
        private static final int SAMPLES = 200;
        /**
         * Used-heap values in bytes, oldest first; only the first mCount entries hold samples.
         */
        private final long[] mUsed = new long[SAMPLES];
        private int mCount;
        /**
         * A javax.swing.Timer fires on the event dispatch thread, so sample and paintComponent use
         * the array on the same thread.
         */
        private final Timer mTimer = new Timer(1000, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                sample();
            }
        });

        public Surface()
        {
            setPreferredSize(new Dimension(300, 150));
            setBackground(Color.BLACK);
            setOpaque(true);
        }

        public void start()
        {
            // Takes one sample at once, so the graph has a point before the first one-second tick.
            sample();
            mTimer.start();
        }

        public void stop()
        {
            mTimer.stop();
        }

        private void sample()
        {
            Runtime runtime = Runtime.getRuntime();
            long used = runtime.totalMemory() - runtime.freeMemory();
            // A full window drops its oldest value: with 200 samples, entries 1..199 shift to
            // 0..198, the count drops to 199 and the new value lands at index 199.
            if (mCount == SAMPLES)
            {
                System.arraycopy(mUsed, 1, mUsed, 0, SAMPLES - 1);
                mCount--;
            }
            mUsed[mCount++] = used;
            repaint();
        }

        protected void paintComponent(Graphics g)
        {
            Runtime runtime = Runtime.getRuntime();
            long max = runtime.maxMemory();
            // Read afresh here rather than taken from the last sample, so the text can differ from
            // the graph's newest point.
            long used = runtime.totalMemory() - runtime.freeMemory();
            int w = getWidth();
            int h = getHeight();
            g.setColor(getBackground());
            g.fillRect(0, 0, w, h);
            int textHeight = g.getFontMetrics().getHeight();
            g.setColor(Color.GREEN);
            // Shifting by 20 divides by 1,048,576, giving whole megabytes rounded down;
            // 268,435,456 bytes shows as 256M.
            g.drawString((used >> 20) + "M used of " + (max >> 20) + "M", 4, textHeight);
            int top = textHeight + 4;
            int graphHeight = h - top - 2;
            // Skips the graph when there is no height below the text, nothing has been sampled, or
            // no maximum is known; the last check also keeps the division below from dividing by
            // zero.
            if (graphHeight <= 0 || mCount == 0 || max <= 0)
            {
                return;
            }
            g.setColor(Color.DARK_GRAY);
            g.drawRect(0, top, w - 1, graphHeight);
            g.setColor(Color.YELLOW);
            // Pixels between samples: 1 for any width under 400, while a width of 600 gives 3, so
            // 200 samples end at x = 597.
            int step = Math.max(1, w / SAMPLES);
            for (int i = 1; i < mCount; i++)
            {
                // The product is long arithmetic, so it cannot overflow an int; with graphHeight
                // 100 and 256 MB used of a 1024 MB maximum, the point sits 25 pixels above the
                // bottom edge.
                int y0 = top + graphHeight - (int) (graphHeight * mUsed[i - 1] / max);
                int y1 = top + graphHeight - (int) (graphHeight * mUsed[i] / max);
                g.drawLine((i - 1) * step, y0, i * step, y1);
            }
        }
    }
}
