/*
 * Builds the viewer's status bar as a single row in a GridBagLayout panel: a loading progress bar,
 * a connection-error warning, a zoom-mode label and a colors-inverted indicator. It registers as
 * the listener of StatusBarModel and, on every notification, re-reads all the model's fields,
 * refreshes each widget and then repaints, so the widgets hold no state of their own. The invert
 * indicator is always shown and is dimmed or lit, never hidden. The warning label is visible only
 * while the model reports partial results.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.rwl.workflow.scanneddoc.ui.StatusBarModel.StatusBarModelListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicProgressBarUI;

/**
 * UI for ScannedDocViewer status bar.
 */
public class StatusBar {
	
	private static final String LOADING_STRING = "Loading...";
	private static final int PROGRESS_BAR_WIDTH = 200;

	private final StatusBarModel mModel;
	private final JPanel mPanel;
	
	private final JLabel mZoomLabel;
	private final JLabel mInvertIndicator;
	private final JLabel mPartialResultIndicator;
	private final Color mDisabledColor, mEnabledColor;
	private final JProgressBar mLoadingProgressBar;
	
	public StatusBar(StatusBarModel model) {
		mModel = model;

		mPanel = new JPanel(new GridBagLayout());
		mPanel.setBorder(BorderFactory.createEtchedBorder());
		
		mZoomLabel = new JLabel();
		mInvertIndicator = new JLabel("Colors Inverted");
		// Two darker() steps on the panel foreground give the dimmed color used while colors are
		// not inverted; the unchanged foreground marks the inverted state.
		mDisabledColor = (mPanel.getForeground().darker().darker());
		mEnabledColor = (mPanel.getForeground());
		mInvertIndicator.setForeground(mDisabledColor);
		
		mLoadingProgressBar = createProgressBar();
		mPartialResultIndicator = new JLabel("Connection error ! ", DesktopUtilitiesGuiCache.loadImage("warning.png"), SwingConstants.LEFT);
		mPartialResultIndicator.setToolTipText("<html>WARNING: some documents might be missing because not all document sources could be reached !<br>Please contact your PACS admin.");
		
		setupPanel();
		mModel.setListener(createModelListener());
		
		// Initial refresh, needed because the listener only fires on later model changes.
		updateAll();
	}

	private JProgressBar createProgressBar() {
		// The range of 0 to 100 matches what StatusBarModel.setLoadingProgress accepts. Swing
		// calls updateUI on construction and on look-and-feel changes, so overriding it keeps this
		// basic UI, with theme text colors over both the filled and the unfilled part.
		JProgressBar progressBar = new JProgressBar (0,100) {
			public void updateUI() {
				setUI(new BasicProgressBarUI() {
					public Color getSelectionBackground() {
						return ThemeUtils.getControlTextColor(true);
					}
					public Color getSelectionForeground() {
						return ThemeUtils.getControlTextColor(true);
					}
				});
			}
		};
		progressBar.setStringPainted(true);
		progressBar.setString(LOADING_STRING);
		// Fixes the width at 200 pixels while keeping the height that the look and feel computes.
		progressBar.setPreferredSize(new Dimension(PROGRESS_BAR_WIDTH, progressBar.getPreferredSize().height));
		
		return progressBar;
	}

	private void setupPanel() {
		GridBagBuilder gbb = new GridBagBuilder().setAnchor(GridBagConstraints.EAST).setInsets(0, 5, 0, 5);
		// Column counter: the widgets are placed left to right in the order they are added.
		int i = 0;
		// Only the progress bar gets horizontal fill with weight 1, so it takes up spare width and
		// pushes the other widgets toward the east edge.
		mPanel.add(mLoadingProgressBar, gbb.setFill(GridBagConstraints.HORIZONTAL, 1, 1).setLocation(i++, 0).getConstraints());
		mPanel.add(mPartialResultIndicator, gbb.setLocation(i++, 0).getConstraints());
		mPanel.add(mZoomLabel, gbb.setLocation(i++, 0).getConstraints());
		mPanel.add(mInvertIndicator, gbb.setLocation(i++, 0).getConstraints());
	}

	public JComponent getComponent() {
		return mPanel;
	}

	private StatusBarModelListener createModelListener() {
		return new StatusBarModelListener() {
			public void statusUpdate() {
				updateAll();
			}
		};
	}

	private void updateAll() {
		updateInvertIndicator();
		updateZoomLabel();
		updateLoadingProgress();
		updatePartialResultIndicator();
		mPanel.repaint();
	}

	private void updatePartialResultIndicator() {
		mPartialResultIndicator.setVisible(mModel.hasPartialResults());
	}

	private void updateLoadingProgress() {
		mLoadingProgressBar.setValue(mModel.getLoadingProgress());
		// Completion is detected when the progress reaches the bar's maximum of 100. For example,
		// 100 with partial results shows the connection-error text, 100 without them shows Done.,
		// and 60 shows Loading....
		if (mModel.getLoadingProgress() == mLoadingProgressBar.getMaximum()) {
			mLoadingProgressBar.setString(mModel.hasPartialResults() ? "Connection error: some documents may be missing." : "Done.");
		}
		else {
			mLoadingProgressBar.setString(LOADING_STRING);
		}
	}

	private void updateInvertIndicator() {
		if (mModel.isIsInverted()) {
			mInvertIndicator.setForeground(mEnabledColor);
		} else {
			mInvertIndicator.setForeground(mDisabledColor);
		}
	}
	
	private void updateZoomLabel() {
		switch (mModel.getZoomMode()) {
			case FIT_TO_WIDTH:
				mZoomLabel.setText("Fit Width");
				break;
			case FIT_TO_HEIGHT:
				mZoomLabel.setText("Fit Height");
				break;
			case FIT_TO_PAGE:
				mZoomLabel.setText("Fit Page");
				break;
			case ZOOM_50_PERCENT:
				mZoomLabel.setText("50% Zoom");
				break;
			case ZOOM_100_PERCENT:
				mZoomLabel.setText("Actual Size");
				break;
			case ZOOM_150_PERCENT:
				mZoomLabel.setText("150% Zoom");
				break;
			case ZOOM_200_PERCENT:
				mZoomLabel.setText("200% Zoom");
				break;
			default:
				// A zoom mode that is not listed above has no label text and is rejected with an
				// exception.
				throw new IllegalArgumentException("Unhandled zoom mode : " + mModel.getZoomMode());
		}
	}
}
