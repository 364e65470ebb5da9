/*
 * Callbacks for a tool's start, stop, results, rendered frames and errors.
 */
package MelvaVo;

public interface ToolListener {
    void onStart();

    void onStop();

    void onResult(ImageKey key, FrameKey frame);

    void onMessage(RenderedFrame frame);

    void onError(Exception error);
}
