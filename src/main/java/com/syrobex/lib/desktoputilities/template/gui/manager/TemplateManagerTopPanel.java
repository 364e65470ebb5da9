/*
 * Builds a left-aligned toolbar with a vertical gradient background, holding create, edit and
 * delete buttons bound to the shared TemplateManagerActions. setTemplateSelected enables or
 * disables edit and delete according to whether a template is selected. Each button wraps its
 * Action, so changing an action's enabled state also updates its button.
 */
package com.syrobex.lib.desktoputilities.template.gui.manager;

import com.syrobex.lib.desktoputilities.util.ui.GradientPanel;
import com.syrobex.lib.desktoputilities.util.ui.GradientPanel.GradientOrientation;
import com.syrobex.lib.desktoputilities.util.ui.TransparencyEnabledButton;
import com.syrobex.lib.guiutilities.RollOverUtilities;
import com.syrobex.lib.guiutilities.color.ColorUtilities;

import java.awt.FlowLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class TemplateManagerTopPanel {

  private final JPanel mPanel;
  private final TemplateManagerActions mActions;

  public TemplateManagerTopPanel(TemplateManagerActions actions) {
    mActions = actions;

    mPanel = new GradientPanel(ColorUtilities.getBackgroundColor().brighter(),
                               ColorUtilities.getBackgroundColor(), GradientOrientation.VERTICAL);
    mPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
    mPanel.add(createButton(mActions.getCreateTemplateAction()));
    mPanel.add(createButton(mActions.getEditTemplateAction()));
    mPanel.add(createButton(mActions.getDeleteTemplateAction()));
  }

  public JComponent getComponent() {
    return mPanel;
  }

  /**
   * Create stays enabled regardless; the state is set on the Action objects, so any other
   * component bound to the same actions changes too.
   */
  public void setTemplateSelected(boolean templateSelected) {
    mActions.getDeleteTemplateAction().setEnabled(templateSelected);
    mActions.getEditTemplateAction().setEnabled(templateSelected);
  }

  /**
   * The border and focus outline are not painted and the background is transparent, so the panel's
   * gradient shows through; the rollover highlight uses the brighter background colour.
   */
  private static JButton createButton(Action action) {
    JButton button = new TransparencyEnabledButton(action);
    button.setBorderPainted(false);
    button.setFocusPainted(false);
    button.setBackground(ColorUtilities.TRANSPARENT_COLOR);

    RollOverUtilities.enableRollOverEffect(button, ColorUtilities.getBackgroundColor().brighter());
    return button;
  }

}
