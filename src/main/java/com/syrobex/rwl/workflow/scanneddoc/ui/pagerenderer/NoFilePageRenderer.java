/*
 * Renders a page that has no file as a dark gray panel saying the file could not be downloaded.
 * Each render call builds a new panel in the instance initializer of an anonymous class, placing a
 * large bold heading, a legend naming the page's file and vertical glue in three GridBagLayout
 * rows. No background work is started, so stopping is a no-op, and the page always uses full-page
 * scrolling.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui.pagerenderer;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.guiutilities.FontConstants;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentPageModel;
import com.syrobex.rwl.workflow.scanneddoc.util.LabelComponent;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Page viewer renderer for pages without any file associated.
 */
public class NoFilePageRenderer implements PageViewerRenderer {

	@Override
	public JComponent render(final ScannedDocumentPageModel page) {

		// getPanel can be called on this anonymous object because the call is made directly on the
		// instance-creation expression.
		return new Object() {

			// The heading font is the XXXLARGE font scaled by 1.2 and made bold; a 30-point base
			// gives 36 points.
			private static final Font TOP_LABEL_FONT = FontConstants.XXXLARGE_FONT.deriveFont(
					FontConstants.XXXLARGE_FONT.getSize() * 1.2f).deriveFont(
					Font.BOLD);

			private final JPanel mPanel;
			private final ScannedDocumentPageModel mPageModel;

			{
				mPageModel = page;
				mPanel = new JPanel();
				mPanel.setBackground(Color.GRAY.darker());
				JLabel topLabel = createTopLabel();
				LabelComponent legend = createLegend();

				mPanel.setLayout(new GridBagLayout());

				GridBagBuilder gbb = new GridBagBuilder();
				int row = 0;
				// row is incremented after each use, giving rows 0, 1 and 2; all three rows have
				// vertical weight 1.0, so extra height is shared among them.
				mPanel.add(topLabel, gbb
						.setAnchor(GridBagConstraints.NORTH)
						.setInsets(100, 20, 50, 20)
						.setLocation(0, row++)
						.setFill(GridBagConstraints.BOTH, 1.0, 1.0)
						.getConstraints());
				mPanel.add(legend.getComponent(), gbb
						.setAnchor(GridBagConstraints.NORTH)
						.setInsets(20, 50, 20, 50)
						.setLocation(0, row++)
						.setFill(GridBagConstraints.BOTH, 1.0, 1.0)
						.getConstraints());
				mPanel.add(Box.createVerticalGlue(), gbb
						.setAnchor(GridBagConstraints.SOUTH)
						.setLocation(0, row++)
						.setFill(GridBagConstraints.VERTICAL, 0.0, 1.0)
						.getConstraints());

			}

			private LabelComponent createLegend() {
				// The file name comes from the page's scanned file info and is quoted in the
				// message, which has a newline before its second sentence.
				String fileName = mPageModel.getScannedFileInfo().getFileName();
				String legendText = "File \"" + fileName + "\" could not be " +
						"downloaded." + "\n" + "Please contact your PACS admin.";
				LabelComponent legend = new LabelComponent(
						legendText, Color.LIGHT_GRAY, FontConstants.XXLARGE_FONT);
				return legend;
			}

			private JLabel createTopLabel() {
				JLabel topLabel = new JLabel("Error downloading document.");
				topLabel.setForeground(Color.LIGHT_GRAY);
				topLabel.setHorizontalAlignment(SwingConstants.CENTER);
				topLabel.setFont(TOP_LABEL_FONT);
				return topLabel;
			}

			public JPanel getPanel() {
				return mPanel;
			}

		}.getPanel();
	}

	@Override
	public void stopCurrentRendering() {
		//Nothing to do
	}

	@Override
	public PageScrollingBehavior getScrollingBehavior() {
		return PageScrollingBehavior.FULL_PAGE_SCROLLING;
	}

}
