/*
 * Builds a non-editable combo box over a supplied model, whose arrow buttons get no painted border
 * and a rollover effect. Its cell renderer is wrapped so that rows in the popup list paint opaque
 * while the value shown in the closed box stays transparent. The constructor does both steps once,
 * after the superclass has created its child components.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.RollOverUtilities;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ComboBoxBase
  extends JComboBox
{
  public ComboBoxBase(DefaultComboBoxModel model)
  {
    super(model);
    configureButtons();
  }
  
  private void configureButtons()
  {
    // The existing renderer is wrapped rather than replaced, so the look-and-feel's rendering is
    // kept and only opacity changes.
    setRenderer(wrapRenderer(super.getRenderer()));
    
    setEditable(false);
    // Only AbstractButton children are changed; these are the buttons the look-and-feel installed
    // as children of the box.
    for (int i = 0; i < getComponentCount(); i++)
    {
      Component component = getComponent(i);
      if ((component instanceof AbstractButton))
      {
        AbstractButton button = (AbstractButton)component;
        button.setBorderPainted(false);
        
        RollOverUtilities.enableRollOverEffect(button);
      }
    }
  }
  
  private ListCellRenderer wrapRenderer(final ListCellRenderer renderer)
  {
    return new ListCellRenderer()
    {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
        Component renderedComponent = renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        return ComboBoxBase.this.makeRowOpaque(index, renderedComponent);
      }
    };
  }
  
  // Only list rows are opaque; the combo box's own display (index -1) stays transparent
  private JComponent makeRowOpaque(int index, Component renderedComponent)
  {
    // The wrapped renderer must return a JComponent, or this cast throws ClassCastException.
    JComponent jComponent = (JComponent)renderedComponent;
    jComponent.setOpaque(index > -1);
    return jComponent;
  }
}
