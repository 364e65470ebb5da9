/*
 * Shows one centered message, with an optional icon, in a large bold font, and returns itself as
 * the rendered component.
 */
package com.syrobex.rwl.documentviewer.ui;

import com.syrobex.lib.guiutilities.FontConstants;
import com.syrobex.rwl.workflow.scanneddoc.ui.RenderedComponent;

import java.awt.CardLayout;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MessageComponent extends JPanel implements RenderedComponent {
	public MessageComponent(String message) {
		// A null icon gives a text-only label.
		this(message, null);
	}

	public MessageComponent(String message, Icon icon) {
		// A CardLayout with a single card makes the label fill the whole panel, so its centered
		// alignment puts the message in the middle.
		setLayout(new CardLayout());
		JLabel emptyLabel = new JLabel(message, icon, SwingConstants.CENTER);
		emptyLabel.setIconTextGap(10);
		emptyLabel.setFont(FontConstants.LARGE_FONT.deriveFont(Font.BOLD));
		add(emptyLabel, "label");
	}

	@Override
	public JComponent getComponent() {
		return this;
	}
}
