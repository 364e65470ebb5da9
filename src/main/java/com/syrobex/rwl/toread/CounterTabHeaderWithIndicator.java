package com.syrobex.rwl.toread;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.guiutilities.tab.CounterTabHeader;
import com.syrobex.lib.guiutilities.tab.TabHeaderModel.TabHeaderModelListener;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class exists purely to wrap a {@link CounterTabHeader} with a JLabel on the right side
 * of the tab that will either show an icon or be blank. This icon is determined by the
 * {@link CounterTabHeaderModelWithIndicator} used with this class.
 */
public class CounterTabHeaderWithIndicator extends CounterTabHeader {

	private final JPanel mPanel;
	private final CounterTabHeaderModelWithIndicator mModel;
	private final JPanel mIndicatorPanel;
	private final Icon mIndicatorIcon;

	/**
	 * Constructor.
	 * @param model The model used to calculate the counter and whether or not to show the indicator icon.
	 * @param requestFocusIcon The icon passed on to the counter tab header.
	 * @param indicatorIcon The indicator icon itself.
	 */
	public CounterTabHeaderWithIndicator(final CounterTabHeaderModelWithIndicator model,
			final Icon requestFocusIcon, final Icon indicatorIcon) {
		super(model, requestFocusIcon);
		mModel = model;
		mIndicatorIcon = indicatorIcon;
		mIndicatorPanel = new JPanel(new CardLayout());
		mIndicatorPanel.setOpaque(false);
		// The panel is built after mIndicatorPanel exists because createPanel() adds it;
		// reordering these lines would add null to the layout.
		mPanel = createPanel();

		// Register a listener to the model in order to update the UI accordingly.
		mModel.addModelListener(new TabHeaderModelListener() {

			@Override
			public void modelChanged() {
				// Every model change rebuilds the indicator slot, so hasIndicator() is read only
				// here and in the initial layout.
				updatePanel();
			}
		});
	}

	@Override
	public JComponent getComponent() {
		return mPanel;
	}

	@Override
	public CounterTabHeaderModelWithIndicator getModel() {
		return (CounterTabHeaderModelWithIndicator) super.getModel();
	}

	private boolean showIndicator() {
		// The null check covers calls made while the superclass constructor runs, before mModel is
		// assigned.
		return mModel != null && mModel.hasIndicator();
	}

	private void updatePanel() {
		// The slot is cleared first so repeated updates never stack more than one label; when no
		// indicator is shown it stays empty.
		mIndicatorPanel.removeAll();
		if (showIndicator()) {
			mIndicatorPanel.add(new JLabel(mIndicatorIcon), "indicatorIcon");
		}
		// Revalidate is needed because the slot's content changed size; repaint alone would leave
		// the old layout.
		mPanel.revalidate();
		mPanel.repaint();
	}

	private JPanel createPanel() {
		final GridBagBuilder gridBagBuilder = new GridBagBuilder();
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);
		// Both cells share this builder, so the indicator cell inherits the vertical fill and
		// weights; its insets are not reset explicitly.
		final GridBagBuilder fillBuilder = gridBagBuilder.setFill(GridBagConstraints.VERTICAL, 1.0, 1.0);
		GridBagConstraints constraints = fillBuilder.setLocation(0, 0)
				.setInsets(0, 0, 0, 5).getConstraints();
		// The superclass component is wrapped here, while getComponent() on this class returns the
		// wrapper.
		panel.add(super.getComponent(), constraints);
		constraints = fillBuilder.setLocation(1, 0).getConstraints();
		panel.add(mIndicatorPanel, constraints);

		// The wrapper carries the header property so code that finds a header from its component
		// still resolves to this instance.
		panel.putClientProperty(TAB_HEADER_PROPERTY_KEY, this);
		return panel;
	}
}
