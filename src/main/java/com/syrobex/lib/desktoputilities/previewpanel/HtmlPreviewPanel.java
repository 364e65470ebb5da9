/*
 * Keeps one JPanel whose center holds the current preview, swapping it on each updateContent call.
 * The String overload builds the component through PreviewPanelUtils: the Syrobex-styled pane when
 * mUseSyrobexStyles is set, otherwise a pane showing the HTML unchanged, each wrapped in a scroll
 * pane. Null HTML yields an empty label instead. addBottomText puts a caption in the south region.
 */
package com.syrobex.lib.desktoputilities.previewpanel;

import HtmlUtilities.HtmlUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class HtmlPreviewPanel {

    private final JPanel mPanel;
    private JComponent mPreviewComponent;
    /**
     * Fixed at construction; it selects which PreviewPanelUtils factory getPreviewComponent uses.
     */
    private final boolean mUseSyrobexStyles;

    /**
     * Creates a bordered preview panel that applies Syrobex styles to the shown HTML.
     */
    public HtmlPreviewPanel() {
        this(true, true);
    }

    /**
     * Creates a preview panel. When Syrobex styles are not used, the HTML is shown exactly as
     * received; the titled border is only added when requested.
     */
    public HtmlPreviewPanel(boolean useSyrobexStyles, boolean addBorder) {
        mUseSyrobexStyles = useSyrobexStyles;
        mPanel = new JPanel(new BorderLayout(5, 5));
        if (addBorder) {
            mPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Preview"),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        }
        // A zero preferred size means layouts that honour preferred sizes won't enlarge the panel
        // to fit the preview content.
        mPanel.setPreferredSize(new Dimension(0, 0));
    }

    public void addBottomText(String bottomText) {
        mPanel.add(new JLabel(bottomText), BorderLayout.SOUTH);
    }

    public JPanel getComponent() {
        return mPanel;
    }

    /**
     * The old component must be removed before mPreviewComponent is overwritten, since that field
     * is the only reference clearPreviewArea can use. revalidate and repaint make the swapped
     * child get laid out and drawn.
     */
    public void updateContent(JComponent preview) {
        clearPreviewArea();
        mPreviewComponent = preview;
        mPanel.add(mPreviewComponent, BorderLayout.CENTER);
        mPanel.revalidate();
        mPanel.repaint();
    }

    public void updateContent(String htmlContent) {
        updateContent(getPreviewComponent(htmlContent));
    }

    private void clearPreviewArea() {
        if (mPreviewComponent != null) {
            mPanel.remove(mPreviewComponent);
        }
    }

    /**
     * Null input gets a bare empty JLabel with no scroll pane.
     */
    private JComponent getPreviewComponent(String htmlContent) {
        if (htmlContent == null) {
            JLabel previewArea = new JLabel();
            return previewArea;
        }
        JEditorPane editorPane = null;
        if (mUseSyrobexStyles) {
            // generateEditorPane adds its own html, head and body wrapper, so the fragment is
            // passed through stripHtmlAndBodyTags and trimmed first.
            String strippedContent = HtmlUtilities.stripHtmlAndBodyTags(htmlContent).trim();
            editorPane = PreviewPanelUtils.generateEditorPane(strippedContent);
        } else {
            editorPane = PreviewPanelUtils.generateEditorPaneWithoutSyrobexStyle(htmlContent);
        }
        return new JScrollPane(editorPane);
    }

}
