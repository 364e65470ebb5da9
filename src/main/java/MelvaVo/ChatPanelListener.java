/*
 * Three control callbacks that ChatPanelController implements for its event bus.
 */
package MelvaVo;

public interface ChatPanelListener{

	public void onRefresh();

	public void onDisconnect();

	public void onConnect();
}
