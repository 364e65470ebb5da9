/*
 * A single callback that receives the ImageKey of each viewer event delivered to it.
 */
package MelvaVo;

public interface ViewerEventListener {
    public void handleEvent(ImageKey key);
}
