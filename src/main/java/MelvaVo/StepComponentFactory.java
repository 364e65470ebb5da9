/*
 * Builds the thumbnail view of one step. The factory's overlay for the keyed set supplies the
 * painter, title and error message, and a StepImageRenderer painter is also handed the step list.
 * The painter sits in a black panel with a gray border, inside a holder whose own layout stretches
 * it to the parent's width and derives the height from the set's count. The holder is then wrapped
 * in a labeled panel. An unsupported step gets a centered text label instead.
 */
package MelvaVo;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class StepComponentFactory
{
   public static JComponent createStepComponent(KeyedSet set, ViewerComponentFactory viewerComponentFactory, final List steps)
   {
      ServerStatusInfo serverStatusInfo = viewerComponentFactory.createOverlay(set);
      StepRenderable scaledPainter = serverStatusInfo.getServerStatus();
      if(scaledPainter instanceof StepImageRenderer)
      {
         ((StepImageRenderer) scaledPainter).setSteps(steps);
      }
      String title = serverStatusInfo.getTitle();
      String message = serverStatusInfo.getErrorMessage();
      ScaledPainterPanel thumbnail = new ScaledPainterPanel(scaledPainter);

      thumbnail.setBackground(Color.black);
      Border mainBorder = BorderFactory.createLineBorder(StepViewFactory.darkGrayColor, 4);
      thumbnail.setBorder(mainBorder);
      thumbnail.setPreferredSize(StepPanel.THUMBNAIL_SIZE);
      // This is the thumbnail's width-to-height ratio: a count of 4 gives 3.0, so a parent 600
      // pixels wide gives a thumbnail 200 pixels high.
      float streamCount = set.getCount() * 0.75F;

      JPanel holder = new JPanel();
      holder.add(thumbnail);
      // The layout sizes only the first child, and its add and remove hooks do nothing, so the
      // thumbnail added above must stay at index 0.
      holder.setLayout(new LayoutManager()
      {
         public void addLayoutComponent(String s, Component component)
         {
         }

         public void layoutContainer(Container container)
         {
            container.getComponent(0).setSize(preferredLayoutSize(container));
         }

         public Dimension minimumLayoutSize(Container container)
         {
            return preferredLayoutSize(container);
         }

         public Dimension preferredLayoutSize(Container container)
         {
            // Always make the width fill the parent
            int thumbWidth = container.getParent().getWidth();
            int streamHeight = (int) ((float) thumbWidth / streamCount);
            return new Dimension(thumbWidth, streamHeight);
         }

         public void removeLayoutComponent(Component component)
         {
         }
      });

      return LabeledPanels.createLabeledPanel(title, message, holder);
   }

   public static JComponent createUnsupportedStepView()
   {
      JPanel holder = new JPanel();
      holder.setLayout(new CardLayout());
      JLabel label = new JLabel("Unsupported step");
      label.setHorizontalAlignment(JLabel.CENTER);
      holder.add(label, "label");

      return holder;
   }
}
