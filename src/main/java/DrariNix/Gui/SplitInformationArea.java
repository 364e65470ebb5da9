/*
 * Shows up to three titled panes stacked vertically: an outer vertical split pane holds the first
 * pane on top and an inner split pane below, which holds the second and third panes. Panes fill
 * those slots in the order addPane is called. restoreUISettings applies the stored divider ratios
 * from the preference provider and then attaches listeners. From then on, those listeners write
 * the ratios back whenever a divider moves or the panel is resized. Icon, tooltip and selection
 * requests have no effect in this layout.
 */
package DrariNix.Gui;

import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import DrariNix.Preferences.ReportViewerPreferenceProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class SplitInformationArea extends JPanel implements InformationArea
{
	private JSplitPane mOuterSplitPane;

	private JSplitPane mInnerSplitPane;

	/**
	 * Number of panes added so far, from 0 to 3; addPane uses it to pick the next slot, and
	 * enableInformationPane uses it to bound indices.
	 */
	private int mPaneCount;

	private final ReportViewerPreferenceProvider mPreferenceProvider;

	public SplitInformationArea(ReportViewerPreferenceProvider preferenceProvider)
	{
		this.mPreferenceProvider = preferenceProvider;

		this.mPaneCount = 0;

		guiInit();
	}

	private void guiInit()
	{
		setLayout(new BorderLayout());

		this.mOuterSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		this.mOuterSplitPane.setOneTouchExpandable(true);

		this.mInnerSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		this.mInnerSplitPane.setOneTouchExpandable(true);

		// Nesting the inner pane as the outer bottom makes three rows: outer top, inner top, inner
		// bottom.
		this.mOuterSplitPane.setBottomComponent(this.mInnerSplitPane);

		add("Center", this.mOuterSplitPane);
	}

	public void restoreUISettings()
	{
		double d1 = this.mPreferenceProvider.getDivider1Location();
		ReportViewer.updateDividerLocation(this.mOuterSplitPane, d1);

		double d2 = this.mPreferenceProvider.getDivider2Location();
		ReportViewer.updateDividerLocation(this.mInnerSplitPane, d2);

		// Listeners are attached only here, so nothing is saved until restoreUISettings has run,
		// and calling it twice would register every listener twice.
		setupPropertyChangeHandler();
	}

	private void handleSaveDividerLocation(JSplitPane splitPane)
	{
		// Validating first lays out the pane, so saveDividerLocation sees current sizes and a
		// valid state instead of skipping the save.
		splitPane.validate();

		saveDividerLocation(splitPane);
	}

	private void setupPropertyChangeHandler()
	{
		PropertyChangeListener propertyChangeListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				JSplitPane splitPane = (JSplitPane)evt.getSource();

				handleSaveDividerLocation(splitPane);
			}
		};
		this.mOuterSplitPane.addPropertyChangeListener("dividerLocation", propertyChangeListener);
		this.mInnerSplitPane.addPropertyChangeListener("dividerLocation", propertyChangeListener);

		// A resize changes the height that ratios are measured against, so both ratios are saved
		// again; the outer save also saves the inner pane.
		addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				handleSaveDividerLocation(SplitInformationArea.this.mOuterSplitPane);
			}
		});
	}

	public void addPane(final String title, Icon icon, Component paneComponent)
	{
		JPanel panel = new JPanel(new BorderLayout())
		{
			public void updateUI()
			{
				super.updateUI();

				// The border is rebuilt in updateUI so a look-and-feel change picks up the current
				// theme's title color, with Color.BLUE passed as the default.
				TitledBorder border = new TitledBorder(new EmptyBorder(0, 0, 0, 0), title);
				border.setTitleFont(new Font("Dialog", Font.BOLD, 14));
				border.setTitleColor(ThemeUtils.getThemeColor("Group.Font.Color", Color.BLUE));
				setBorder(border);
			}
		};
		panel.add(paneComponent, "Center");

		addPane(panel);
	}

	private void addPane(JPanel newPanel)
	{
		// The first call fills outer top, the second inner top and the third inner bottom; a
		// fourth call throws IllegalStateException and leaves the count unchanged.
		switch (this.mPaneCount)
		{
			case 0:
				this.mOuterSplitPane.setTopComponent(newPanel);
				break;

			case 1:
				this.mInnerSplitPane.setTopComponent(newPanel);
				break;

			case 2:
				this.mInnerSplitPane.setBottomComponent(newPanel);
				break;

			default:
				throw new IllegalStateException("Allowed pane count values when adding are 0, 1, and 2. Illegal value: " + this.mPaneCount);
		}
		this.mPaneCount += 1;
	}

	public void enableInformationPane(int paneIndex, boolean enable)
	{
		// Indices outside 0 to paneCount-1 are ignored silently, so getPane's exceptions are never
		// reached from here.
		if ((paneIndex >= 0) && (paneIndex < this.mPaneCount))
		{
			Component informationPane = getPane(paneIndex);
			if (informationPane == null)
			{
				return;
			}
			informationPane.setEnabled(enable);
		}
	}

	/**
	 * Maps an index to its slot in the same order that addPane fills them; a negative index or one
	 * above 2 throws IndexOutOfBoundsException.
	 */
	private Component getPane(int index)
	{
		if (index < 0)
		{
			throw new IndexOutOfBoundsException("Pane index " + index + " is negative");
		}
		switch (index)
		{
			case 0:
				return this.mOuterSplitPane.getTopComponent();

			case 1:
				return this.mInnerSplitPane.getTopComponent();

			case 2:
				return this.mInnerSplitPane.getBottomComponent();
		}
		throw new IndexOutOfBoundsException("Index " + index + " is greater than or equal to the pane count of " + this.mPaneCount);
	}

	/**
	 * This method and the two below do nothing here, since all panes are visible at once and the
	 * icon passed to addPane is not used.
	 */
	public void setSelectedPane(int index)
	{
	}

	public void setPaneIcon(int index, Icon icon)
	{
	}

	public void setPaneToolTip(int index, String toolTipText)
	{
	}

	private void saveDividerLocation(JSplitPane outerOrInner)
	{
		// A pane that is hidden or not yet laid out is skipped, because its height and divider
		// position are not meaningful yet.
		if ((outerOrInner.isShowing()) && (outerOrInner.isValid()))
		{
			// The divider size is excluded so that the ratio spans the movable range; for example,
			// height 410, divider 10 and location 100 give 100/400 = 0.25, clamped to [0, 1].
			double height = outerOrInner.getHeight() - outerOrInner.getDividerSize();
			// A pane no taller than its divider gives nothing to divide by, so no ratio is stored.
			if (height <= 0.0D)
			{
				return;
			}
			double location = outerOrInner.getDividerLocation();
			double ratio = Math.min(Math.max(location / height, 0.0D), 1.0D);
			if (outerOrInner == this.mOuterSplitPane)
			{
				this.mPreferenceProvider.setDivider1Location(ratio);

				// Moving the outer divider resizes the inner pane, so its ratio is recomputed and
				// saved as well.
				saveDividerLocation(this.mInnerSplitPane);
			}
			else
			{
				this.mPreferenceProvider.setDivider2Location(ratio);
			}
		}
	}
}
