/*
 * Receives the new thumbnail model for an order whenever it is built or changes.
 */
package MelvaVo;

public interface ThumbnailListener {
  void onModelChanged(ImmutableListPair model);
}
