package MelvaVo;

/**
 * Callbacks for roster contact and channel listener changes, plus start and end.
 */
public interface ViewerListener {
    public void onContactAdded(RosterContact widget);
    public void onContactChanged(RosterContact widget, MessageSource labelEx);
    public void onChannelListenerAdded(ChannelListener layerStackPanel);
    public void onChannelListenerRemoved(ChannelListener layerStackPanel);
    public void onStart();
    public void onEnd();
}
