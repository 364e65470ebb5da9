/*
 * Drives one JLabel as a status line. It can show plain text, a red error with a warning icon, or
 * a loading message whose trailing dots change once a second. setText, setError and clear run
 * through invokeNowOrLater. setText and setError each begin with clear, which stops the dot timer
 * and resets icon, colour and text, so any new message ends a running animation.
 */
package com.syrobex.rwl.integration.multimethodreporting.gui.shared;

import GuiUtilities.Event.EventQueueUtilities;

import StringUtilities.StringCheck;

import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.rwl.integration.multimethodreporting.external.StatusBar;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.Timer;

public class SimpleStatusBar implements StatusBar {

	private static final int TIMER_DELAY_REPEAT_MS = 1000;
	private static final int ICON_SIZE_PX = 14;

	private static final Icon ERROR_ICON = DesktopUtilitiesGuiCache.loadImage("warning.png", ICON_SIZE_PX, ICON_SIZE_PX);

	private Timer mTimer;
	private final JLabel mStatusBarLabel;

	public SimpleStatusBar(final JLabel statusBarLabel) {
		mStatusBarLabel = statusBarLabel;
		// An idle timer so that clear can call stop before any animation has started.
		mTimer = new Timer(0, null);
		clear();
	}

	public void setText(final String message, final boolean loading) {
		EventQueueUtilities.invokeNowOrLater(new Runnable() {
			public void run() {
				clear();
				if (loading) {
					dotifyMessage(message);
				} else {
					mStatusBarLabel.setText(message);
				}
			}
		});
	}

	public void setError(final String errorMssg) {
		EventQueueUtilities.invokeNowOrLater(new Runnable() {
			public void run() {
				clear();
				mStatusBarLabel.setIcon(ERROR_ICON);
				mStatusBarLabel.setForeground(Color.RED);
				// A blank message is shown as a single space, the same text clear uses.
				final String errorMessage = StringCheck.isStringBlank(errorMssg) ? " " : errorMssg; //$NON-NLS-1$ //$NON-NLS-2$
				mStatusBarLabel.setText(errorMessage);
			}
		});
	}

	public void clear() {
		EventQueueUtilities.invokeNowOrLater(new Runnable() {
			public void run() {
				mTimer.stop();
				mStatusBarLabel.setIcon(null);
				mStatusBarLabel.setForeground(null);
				mStatusBarLabel.setText(" "); //$NON-NLS-1$
			}
		});
	}

	/**
	 * The label is not set here, so the message first appears on the first tick, one second in.
	 * The count starts at 1 and gives 1, 2, 3, 0 dots, then repeats: "Loading .", "Loading ..",
	 * "Loading ...", "Loading ".
	 */
	private void dotifyMessage(final String originalText) {
		mTimer.stop();
		mTimer = new Timer(TIMER_DELAY_REPEAT_MS, new ActionListener() {
			private int mCount = 1;

			public void actionPerformed(final ActionEvent evt) {
				String dots = " "; //$NON-NLS-1$
				for (int i = 0; i < (mCount % 4); i++) {
					dots += "."; //$NON-NLS-1$
				}
				mStatusBarLabel.setText(originalText + dots);
				mCount++;
			}
		});
		mTimer.setRepeats(true);
		mTimer.start();
	}

	/**
	 * Unlike the other updates, this one runs directly on the caller's thread.
	 */
	public void setToolTipText(final String toolTipText) {
		mStatusBarLabel.setToolTipText(toolTipText);
	}

}
