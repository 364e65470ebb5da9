/*
 * Pixel source sized from a wrapped image buffer that reports itself stale once that buffer is
 * released; subclasses reach the buffer through getSource.
 */
package MelvaVo;

import com.syrobex.lib.rendering.AbstractImagePixelSource;

public abstract class StaleAwarePixelSource extends AbstractImagePixelSource {
    private final PixelImageBuffer source;

    public StaleAwarePixelSource(PixelImageBuffer source, double samplePeriod, int index) {
        super(source.getWidth(), source.getHeight(), 1, samplePeriod, true, index);
        this.source = source;
    }

    @Override
    public boolean isStale() {
        return this.source.isReleased();
    }

    public PixelImageBuffer getSource() {
        return this.source;
    }
}
