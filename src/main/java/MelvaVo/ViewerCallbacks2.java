package MelvaVo;

/**
 * Notifications delivered to a viewer component, plus its activation and lifecycle calls.
 */
public interface ViewerCallbacks2 {
  void notifyPresentationChanged(ActionComponent component);

  void notifyImageChanged(ProtocolSearchRequest protocolInfo);

  void refresh();

  void notifySeriesChanged(ChronologyTag seriesInfo, Study2 previousStudy);

  void dispose();

  void reset();

  void setActive(boolean active);
}
