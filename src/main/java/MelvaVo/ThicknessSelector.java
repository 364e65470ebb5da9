/*
 * Lets the user enter a slice thickness interval as a pair of decimal spinners, labelled as lower
 * and upper bounds in millimetres. Each spinner's change listener narrows the other spinner's
 * model bounds, so the lower limit cannot be spun above the upper limit. The value is read and
 * written as a DatasetTypeSliceThickness. The constructor builds the panel once and leaves both
 * spinners disabled until setEnabledState(true) is called.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.viewer.layout.protocol.datasettype.DatasetTypeSliceThickness;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

public class ThicknessSelector extends SpinnerFields
{

  private static final double SPIN_STEP = 0.1;
  private static final double SPIN_MIN = 0.0;
  private static final double SPIN_MAX = 50;
  private final JSpinner minSpinner;
  private final JSpinner maxSpinner;
  private final JComponent component;

  public ThicknessSelector(ValueChangeCallback valueChangeCallback)
  {
    // Both spinners span 0 to 50 in steps of 0.1; the lower spinner starts at 0 and the upper at
    // 50, so the initial interval is the full range.
    minSpinner = createSpinner(0.0, 0.0, SPIN_MAX, SPIN_STEP, valueChangeCallback);
    maxSpinner = createSpinner(SPIN_MAX, 0.0, SPIN_MAX, SPIN_STEP, valueChangeCallback);

    // keep the lower limit from exceeding the upper limit and vice versa
    minSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent ce)
      {
        ((SpinnerNumberModel) maxSpinner.getModel()).setMinimum((Comparable<?>) minSpinner
            .getValue());
      }
    });
    // Example: setting the upper spinner to 12.5 makes 12.5 the maximum of the lower spinner's
    // model.
    maxSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent ce)
      {
        ((SpinnerNumberModel) minSpinner.getModel()).setMaximum((Comparable<?>) maxSpinner
            .getValue());
      }
    });

    component = buildPanel();
    setEnabledState(false);
  }

  public void setThickness(DatasetTypeSliceThickness thickness)
  {
    // The lower limit is applied before the upper one, and each change fires the bound-adjusting
    // listeners above in that order.
    minSpinner.setValue(thickness.getLowerLimit());
    maxSpinner.setValue(thickness.getUpperLimit());
  }

  @Override
  public DatasetTypeSliceThickness getValue()
  {
    // Spinner values are read as Number and converted to double before the thickness instance is
    // obtained.
    Number min = (Number) minSpinner.getValue();
    Number max = (Number) maxSpinner.getValue();
    return DatasetTypeSliceThickness.getInstance(min.doubleValue(), max.doubleValue());
  }

  @Override
  public JComponent getComponent()
  {
    return component;
  }

  @Override
  public void setEnabledState(boolean enabled)
  {
    minSpinner.setEnabled(enabled);
    maxSpinner.setEnabled(enabled);
  }

  private JComponent buildPanel()
  {
    JPanel panel = new JPanel();
    panel.setOpaque(false);
    panel.setLayout(new GridBagLayout());
    GridBagBuilder builder = new GridBagBuilder().setAnchor(GridBagConstraints.WEST);
    int x = 0;
    // Every label and spinner sits in row 0, and x++ moves each one into the next column, left to
    // right.
    panel.add(new JLabel(">="), builder.setLocation(x++, 0).setInsets(0, 3, 0, 5).setFill(GridBagConstraints.NONE, .1, 0.).getConstraints());
    panel.add(minSpinner, builder.setLocation(x++, 0).setFill(GridBagConstraints.NONE, .1, 0.).setInsets(0, 2, 0, 5).getConstraints());
    panel.add(new JLabel("and <="), builder.setLocation(x++, 0).setFill(GridBagConstraints.NONE, .1, 0.).getConstraints());
    panel.add(maxSpinner, builder.setLocation(x++, 0).setFill(GridBagConstraints.NONE, .1, 0.).setInsets(0, 2, 0, 5).getConstraints());
    panel.add(new JLabel("(0 - 50 mm)"), builder.setLocation(x++, 0).setFill(GridBagConstraints.NONE, .1, 0.).setInsets(0, 0, 0, 5)
        .getConstraints());
    return panel;
  }

  @Override
  public boolean isValid()
  {
    // Both spinners' text must pass the inherited check, so a half-typed entry in either one makes
    // the whole selector invalid.
    return isTextValid(minSpinner) && isTextValid(maxSpinner);
  }

  @Override
  public void setValue(Object value2)
  {
    // Any value that is not a DatasetTypeSliceThickness fails this cast with a ClassCastException.
    setThickness((DatasetTypeSliceThickness) value2);
  }
}
