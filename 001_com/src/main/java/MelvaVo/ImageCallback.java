package MelvaVo;

/**
 * Callback that receives a ViewStateHolder of images.
 */
public interface ImageCallback {
   void accept(ViewStateHolder images);
}
