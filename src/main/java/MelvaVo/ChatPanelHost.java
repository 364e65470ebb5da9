package MelvaVo;

import javax.swing.JPanel;

/**
 * Supplies a panel and reports changes to PresetListListener instances.
 */
public interface ChatPanelHost {
	JPanel getPanel();

	void reload();
	/**
	 * Adds a listener.
	 */
	void addListener(PresetListListener presetListListener);
	/**
	 * Removes a listener.
	 */
	void removeListener(PresetListListener presetListListener);
}
