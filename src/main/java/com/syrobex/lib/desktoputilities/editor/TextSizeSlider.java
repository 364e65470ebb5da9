/*
 * Builds a labelled slider panel that turns the slider value into a text-size percentage. On every
 * change it shows that percentage in the label and passes it to the supplied Action inside a
 * TextSizeEvent. A slider value of 10 stands for 100 percent.
 */
package com.syrobex.lib.desktoputilities.editor;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.EnhancedJSlider;

import com.syrobex.lib.desktoputilities.editor.DefaultEditorWrapper.TextSize;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TextSizeSlider
{
   /**
    * Slider value that refreshSlider maps to 100 percent.
    */
   private static final double NORMAL_TEXT_SIZE = 10;

   private final Action mTextSizeAction;

   private JLabel mPercentageLabel;
   private JSlider mSlider;

   private JPanel mTextSizeSliderPanel;

   public TextSizeSlider(Action textSizeAction)
   {
      this.mTextSizeAction = textSizeAction;

      mTextSizeSliderPanel = new JPanel(new GridBagLayout());
      mTextSizeSliderPanel.setOpaque(false);

      GridBagBuilder gbb = new GridBagBuilder();
      mPercentageLabel = createPercentageLabel();
      mSlider = createSlider();

      mTextSizeSliderPanel.add(mPercentageLabel, gbb.setLocation(0, 0).setInsets(5, 5, 5, 2).getConstraints());
      mTextSizeSliderPanel.add(mSlider, gbb.setLocation(1, 0).setInsets(5, 2, 5, 5).setFill(GridBagConstraints.HORIZONTAL, 1.0, 1.0).getConstraints());
   }

   public JPanel getComponent()
   {
      return this.mTextSizeSliderPanel;
   }

   private JLabel createPercentageLabel()
   {
      // Starts at 100 percent to match the initial slider value of 10.
      JLabel label = new JLabel(new TextSize(100).getDisplayString(), JLabel.RIGHT);
      Dimension labelSize = new Dimension(35, 24);

      label.setPreferredSize(labelSize);
      label.setMinimumSize(labelSize);

      return label;
   }

   private JSlider createSlider()
   {
      JSlider slider = new EnhancedJSlider(5, 15);
      slider.setOpaque(false);
      // The value is set before the change listener is attached, so building the slider does not
      // call the action.
      slider.setValue((int)NORMAL_TEXT_SIZE);
      // "ShortDescription" is the key of Action.SHORT_DESCRIPTION, so the tooltip repeats the
      // action's short description.
      slider.setToolTipText((String)this.mTextSizeAction.getValue("ShortDescription"));
      slider.setMinimumSize(new Dimension(80, 24));
      slider.setPreferredSize(new Dimension(80, 24));

      slider.addChangeListener(new ChangeListener()
      {
         @Override
         public void stateChanged(ChangeEvent ce)
         {
            refreshSlider();
         }
      });

      return slider;
   }

   private void refreshSlider()
   {
      // A value of 12 gives 12 / 10 * 100 = 120 percent and 7 gives 70. TextEditor.setTextSize
      // turns 120 back into a 12-point font.
      int percentage = (int)((mSlider.getValue() / NORMAL_TEXT_SIZE) * 100);

      TextSize textSize = new TextSize(percentage);

      mPercentageLabel.setText(textSize.getDisplayString());

      // JSlider reports changes while the knob is dragged, so the action may run many times during
      // one drag.
      this.mTextSizeAction.actionPerformed(
         new DefaultEditorWrapper.TextSizeEvent(mSlider, 1337, "TextSizeEvent")
         {
            private final TextSize mTextSize;

            public static final int TEXT_SIZE_EVENT_ID = 1337;

            {
               // The instance initializer copies the local TextSize into the event, and
               // getTextSize returns it.
               this.mTextSize = textSize;
            }

            public TextSize getTextSize()
            {
               return mTextSize;
            }
         });
   }

}
