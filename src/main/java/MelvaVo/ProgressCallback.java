package MelvaVo;

/**
 * Passed to AbstractVolumeCache.createCache. SeriesImageCache uses it to trim memory. Others get
 * begin and end notifications only, with no status text.
 */
public interface ProgressCallback {
    default void onProgress() {
    }

    default void onBegin() {
    }

    default void onEnd() {
    }
}
