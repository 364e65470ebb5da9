package MelvaVo;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Interface representing the contents of a Tab.
 */
public interface TabContent {
	
	/**
	 * An objet representing empty content.
	 */
	public static TabContent EMPTY = new TabContent() {
		// Empty content: activation and attaching have no effect.
		@Override
		public void setActive(boolean active) {}

		@Override
		public void apply(ProgressCallback callback) {
			// Only onBegin is reported, so the callback must not be null.
			callback.onBegin();
		}
		
		@Override
		public void attachTo(JTabbedPane tp) {
			// do nothing
		}

		@Override
		public JPanel getPanel() {
			// Each call returns a new empty panel, so two calls never give the same component.
			return new JPanel();
		}
	};
	
	/**
	 * Gets the panel for the tab.
	 * 
	 * @return the panel
	 */
	JPanel getPanel();
	
	/**
	 * Sets whether this tab is active.
	 * 
	 * @param active
	 */
	void setActive(boolean active);
	
	void apply(ProgressCallback callback);
	
	/**
	 * 
	 * @param tp the tabbed pane
	 */
	void attachTo(JTabbedPane tp);
}
