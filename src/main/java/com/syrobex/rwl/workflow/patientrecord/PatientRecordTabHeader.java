/*
 * Tab header for a patient record tab that shows a title held in a DefaultTabHeaderModel and a
 * fixed icon while highlighted. setTitle writes to the model, and the model's listener relabels
 * the tab on every change. Collapsing shows only the text before the first comma of the title;
 * expanding restores the full title.
 */
package com.syrobex.rwl.workflow.patientrecord;

import com.syrobex.lib.guiutilities.tab.CloseableTabHeader;
import com.syrobex.lib.guiutilities.tab.CloseableTabHeader.CloseableTabHeaderComponent;
import com.syrobex.lib.guiutilities.tab.CloseableTabHeader.CloseableTabHeaderHighlighter;
import com.syrobex.lib.guiutilities.tab.DefaultTabHeaderModel;
import com.syrobex.lib.guiutilities.tab.TabHeader;
import com.syrobex.lib.guiutilities.tab.TabHeaderModel;
import com.syrobex.lib.guiutilities.tab.TabHeaderModel.TabHeaderModelListener;
import com.syrobex.rwl.util.ui.GuiCache;

import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class PatientRecordTabHeader extends CloseableTabHeader implements TabHeader {

  /**
   * Loaded once for the class. The highlighter sets it when the tab is highlighted and clears it
   * otherwise.
   */
  private static final ImageIcon HIGHLIGHTED_TAB_ICON = GuiCache.loadImage("microphone2.png");
  private final DefaultTabHeaderModel mModel;
  /**
   * Selects which text updateLabel shows. It is set by collapseToMinimumSize and cleared by
   * expandToPreferredSize.
   */
  private boolean mIsCollapsedToMinimumSize;

  public PatientRecordTabHeader(JComponent close, String title, Icon icon) {
    super(close, true, title, icon, createTabHighlighter());
    // Stores the header under the shared property key so code holding only the component can find
    // this TabHeader.
    putClientProperty(TabHeader.TAB_HEADER_PROPERTY_KEY, this);

    // The model starts with the constructor's title, and its listener calls updateLabel on every
    // change.
    mModel = new DefaultTabHeaderModel(title);
    mModel.addModelListener(createModelListener());
  }

  private TabHeaderModelListener createModelListener() {
    return new TabHeaderModelListener() {
      @Override
      public void modelChanged() {
        updateLabel();
      }
    };
  }

  /**
   * Lays the label out again after changing its text.
   */
  private void updateLabel() {
    String text = mIsCollapsedToMinimumSize ? buildMinimumLabel() : mModel.getTitle();
    getTabLabel().setText(text);
    getTabLabel().doLayout();
  }

  public void setTitle(String text) {
    mModel.setTitle(text);
  }

  @Override
  public void collapseToMinimumSize() {
    mIsCollapsedToMinimumSize = true;
    updateLabel();
  }

  @Override
  public void expandToPreferredSize() {
    mIsCollapsedToMinimumSize = false;
    updateLabel();
  }

  @Override
  public JComponent getComponent() {
    return this;
  }

  @Override
  public TabHeaderModel getModel() {
    return mModel;
  }

  /**
   * Returns the text before the first comma. For example "Doe,John" gives "Doe", and "Doe" gives
   * "Doe". An empty title or one made only of commas yields no tokens and is returned unchanged.
   */
  private String buildMinimumLabel() {
    final String fullName = mModel.getTitle();
    StringTokenizer tokens = new StringTokenizer(fullName, ",", false);
    if (tokens.countTokens() == 0) {
      return fullName;
    }

    return tokens.nextToken();
  }

  /**
   * The highlighter's update does nothing; the icon depends only on the highlighted flag passed to
   * applyTabHeaderParameters.
   */
  private static CloseableTabHeaderHighlighter createTabHighlighter() {
    return new CloseableTabHeaderHighlighter() {
      @Override
      public void update() {
        //nothing to do
      }

      @Override
      public void applyTabHeaderParameters(CloseableTabHeaderComponent header, boolean highlighted) {
        if (highlighted) {
          header.setIcon(HIGHLIGHTED_TAB_ICON);
        } else {
          header.setIcon(null);
        }
      }
    };
  }
}
