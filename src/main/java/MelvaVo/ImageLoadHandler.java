/*
 * Contract for tracking cached series and loading their decompressed frames, with queries for
 * series membership, frame load state and the backing frame cache.
 */
package MelvaVo;

import java.nio.ByteBuffer;

public interface ImageLoadHandler
{
    void addSeries(CachedImage series);
    boolean containsSeries(CachedImage series);
    boolean loadFrame(CachingImageBuffer frame, ByteBuffer decompressedData, int frameSize);
    boolean isFrameLoaded(CachingImageBuffer frame);
    void removeSeries(CachedImage series);
    void updateSeries(CachedImage series);
    PixelFileMetricsTracker getFrameCache();
}
