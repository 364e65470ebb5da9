/*
 * Declares callbacks for presentation, image and series changes, plus refresh, reset, activation
 * toggling and disposal.
 */
package MelvaVo;

public interface ProtocolPreviewCallbacks {
  void notifyPresentationChanged(ActionComponent component);

  void notifyImageChanged(ProtocolSearchRequest protocolInfo);

  void refresh();

  void notifySeriesChanged(ChronologyTag seriesInfo, SessionStudy previousStudy);

  void dispose();

  void reset();

  void setActive(boolean active);
}
