/*
 * Renders the navigator's displayed studies as a single horizontal strip of study panels inside a
 * scroll pane, with the expand and auto-select buttons on a side panel to the west. The
 * constructor builds the fixed layout once, and refresh rebuilds every study panel from the
 * navigator model. Each refresh also records every panel in the inherited study-component map.
 * updateSelection and studyBorder use that map and the inherited selected study to redraw only the
 * borders of the studies whose selection changed. Adjacent studies are joined by a colour bar when
 * they share a group key and by a blank strut otherwise.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import StringUtilities.StringCheck;

import com.google.common.base.Supplier;
import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;
import com.syrobex.viewer.thumbnails.navigator.ThumbnailNavigatorModel;
import com.syrobex.viewer.thumbnails.navigator.ThumbnailNavigatorStudyModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class ThumbnailStripPanel extends ThumbnailNavigatorView {

	private static final int STRUT_WIDTH = 5;
	private static final int LABEL_HEIGHT = 3;
	private static final int PANEL_BORDER_WIDTH = 3;
	private static final int STUDY_SPACING = 4;

	/**
	 * The preferred height is the strip's height plus the horizontal scrollbar's height while that
	 * bar is visible, so the bar never covers the thumbnails; the vertical bar is disabled in
	 * buildLayout.
	 */
	private final JScrollPane scrollPane = new JScrollPane() {
		@Override
		public Dimension getPreferredSize() {
			if (getHorizontalScrollBar().isVisible()) {
				return new Dimension(studyStrip.getPreferredSize().width,
						studyStrip.getPreferredSize().height + getHorizontalScrollBar().getPreferredSize().height);
			} else {
				return studyStrip.getPreferredSize();
			}
		};
	};

	private final JPanel rootPanel = new JPanel();

	/**
	 * Leading flow with zero gaps, so the only spacing between studies comes from the struts and
	 * separators that refresh inserts.
	 */
	private final JPanel studyStrip = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
	private final JPanel sidePanel = new JPanel(new BorderLayout());

	public ThumbnailStripPanel(final ThumbnailNavigatorModel nvModel, final ViewerContext context,
			final StudyActionHandler actionHandler, final StartViewButtonPanelFactory startViewButtonPanelFactory) {
		super(nvModel, context, actionHandler, startViewButtonPanelFactory);

		// buildLayout must run first, because refresh fills studyStrip and configures the scroll
		// pane's scrollbar.
		buildLayout();
		refresh();
	}

	@Override
	public JComponent getView() {
		return rootPanel;
	}

	public void buildLayout() {
		studyStrip.setOpaque(false);
		studyStrip.setBorder(BorderFactory.createEmptyBorder(2, 1, 2, 1));

		final JPanel rootStripPanel = new JPanel(new GridBagLayout());
		rootStripPanel.setBackground(getStripBackground());
		rootStripPanel.setOpaque(true);

		final GridBagBuilder gbc = new GridBagBuilder();
		// Horizontal fill with weight 1 keeps the strip pinned to the top-left of the viewport and
		// stretched across it.
		rootStripPanel.add(studyStrip, gbc.setLocation(0, 0).setFill(GridBagConstraints.HORIZONTAL, 1, 1).getConstraints());

		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		scrollPane.setViewportView(rootStripPanel);
		// Showing or hiding the scrollbar changes the scroll pane's preferred height, so the
		// parent has to lay out again to grow or shrink the row.
		scrollPane.getHorizontalScrollBar().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(final ComponentEvent e) {
				((JComponent) scrollPane.getParent()).revalidate();
			}

			@Override
			public void componentHidden(final ComponentEvent e) {
				((JComponent) scrollPane.getParent()).revalidate();
			}
		});
		refreshSidePanel();

		rootPanel.setLayout(new BorderLayout());
		rootPanel.add(sidePanel, BorderLayout.WEST);
		rootPanel.add(scrollPane, BorderLayout.CENTER);
		rootPanel.setBackground(getStripBackground());
	}

	private void refreshSidePanel() {
		sidePanel.removeAll();
		sidePanel.setOpaque(false);
		sidePanel.add(getButtonPanel(), BorderLayout.EAST);
		sidePanel.revalidate();
		sidePanel.repaint();
	}

	@Override
	public void refresh() {
		clearStrip();
		refreshSidePanel();

		// Each study is sized from the thumbnail width plus a text allowance and spacing; for
		// example, font size 12 and thumbnail width 100 give 10 + 100 + 4 = 114.
		final int textWidth = getTextFont().getSize() - 2;
		final int thumbnailWidth = getThumbnailWidth();
		final int desiredWidth = thumbnailWidth + textWidth + STUDY_SPACING;

		SessionStudy lastStudy = null;

		for (final ThumbnailNavigatorStudyModel studyModel : getNavigatorModel().getDisplayedStudyModels()) {
			final SessionStudy study = studyModel.getStudy();

			// Nothing goes before the first study; each later study is preceded by one
			// STRUT_WIDTH-wide gap, coloured when its group key matches the previous study's and
			// blank otherwise.
			if (lastStudy != null) {
				if (getStudyGroupKey(study).equals(getStudyGroupKey(lastStudy))) {
					studyStrip.add(createSeparator(studyModel));
				} else {
					final Component strut = Box.createHorizontalStrut(STRUT_WIDTH);
					studyStrip.add(strut);
				}
			}

			final JComponent studyPanel = createStudyPanel(studyModel, desiredWidth);
			// Registering the panel lets updateSelection find it later and restyle its border
			// without rebuilding the strip.
			getStudyComponents().put(study, studyPanel);

			studyStrip.add(studyPanel);
			lastStudy = study;
		}

		// If the selected study is unchanged this returns at once, which still works because
		// studyBorder already drew the selection border on the freshly built panels.
		updateSelection(getNavigatorModel().getSelectedViewportStudy());

		scrollPane.setViewportBorder(null);
		scrollPane.setBorder(null);

		if (studyStrip.getComponentCount() > 0) {
			final JScrollBar horizontalScrollBar = scrollPane.getHorizontalScrollBar();
			if (horizontalScrollBar != null) {
				// One scroll click or page step moves by the first study panel's width plus a
				// strut, so the strip advances roughly one study at a time.
				final int studyWidth = studyStrip.getComponent(0).getPreferredSize().width + STRUT_WIDTH;
				horizontalScrollBar.setUnitIncrement(studyWidth);
				horizontalScrollBar.setBlockIncrement(studyWidth);

				ResolutionManager.setScrollbarSize(horizontalScrollBar, getScrollbarSize());
			}
			studyStrip.revalidate();
			studyStrip.repaint();
		}

		// A zero minimum size lets the enclosing layout squeeze the scroll pane narrower than the
		// strip, which is what brings up the horizontal scrollbar.
		scrollPane.setMinimumSize(new Dimension());
	}

	@Override
	public void layoutButtons(final JPanel buttonBox, final JToggleButton expandButton,
			final JToggleButton autoSelectButton) {
		// Expand sits above auto-select, the glue in row 2 takes all spare height so both buttons
		// stay at the top, and the black line on the right separates the buttons from the strip.
		buttonBox.setLayout(new GridBagLayout());

		final GridBagBuilder gbc = new GridBagBuilder();
		buttonBox.add(expandButton, gbc.setLocation(0, 0).setFill(GridBagConstraints.HORIZONTAL, 1, 0)
				.setInsets(0, 2, 1, 2).getConstraints());
		buttonBox.add(autoSelectButton, gbc.setLocation(0, 1).setFill(GridBagConstraints.HORIZONTAL, 1, 0)
				.setInsets(1, 2, 0, 2).getConstraints());
		buttonBox.add(Box.createVerticalGlue(),
				gbc.setLocation(0, 2).setFill(GridBagConstraints.BOTH, 1, 1).getConstraints());
		buttonBox.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 0, 1, Color.BLACK),
				BorderFactory.createEmptyBorder(PANEL_BORDER_WIDTH, PANEL_BORDER_WIDTH, PANEL_BORDER_WIDTH,
						PANEL_BORDER_WIDTH)));
	}

	private void clearStrip() {
		studyStrip.removeAll();
		// The component map is cleared together with the strip so that later border updates never
		// touch panels that are no longer shown.
		getStudyComponents().clear();
	}

	private void updateSelection(final SessionStudy selectedStudy) {
		if (getSelectedStudy() == selectedStudy) {
			return;
		}

		final SessionStudy oldStudy = getSelectedStudy();
		// The new selection is stored before any borders are redrawn, because studyBorder reads
		// getSelectedStudy to choose between the selection, relevant and plain borders.
		setSelectedStudy(selectedStudy);

		// Either study may be missing from the map (for example, not displayed after the last
		// refresh), in which case only the other one is restyled.
		if (oldStudy != null && getStudyComponents().keySet().contains(oldStudy)) {
			getStudyComponents().get(oldStudy).setBorder(studyBorder(oldStudy));
		}

		if (getSelectedStudy() != null && getStudyComponents().keySet().contains(getSelectedStudy())) {
			getStudyComponents().get(getSelectedStudy()).setBorder(studyBorder(getSelectedStudy()));
		}
	}

	private Component createSeparator(final ThumbnailNavigatorStudyModel studyModel) {
		return createColorBar(studyModel, STRUT_WIDTH);
	}

	private JComponent createStudyPanel(final ThumbnailNavigatorStudyModel studyModel, final int width) {
		final JComponent datePanel = createDatePanel(studyModel,  width);
		final JComponent descLabel = createDescriptionLabel(studyModel, width);
		// The colour bar is widened by both side borders so it spans the full panel, matching the
		// description label's width.
		final JComponent colorBar = createColorBar(studyModel, width + PANEL_BORDER_WIDTH * 2);

		return assembleStudyPanel(studyModel, datePanel, descLabel, colorBar);
	}

	private JPanel assembleStudyPanel(final ThumbnailNavigatorStudyModel studyModel, final JComponent datePanel,
			final JComponent descLabel, final JComponent colorBar) {
		final SessionStudy study = studyModel.getStudy();

		final Supplier<String> patientIdSupplier = PatientIdFormatter.createSupplier(study, getToolTipSettings());
		final JPanel panel = new ToolTipPanel(patientIdSupplier) {
			@Override
			public Point getToolTipLocation(final MouseEvent event) {
				// Places the patient-ID tooltip directly below the panel's bottom-left corner
				// rather than at the mouse position.
				return new Point(0, getSize().height);
			}
		};
		panel.setLayout(new BorderLayout());
		panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		panel.setBorder(studyBorder(study));

		panel.add(colorBar, BorderLayout.NORTH);
		panel.add(datePanel, BorderLayout.CENTER);
		panel.add(descLabel, BorderLayout.SOUTH);

		// Expanded studies get an opaque theme background, falling back to the panel's current
		// background when the theme has no such colour; others stay transparent over the strip
		// background.
		if (studyModel.isExpanded()) {
			panel.setOpaque(true);
			panel.setBackground(
					ThemeUtils.getThemeColor("Thumbnails.StudyDescription.Background", panel.getBackground()));
		} else {
			panel.setOpaque(false);
		}
		panel.addMouseListener(createStudyMouseListener(panel, studyModel));
		return panel;
	}

	private JLabel createColorBar(final ThumbnailNavigatorStudyModel studyModel, final int width) {
		final SessionStudy study = studyModel.getStudy();
		final boolean hasColor = hasStudyColor(study);

		final JLabel colorBar = new JLabel();
		// Without a study colour the bar stays transparent but keeps its LABEL_HEIGHT, so coloured
		// and uncoloured panels have the same height.
		if (hasColor) {
			colorBar.setOpaque(hasColor);
			colorBar.setBackground(getStudyColor(study));
		} else {
			colorBar.setOpaque(false);
		}
		colorBar.setPreferredSize(new Dimension(width, LABEL_HEIGHT));
		return colorBar;
	}

	private JLabel createDescriptionLabel(final ThumbnailNavigatorStudyModel studyModel, final int width) {
		final SessionStudy study = studyModel.getStudy();
		String description = NameFormatter.formatName(study.getListener().getPatientName()) + "-"
				+ study.getDescription();

		if (StringCheck.isStringEmpty(description)) {
			description = " ";
		}

		final JLabel descLabel = new JLabel(description);
		descLabel.setFont(getTextFont());
		descLabel.setOpaque(false);
		descLabel.setHorizontalAlignment(SwingConstants.CENTER);
		descLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
		descLabel.setForeground(getTextColor(studyModel.isExpanded(), studyModel.isRelevant()));
		// The label keeps its natural text height but is forced to the shared width plus both side
		// borders, so long descriptions are cut off instead of widening the panel.
		descLabel.setPreferredSize(
				new Dimension(width + PANEL_BORDER_WIDTH * 2, (int) descLabel.getPreferredSize().getHeight()));

		return descLabel;
	}

	private JComponent createDatePanel(final ThumbnailNavigatorStudyModel studyModel, final int width) {
		final SessionStudy study = studyModel.getStudy();

		final JLabel dateLabel = new JLabel(formatDate(getNavigatorModel().getDateFormatStyle(),
				study.getStudyDate()));
		dateLabel.setFont(getTextFont());
		dateLabel.setForeground(getTextColor(studyModel.isExpanded(), studyModel.isRelevant()));
		dateLabel.setOpaque(false);
		dateLabel.setHorizontalAlignment(SwingConstants.CENTER);

		final JPanel datePanel = new JPanel(new BorderLayout());
		datePanel.setOpaque(false);
		datePanel.add(dateLabel, BorderLayout.CENTER);
		datePanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));

		final String modTypeCode = getStudyIconName(study);
		ImageIcon icon = null;
		if (modTypeCode != null) {
			// The modality icon is scaled to a square the size of the date font's ascent, so it
			// lines up with the digits.
			final int height = dateLabel.getFontMetrics(dateLabel.getFont()).getAscent();
			icon = IconLoader.getIconSized(modTypeCode, height, height);
		}
		final JComponent iconPanel = createIconComponent(studyModel, icon);
		datePanel.add(iconPanel, BorderLayout.WEST);
		dateLabel.setBorder(
				BorderFactory.createEmptyBorder(0, PANEL_BORDER_WIDTH - 1, 0, 0));
		// The width adds the icon, both side borders and the date label's left inset of
		// PANEL_BORDER_WIDTH - 1; for example, width 114 and a 12-pixel icon give 114 + 12 + 6 + 2
		// = 134.
		final int finalWidth = width + iconPanel.getPreferredSize().width + PANEL_BORDER_WIDTH * 2
				+ PANEL_BORDER_WIDTH - 1;
		datePanel.setPreferredSize(
				new Dimension(finalWidth, (int) datePanel.getPreferredSize().getHeight()));

		return datePanel;
	}

	private Border studyBorder(final SessionStudy study) {

		// The 3-pixel top and bottom padding sits inside the outer 1-pixel border.
		final Border borderPadding = BorderFactory.createEmptyBorder(PANEL_BORDER_WIDTH,
				0,
				PANEL_BORDER_WIDTH,
				0);

		final Border borderColor;
		if (study == getSelectedStudy()) {
			borderColor = BorderFactory.createLineBorder(getSelectionColor());
		} else if (isExpandedRelevant(study)) {
			borderColor = BorderFactory.createLineBorder(Color.DARK_GRAY.darker().darker());
		} else {
			// An empty 1-pixel border takes the same space as the line borders, so a study's size
			// does not change when it is selected or deselected.
			borderColor = BorderFactory.createEmptyBorder(1, 1, 1, 1);
		}
		return BorderFactory.createCompoundBorder(borderColor, borderPadding);
	}

	private boolean isExpandedRelevant(final SessionStudy study) {
		// Matches studies by identity against the displayed models, and returns false for a study
		// that is not displayed.
		for (final ThumbnailNavigatorStudyModel studyModel : getNavigatorModel().getDisplayedStudyModels()) {
			if (study == studyModel.getStudy()) {
				return studyModel.isRelevant() && studyModel.isExpanded();
			}
		}

		return false;
	}
}
