package MelvaVo;

import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.Map;

/**
 * The rendered frames of one series' thumbnails, by image key. Frames rendered while a load runs
 * are kept; a result names the frame that an image shows, which is applied to the frame kept for
 * that image.
 */
public class ThumbnailFrameCache {
    private final Map frames = new HashMap();
    private boolean loading;

    /**
     * Absent when no frame is kept for the key.
     */
    public synchronized Optional<RenderedFrame> get(ImageKey key) {
        return Optional.fromNullable((RenderedFrame) frames.get(key));
    }

    public synchronized void put(RenderedFrame frame) {
        frames.put(frame.getSeriesInfo(), frame);
    }

    public synchronized void clear() {
        frames.clear();
    }

    public synchronized void load() {
        loading = true;
    }

    public synchronized void stop() {
        loading = false;
    }

    /**
     * A result for an image with no kept frame is dropped. Otherwise the kept frame is replaced by
     * one that carries the frame key.
     */
    public synchronized void recordResult(ImageKey key, FrameKey frameKey) {
        RenderedFrame frame = (RenderedFrame) frames.get(key);
        if (frame != null) {
            frames.put(key, frame.withFrameKey(frameKey));
        }
    }

    /**
     * Keeps a frame rendered by the running load.
     */
    public synchronized void render(RenderedFrame frame) {
        // Before load or after stop, the frame is discarded and nothing is kept.
        if (loading) {
            put(frame);
        }
    }
}
