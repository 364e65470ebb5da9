/*
 * JSlider whose integer position maps to a frames-per-second value through IndexValueMapper,
 * painted by SpeedSliderUI. Each change of the constructor's model calls repaintLabel, which asks
 * the UI to show the fps label for a while; setFlagged(true) does the same and marks the label
 * with a warning. The tooltip shows the same formatted fps text.
 */
package MelvaVo;

import java.awt.event.MouseEvent;

import javax.swing.BoundedRangeModel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SpeedSlider
  extends JSlider
{
  private final IndexValueMapper valueMapper;

  private final boolean reversed;

  private boolean flagged = false;


  public SpeedSlider(BoundedRangeModel model, IndexValueMapper valueMapper, boolean isReversed)
  {
    super(model);
    this.valueMapper = valueMapper;
    reversed = isReversed;
    // The listener is attached to the model given here; a model set later with setModel does not
    // trigger repaintLabel.
    super.getModel().addChangeListener(new ChangeListener()
                                          {
                                            @Override
                                            public void stateChanged(ChangeEvent event)
                                            {
                                              repaintLabel();
                                            }

                                          });
  }


  public boolean isReversed()
  {
    return reversed;
  }


  public void repaintLabel()
  {
    getSpeedUi().activateHold();
  }


  @Override
  public void updateUI()
  {
    setUI(SpeedSliderUI.createUI(this));
  }


  public void setFlagged(boolean isFlagged)
  {
    flagged = isFlagged;
    if (flagged) {
      repaintLabel();
    }
  }


  /**
   * The cast fails if any UI other than SpeedSliderUI is installed.
   */
  private SpeedSliderUI getSpeedUi()
  {
    return (SpeedSliderUI)getUI();
  }


  public boolean isFlagged()
  {
    return flagged;
  }


  /**
   * The mapper's indexToValue result for the slider index is used as the fps value.
   */
  private double currentFps()
  {
    return valueMapper.indexToValue(getValue());
  }


  @Override
  public String getToolTipText(MouseEvent event)
  {
    return SpeedSliderUI.getFormattedFps(getSpeedUi());
  }


  public static double getFps(SpeedSlider slider)
  {
    return slider.currentFps();
  }
}
