/*
 * Shows a row of components in a scroll pane with a separate title strip above it that does not
 * scroll, keeping each title aligned over the visible part of its component. Each element pairs a
 * title with a component; updateGui puts the components into the scroll pane's view and the titles
 * into the strip. The strip's own layout reads each component's visible rectangle, maps it into
 * strip coordinates, and sizes and places the matching title there. Listeners on the horizontal
 * scroll bar re-run that layout whenever scrolling or the bar's geometry changes, so the titles
 * follow horizontal scrolling.
 */
package com.syrobex.lib.guiutilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.IllegalClassException;

/**
 * Title are drawn in the panel on the top which is never resize nor scroll 
 */
public class TitledScrollPane extends JPanel
{
   private JPanel mTitlePanel;
   private JScrollPane mScrollPane;
   private JComponent mInnerPanel;

   /**
    * One instance of each listener is kept so that setScrollPane can detach the same instances
    * from an old scroll bar before attaching them to a new one.
    */
   private final AdjustmentListener mAdjustmentListener;
   private final ComponentListener mComponentListener;

   /**
    * Every entry must implement TitledScrollPaneElement; the layout and updateGui cast each one
    * and throw ClassCastException otherwise.
    */
   public List mElements = new ArrayList();

   public TitledScrollPane()
   {
      super();
      // The listeners must exist before initGui runs, because initGui calls setScrollPane, which
      // registers them on the scroll bar.
      mAdjustmentListener = createAdjustmentListener();
      mComponentListener = createComponentListener();

      initGui();
   }

   private AdjustmentListener createAdjustmentListener()
   {
      return new AdjustmentListener() {
         public void adjustmentValueChanged(final AdjustmentEvent event)
         {
            // Scrolling moves the components under a fixed strip, so the titles must be placed
            // again on each change.
            mTitlePanel.doLayout();
         }
      };
   }

   private ComponentListener createComponentListener()
   {
      return new ComponentListener() {
         public void componentResized(final ComponentEvent event)
         {
            mTitlePanel.doLayout();
         }

         public void componentMoved(final ComponentEvent event)
         {
            mTitlePanel.doLayout();
         }

         public void componentShown(final ComponentEvent event)
         {
            mTitlePanel.doLayout();
         }

         public void componentHidden(final ComponentEvent event)
         {
            mTitlePanel.doLayout();
         }
      };
   }

   private void initGui()
   {
      setLayout(new BorderLayout(0, 0));

      mTitlePanel = new JPanel();
      mTitlePanel.setLayout(new LayoutManager() {
         public void layoutContainer(final Container container)
         {
            // convert each title position from inner panel to title panel coordinates.
            // Then snap the position according to the visible part of its component.
            synchronized (container.getTreeLock()) {
               int componentHeight = 0;
               // Positions are converted into the title panel's coordinates, so this layout only
               // works for that panel.
               if (container != mTitlePanel) {
                  throw new IllegalArgumentException("Top Panel expected");
               }
               // All titles share one height, the tallest preferred title height; with no elements
               // it is 0.
               componentHeight = computeTitleHeight();

               for (final Iterator iter = mElements.iterator(); iter.hasNext();) {
                  final TitledScrollPaneElement element = (TitledScrollPaneElement) iter.next();
                  final JComponent input = element.getComponent();
                  final Rectangle rect = input.getVisibleRect();
                  final JComponent output = element.getComponentTitle();
                  if (!rect.isEmpty()) {
                     // The component's x in the inner panel plus the visible rectangle's x gives
                     // the left edge of its shown part in inner panel coordinates; a component at
                     // x=100 with its first 50 pixels scrolled out has rect.x=50, so inputX=150.
                     final int inputX = (input.getBounds().x + rect.x);
                     final Point inputTopLeftCorner = new Point(inputX, 0);
                     final Point outputTopLeftCorner =
                           SwingUtilities.convertPoint(mInnerPanel, inputTopLeftCorner, mTitlePanel);
                     final int newX = outputTopLeftCorner.x;
                     // Sizing to rect.width clips the title to the visible width, so a
                     // half-scrolled component gets a title only over its shown half.
                     output.setSize(rect.width, componentHeight);
                     output.setLocation(newX, 0);
                     output.setVisible(true);
                  }
                  else {
                     // An empty visible rectangle means the component is fully scrolled out, so
                     // its title is hidden instead of staying at a stale spot.
                     output.setVisible(false);
                  }
                  output.revalidate();
                  output.repaint();
               }
            }
         }

         private int computeTitleHeight()
         {
            int componentHeight = 0;
            for (final Iterator it = mElements.iterator(); it.hasNext();) {
               final TitledScrollPaneElement element = (TitledScrollPaneElement) it.next();
               final JComponent output = element.getComponentTitle();
               if (output.getPreferredSize().height > componentHeight) {
                  componentHeight = output.getPreferredSize().height;
               }
            }
            return componentHeight;
         }

         public Dimension minimumLayoutSize(final Container container)
         {
            // A zero minimum lets the strip collapse completely.
            return new Dimension();
         }

         public Dimension preferredLayoutSize(final Container container)
         {
            synchronized (container.getTreeLock()) {
               // The width follows the viewport so the strip spans the scrolled area.
               return new Dimension(mScrollPane.getViewport().getWidth(), computeTitleHeight());
            }
         }

         // Titles are added by updateGui and placed only by layoutContainer, so no per-component
         // bookkeeping is kept.
         public void addLayoutComponent(String name, Component component)
         {
         }

         public void removeLayoutComponent(Component component)
         {
         }
      });
      // Transparent so this panel's background shows between the titles.
      mTitlePanel.setOpaque(false);
      add(mTitlePanel, BorderLayout.NORTH);

      setScrollPane(createScrollPane());
   }

   public void setScrollPane(final JScrollPane scrollPane)
   {
      // A null pane is ignored and the current one stays.
      if (scrollPane == null) {
         return;
      }
      else if (!(scrollPane.getViewport().getView() instanceof JComponent)) {
         /**
         * The view of the scroll pane is cast to JComponent below, so check that it is one
         */
         throw new IllegalClassException("Inner panel should be a JComponent");
      }

      // Detaching the old pane's listeners stops its scroll bar from still driving the title
      // layout.
      if (mScrollPane != null) {
         remove(mScrollPane);
         mScrollPane.getHorizontalScrollBar().removeAdjustmentListener(mAdjustmentListener);
         mScrollPane.getHorizontalScrollBar().removeComponentListener(mComponentListener);
      }

      mScrollPane = scrollPane;
      mScrollPane.setOpaque(false);
      mScrollPane.getViewport().setOpaque(false);
      // The title layout converts positions from this view, so it must be the component that holds
      // the elements.
      mInnerPanel = (JComponent) mScrollPane.getViewport().getView();

      // We need to listen any change in the viewport to layout the title
      mScrollPane.getHorizontalScrollBar().addAdjustmentListener(mAdjustmentListener);
      mScrollPane.getHorizontalScrollBar().addComponentListener(mComponentListener);

      add(mScrollPane, BorderLayout.CENTER);

      // Rebuilding moves the existing elements into the new view.
      updateGui();
   }

   public JScrollPane createScrollPane()
   {
      final JScrollPane scrollPane = new JScrollPane();
      // The default view lays components out left to right, aligned left.
      scrollPane.setViewportView(new JPanel(new FlowLayout(FlowLayout.LEFT)));

      return scrollPane;
   }

   public void setElements(List elements)
   {
      // The entries are copied into the internal list, so later changes to the argument are not
      // seen; a null argument makes addAll throw.
      mElements.clear();
      mElements.addAll(elements);

      updateGui();
   }

   public void updateGui()
   {
      // Clearing first avoids duplicates; a Swing component has one parent, so adding it again
      // moves it.
      mInnerPanel.removeAll();
      mTitlePanel.removeAll();

      for (final Iterator it = mElements.iterator(); it.hasNext();) {
         final TitledScrollPaneElement element = (TitledScrollPaneElement) it.next();
         mInnerPanel.add(element.getComponent());
         mTitlePanel.add(element.getComponentTitle());
      }

      mInnerPanel.revalidate();
      mInnerPanel.repaint();

      // Revalidating the strip makes Swing run layoutContainer, which places the new titles.
      mTitlePanel.revalidate();
      mTitlePanel.repaint();
   }

   /**
    * Supplies one title and the component it labels; this class places both.
    */
   public interface TitledScrollPaneElement
   {
      public JComponent getComponentTitle();

      public JComponent getComponent();
   }
}
