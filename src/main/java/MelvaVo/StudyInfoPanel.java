/*
 * A vertical tooltip panel that tidies every component passed to add(Component). Each JComponent
 * added after the first gets a scaled 3-pixel vertical strut placed above it, and is centered
 * horizontally. A button that has an icon gets that icon rewrapped at a scaled 14×14 size.
 * Components that are not JComponents are added unchanged.
 */
package MelvaVo;

import GuiUtilities.Icon.ScaledImageIcon;

import com.google.common.base.Supplier;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class StudyInfoPanel extends ToolTipPanel {
  
  public final StudyPanel studyPanel;
  
  public StudyInfoPanel(StudyPanel studyPanel,Supplier contentSupplier) {
    super(contentSupplier);
    this.studyPanel = studyPanel;
  }
  
  @Override
  public Component add(Component comp) {
    if(comp instanceof JComponent) {
      JComponent component = (JComponent)comp;
      // The count includes earlier struts, so only the first child has no gap above it. The strut
      // goes through super.add so that it does not pass through this override again.
      if(this.getComponentCount() > 0) {
        super.add(Box.createVerticalStrut(StudyPanel.scaleSize(studyPanel,3)));
      }
      component.setAlignmentX(AbstractButton.CENTER_ALIGNMENT);
      if(component instanceof AbstractButton) {
        AbstractButton button = (AbstractButton)component;
        if(button.getIcon() != null) {
          button.setIcon(new ScaledImageIcon((ImageIcon)button.getIcon(),StudyPanel.scaleSize(studyPanel,14),StudyPanel.scaleSize(studyPanel,14)));
        }
      }
    }
    return super.add(comp);
  }
}
