/*
 * Tabbed pane holding two step library views built from a list pair: the secondary list feeds the
 * With Priors tab and the primary list feeds the No Priors tab.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import javax.swing.JTabbedPane;

public class PriorsTabbedPane extends JTabbedPane {
	public static PriorsTabbedPane create(ListPair config, PresenterFactory factory) {
		return new PriorsTabbedPane(config, factory);
	}

	private final ListPair config;
	private StepLibraryView noPriorsView;
	private StepLibraryView priorsView;

	private PriorsTabbedPane(ListPair config, PresenterFactory factory) {
		this.config = config;
		initTabs(factory);
	}

	private void initTabs(PresenterFactory factory) {
		noPriorsView = factory.createPresenter(config.getPrimary());
		priorsView = factory.createPresenter(config.getSecondary());
		GuiUtilities.addTab(this, "With Priors", priorsView.getScrollPane());
		GuiUtilities.addTab(this, "No Priors", noPriorsView.getScrollPane());
		// The With Priors tab was added first, so index 0 opens on it.
		setSelectedIndex(0);
	}

	public StepLibraryView getNoPriorsView() {
		return noPriorsView;
	}

	public StepLibraryView getPriorsView() {
		return priorsView;
	}

	/**
	 * Toggles the pane and sets the loaded state of both views to the same flag.
	 */
	public void setViewsEnabled(boolean value) {
		this.setEnabled(value);
		noPriorsView.setLoadedState(value);
		priorsView.setLoadedState(value);
	}
}
