package MelvaVo;

/**
 * Passed to AbstractVolumeCache.createCache. SeriesImageCache uses it to trim memory.
 */
public interface ProgressCallback {
    void onProgress();
}
