/*
 * Creates read-only HTML JEditorPanes for previews. generateEditorPane wraps the body in a
 * document whose style sheet uses the current theme colors and medium font, applies it again
 * whenever the pane's UI is updated, and opens activated links with UrlLauncher.
 * generateEditorPaneWithoutSyrobexStyle shows the text unchanged. createGridBagLayoutScrollPane
 * sizes a scroll pane to its editor and passes wheel scrolling on to the parent.
 */
package com.syrobex.lib.desktoputilities.previewpanel;

import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;

import com.syrobex.lib.guiutilities.FontConstants;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.process.UrlLauncher;
import com.syrobex.tools.lib.html.HtmlUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.DefaultCaret;

public class PreviewPanelUtils {

	/**
	 * Wraps the given body in a complete HTML document with a style sheet for the body and links.
	 */
	private static String addHtmlStyleAndBodyTags(String textBody, String linkFgColor, String bgColor, String fgColor,
			String fontFamily, int fontSize) {

		StringBuffer sb = new StringBuffer();
		sb.append("<html>\n"); //$NON-NLS-1$
		sb.append("<head>\n"); //$NON-NLS-1$
		sb.append("<style type=\"text/css\">\n"); //$NON-NLS-1$
		sb.append("<!--\n"); //$NON-NLS-1$

		sb.append(" body {\n"); //$NON-NLS-1$
		sb.append("  background-color: " + bgColor + ";\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("  font-family: " + fontFamily + ";\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("  font-size: " + fontSize + "pt;\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("  color: " + fgColor + ";\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(" }\n"); //$NON-NLS-1$
		sb.append(" a {\n"); //$NON-NLS-1$
		sb.append("  color: " + linkFgColor); //$NON-NLS-1$
		sb.append(" }\n"); //$NON-NLS-1$
		sb.append("-->\n"); //$NON-NLS-1$

		sb.append("</style>\n"); //$NON-NLS-1$
		sb.append("</head>\n"); //$NON-NLS-1$
		sb.append("<body>\n"); //$NON-NLS-1$

		sb.append(textBody);
		sb.append("</body>"); //$NON-NLS-1$
		sb.append("</html>"); //$NON-NLS-1$

		return sb.toString();
	}

	/**
	 * Set JEditorPane html content based on the current theme. Applies background color, foreground color,
	 * hyperlink color and the medium font.
	 */
	private static void updateEditorPane(JEditorPane editorPane, String text) {
		// Theme colors are read on every call, so calling this again after a theme change picks up
		// the new colors.
		String hyperlinkColor = HtmlUtils.formatHtmlColor(ColoredMetalTheme.getReportHyperlinkColor());
		String bgColor = HtmlUtils.formatHtmlColor(ColoredMetalTheme.getReportViewerBackground());
		String fgColor = HtmlUtils.formatHtmlColor(ColoredMetalTheme.getReportViewerForeground());

		Font font = FontConstants.MEDIUM_FONT;
		String fontFamily = font.getName();
		int fontSize = font.getSize(); // Font size is in pt

		text = addHtmlStyleAndBodyTags(text, hyperlinkColor, bgColor, fgColor, fontFamily, fontSize);
		editorPane.setText(text);
	}

	public static JEditorPane generateEditorPaneWithoutSyrobexStyle(String text) {
		JEditorPane editorPane = new JEditorPane();
		setupReadOnlyHtmlEditorPane(editorPane);
		editorPane.setText(text);
		return editorPane;
	}

	/**
	 * Generate an editor pane that respects Syrobex styles
	 */
	public static JEditorPane generateEditorPane(final String text) {
		// updateUI runs again when the look and feel is updated, and the override rebuilds the
		// styled document from the captured text with the then-current theme colors.
		JEditorPane editorPane = new JEditorPane() {
			@Override
			public void updateUI() {
				super.updateUI();
				updateEditorPane(this, text);
			}
		};

		// This must precede the setText in updateEditorPane: setContentType switches the pane to
		// HTML, and text set earlier would not be parsed as HTML.
		setupReadOnlyHtmlEditorPane(editorPane);

		editorPane.addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only clicks (ACTIVATED) launch; ENTERED and EXITED hover events are ignored. A
				// launch IOException is logged and not rethrown.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					UrlLauncher launcher = new UrlLauncher(e.getURL(), "worklist", true); //$NON-NLS-1$
					try {
						launcher.launch();
					} catch (IOException ex) {
						DebugManager.getDefault().printException("Could not launch URL: " + e.getURL(), ex); //$NON-NLS-1$
					}
				}
			}
		});

		updateEditorPane(editorPane, text);

		return editorPane;
	}

	/**
	 * setContentType must run before any setText, which both factories keep.
	 */
	private static void setupReadOnlyHtmlEditorPane(JEditorPane editorPane) {
		DefaultCaret dc = new DefaultCaret();
		editorPane.setCaret(dc);
		dc.setVisible(false);
		// With NEVER_UPDATE, setting new text does not move the caret or scroll the view to it.
		dc.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
		editorPane.setBorder(BorderFactory.createEmptyBorder());
		editorPane.setContentType("text/html"); //$NON-NLS-1$
		editorPane.setEditable(false);
		// A non-opaque pane lets the container's background show outside the painted HTML body.
		editorPane.setOpaque(false);
	}

	/**
	 * Creates an scroll pane with useful defaults for placing an HTML editor pane.
	 */
	public static JScrollPane createGridBagLayoutScrollPane(final JEditorPane reportPane) {
		// With vertical scrolling disabled, the pane's height comes from getNominalComponentSize,
		// so the editor is shown at full height and only a horizontal bar may appear.
		JScrollPane scrollPane = new JScrollPane(reportPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED) {
			@Override
			public Dimension getPreferredSize() {
				return getNominalComponentSize();
			}

			@Override
			public Dimension getMinimumSize() {
				return getNominalComponentSize();
			}

			// Example: an editor preferring 300x120 with a visible horizontal bar 17 high gives
			// 300x137, leaving room for the bar without clipping content.
			private Dimension getNominalComponentSize() {
				Dimension dim = reportPane.getPreferredSize();
				if (getHorizontalScrollBar().isVisible()) {
					dim.setSize(dim.getWidth(), dim.getHeight() + getHorizontalScrollBar().getPreferredSize().getHeight());
				}
				return dim;
			}
		};
		// Wheel scrolling is turned off and each wheel event is re-sent to the parent, so an
		// enclosing scrollable container scrolls instead of this pane taking the event.
		scrollPane.setWheelScrollingEnabled(false);
		scrollPane.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				Component c = (Component) e.getSource();
				Component parent = c.getParent();
				parent.dispatchEvent(e);
			}
		});
		return scrollPane;
	}
}
