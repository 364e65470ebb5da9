/*
 * Closeable tab header for a transcription tab whose label text comes from its own title model. It
 * can show either the full title or only the part before the first comma. setTitle goes through
 * the model, and the model listener, collapseToMinimumSize and expandToPreferredSize all redraw
 * the label through updateLabel.
 */
package com.syrobex.twl.workflow.transcription;

import com.syrobex.lib.guiutilities.tab.CloseableTabHeader;
import com.syrobex.lib.guiutilities.tab.DefaultTabHeaderModel;
import com.syrobex.lib.guiutilities.tab.TabHeader;
import com.syrobex.lib.guiutilities.tab.TabHeaderModel;

import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JComponent;

public class TranscriptionTabHeader extends CloseableTabHeader implements TabHeader {
    private final DefaultTabHeaderModel mModel;
    private boolean mIsCollapsedToMinimumSize;

    public TranscriptionTabHeader(TranscriptionPanel panel, String title, Icon image) {
        // createTabHighlighter is static because an instance method cannot be called in the
        // argument list of super().
        super(panel, true, title, image, createTabHighlighter());
        mModel = new DefaultTabHeaderModel(title);
        mModel.addModelListener(createModelListener());
    }

    private TabHeaderModel.TabHeaderModelListener createModelListener() {
        return new TabHeaderModel.TabHeaderModelListener() {
            public void modelChanged() {
                updateLabel();
            }
        };
    }

    private void updateLabel() {
        String title = mIsCollapsedToMinimumSize? buildMinimumLabel() : mModel.getTitle();
        getTabLabel().setText(title);
        getTabLabel().doLayout();
    }

    public void setTitle(String title) {
        mModel.setTitle(title);
    }

    public void collapseToMinimumSize() {
        mIsCollapsedToMinimumSize = true;
        updateLabel();
    }

    public void expandToPreferredSize() {
        mIsCollapsedToMinimumSize = false;
        updateLabel();
    }

    public JComponent getComponent() {
        return this;
    }

    public TabHeaderModel getModel() {
        return mModel;
    }

    /**
     * Returns the first comma-separated token, so "Alpha, Beta" gives "Alpha". A title with no
     * tokens, such as "" or ",", is returned unchanged.
     */
    private String buildMinimumLabel() {
        String title = mModel.getTitle();
        StringTokenizer tk = new StringTokenizer(title, ",", false);
        if (tk.countTokens() == 0) {
            return title;
        } else {
            return tk.nextToken();
        }
    }
    
    /**
     * The highlighter clears the icon whether or not the tab is highlighted, and its update does
     * nothing.
     */
    private static CloseableTabHeaderHighlighter createTabHighlighter() {
        return new CloseableTabHeaderHighlighter() {
            public void update() {
            }

            public void applyTabHeaderParameters(CloseableTabHeaderComponent component, boolean highlighted) {
                component.setIcon(null);
            }
        };
    }
}
