/*
 * Shows either a centered placeholder message or a bold name header above an HtmlPreviewPanel. The
 * editor CSS is loaded once at construction; showPreview wraps each body with that CSS through
 * HtmlPreviewPaneUtils, updates the name label and inner panel, then rebuilds the layout.
 * clearPreview empties the container and restores the placeholder, and showPreview calls it first
 * so rebuildPanel always adds to an empty container.
 */
package com.syrobex.lib.desktoputilities.previewpanel;

import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A panel which shows a preview of an HTML snippet (for example, an HTML report body). The HTML preview is
 * styled using the Syrobex editor stylesheet.
 */
public class StyledHtmlPreviewPanel {

    private final JPanel mComponent;
    private final JLabel mNameLabel;
    private final HtmlPreviewPanel mHtmlPreviewPanel;
    /**
     * Read once at construction and reused for every preview.
     */
    private final String mPreviewPaneCSS;

    public StyledHtmlPreviewPanel() {
        mNameLabel = createNameLabel();
        // No Syrobex styles, so the full document from getHtmlDocumentWithStyle is shown as built,
        // with no titled border.
        mHtmlPreviewPanel = new HtmlPreviewPanel(false, false);
        mComponent = new JPanel(new BorderLayout());
        // loadCss throws IllegalStateException on a read failure, so construction fails rather
        // than producing an unstyled preview.
        mPreviewPaneCSS = loadCss();
        clearPreview();
    }

    public JComponent getComponent() {
        return mComponent;
    }

    /**
     * Copies the given HTML string as the preview's editor pane's source and displays that text in shown
     * preview.
     */
    public void showPreview(String name, String htmlBody) {
        clearPreview();

        String htmlDocument = HtmlPreviewPaneUtils.getHtmlDocumentWithStyle(mPreviewPaneCSS, htmlBody);
        
        // A null name hides the label; the name panel is still added in rebuildPanel but shows
        // nothing.
        if (name == null) {
        	mNameLabel.setText(""); //$NON-NLS-1$
        	mNameLabel.setVisible(false);
        } else {
        	mNameLabel.setText(name);
        	mNameLabel.setVisible(true);
        }
        mHtmlPreviewPanel.updateContent(htmlDocument);
        rebuildPanel();
    }

    public void clearPreview() {
        // Removes the name panel and inner preview too, so the placeholder is the only child until
        // rebuildPanel runs.
        mComponent.removeAll();
        // Display label to inform users
        JLabel label = new JLabel("Select a template from the table to preview it.", SwingConstants.CENTER); //$NON-NLS-1$
        mComponent.add(label, BorderLayout.CENTER);
        mComponent.revalidate();
    }

    private void rebuildPanel() {
        mComponent.add(createNamePanel(mNameLabel), BorderLayout.NORTH);
        mComponent.add(mHtmlPreviewPanel.getComponent(), BorderLayout.CENTER);
        mComponent.revalidate();
    }

    private static String loadCss() {
        try {
            return HtmlPreviewPaneUtils.readCSS(HtmlPreviewPaneUtils.HTML_EDITOR_CSS_URL);
        } catch (IOException e) {
            // The exception message names the URL but does not carry the IOException.
            throw new IllegalStateException("Could not read " + HtmlPreviewPaneUtils.HTML_EDITOR_CSS_URL + "."); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private static JLabel createNameLabel() {
        JLabel attachmentLabel = new JLabel();
        // Six points larger than the default label font, so a 12 pt default becomes 18 pt bold.
        float size = attachmentLabel.getFont().getSize() + 6.0f;
        attachmentLabel.setFont(attachmentLabel.getFont().deriveFont(Font.BOLD, size));
        return attachmentLabel;
    }

    private static JPanel createNamePanel(JLabel nameLabel) {
        // The label is given horizontal fill and a west anchor, so long names stay left-aligned
        // across the panel width.
        JPanel namePanel = new JPanel(new GridBagLayout());
        namePanel.add(
            nameLabel,
            new GridBagBuilder()
                .setInsets(10, 10, 10, 0)
                .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0)
                .setAnchor(GridBagConstraints.WEST)
                .getConstraints());
        return namePanel;
    }
}
