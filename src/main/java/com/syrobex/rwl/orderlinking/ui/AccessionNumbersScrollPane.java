package com.syrobex.rwl.orderlinking.ui;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.syrobex.lib.guiutilities.KeyValuePanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

/**
 * Scrollable, comma separated display of a leading accession number followed by the other accession numbers in
 * sorted order.
 */
public class AccessionNumbersScrollPane {
   /** The scroll pane's border is only shown while the vertical scroll bar is visible. */
   private final JScrollPane mScrollPane;
   /** Child component of the scroll pane; all the text labels are added to this. */
   private final JPanel mAccessionNumberValuePanel = new JPanel(new BorderLayout());
   
   /**
    * Captured before the border is cleared, so the listener can restore the look-and-feel border
    * when the vertical scroll bar appears.
    */
   private final Border mDefaultBorder;
   
   /**
    * Width 120 and height 36 pixels; with a typical font this leaves room for about two rows of
    * text before the scroll bar is needed.
    */
   private static final Dimension DEFAULT_SIZE = new Dimension(120, 36);

   public AccessionNumbersScrollPane() {
      mScrollPane = new JScrollPane(mAccessionNumberValuePanel);

      mAccessionNumberValuePanel.setOpaque(false);
      mScrollPane.setOpaque(false);
      mScrollPane.getViewport().setOpaque(false);
      
      // Must run before setBorder(null) below, otherwise the saved border would be null and the
      // scroll pane could never show one again.
      mDefaultBorder = mScrollPane.getBorder();
      // The scroll bar component is shown and hidden by the AS_NEEDED policy, so its visibility
      // events drive the border toggling.
      mScrollPane.getVerticalScrollBar().addComponentListener(createComponentListener());
      
      // Scroll by 1 row at a time (rather than 1 pixel at a time).
      int rowHeight = mScrollPane.getFontMetrics(mScrollPane.getFont()).getHeight();
      mScrollPane.getVerticalScrollBar().setUnitIncrement(rowHeight);
      // No border until the vertical scroll bar is shown.
      mScrollPane.setBorder(BorderFactory.createEmptyBorder());
      
      // Preferred, minimum and maximum are all the same, so layouts cannot stretch the pane;
      // longer lists scroll instead of growing.
      mScrollPane.setPreferredSize(DEFAULT_SIZE);
      mScrollPane.setMinimumSize(DEFAULT_SIZE);
      mScrollPane.setMaximumSize(DEFAULT_SIZE);
      
      // With no horizontal bar, the value panel must wrap long text into more rows, which the
      // vertical bar then scrolls.
      mScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      mScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
   }
   
   public JScrollPane getScrollPane() {
      return mScrollPane;
   }
   
   /**
    * Throws IllegalArgumentException if the leading number is also in the other set, so it is
    * never shown twice. The set is cast to String, so it must hold only Strings.
    */
   public void setAccessionNumbers(String leadingAccessionNumber, ImmutableSet otherAccessionNumbers) {
      Preconditions.checkArgument(!otherAccessionNumbers.contains(leadingAccessionNumber));

      // Clears the previous value panel so repeated calls replace the display rather than add to
      // it.
      mAccessionNumberValuePanel.removeAll();
      // The other accession numbers are displayed in sorted order after the leading one.
      String displayedValue = leadingAccessionNumber;
      if (!otherAccessionNumbers.isEmpty()) {
         // Example: leading "B7" with others {"C2", "A1"} shows "B7, A1, C2". Sorting uses natural
         // String order, so "10" comes before "9".
         for (Iterator iterator = Ordering.natural().immutableSortedCopy(otherAccessionNumbers).iterator(); iterator
               .hasNext();) {
            String accessionNumber = (String) iterator.next();
            displayedValue += ", " + accessionNumber;
         }
      }
      
      mAccessionNumberValuePanel.add(KeyValuePanelFactory.buildKeyValuePanel("", displayedValue, true),
            BorderLayout.NORTH);
      
      // Invalidate and repaint are needed because children were swapped after the pane may already
      // be laid out.
      mAccessionNumberValuePanel.invalidate();
      mAccessionNumberValuePanel.repaint();
   }
   
   /**
    * The first string is used as the leading accession number.
    */
   public void setAccessionNumbers(List accessionNumbers) {
      // An empty list is rejected with IllegalArgumentException. A later duplicate of the first
      // entry fails the other overload's check, while duplicates among the rest are merged by the
      // set.
      Preconditions.checkArgument(accessionNumbers.size() >= 1);
      // Make a copy.
      List accessions = Lists.newArrayList(accessionNumbers);
      // Removing index 0 from the copy keeps the caller's list unchanged.
      setAccessionNumbers((String) accessions.remove(0), ImmutableSet.copyOf(accessions));
   }
   
   /**
    * Builds a panel which consists of a label on the left and the scrollable accession numbers beside it.
    */
   public static JPanel createAccessionNumberPanel(AccessionNumbersScrollPane accessionNumbersPane, String accessionNumberLabel) {
      // The label goes WEST at its natural width and the scroll pane takes the remaining CENTER
      // space.
      JPanel orderScrollableDataValuePanel = new JPanel(new BorderLayout());
      orderScrollableDataValuePanel.setOpaque(false);
      
      JPanel labelAndDataValuePanels = new JPanel(new BorderLayout());
      labelAndDataValuePanels.setOpaque(false);
      // The label sits NORTH in its own panel so it stays at the top beside the first row rather
      // than being centred vertically.
      labelAndDataValuePanels.add(KeyValuePanelFactory.buildKeyValuePanel(accessionNumberLabel, null, false),
            BorderLayout.NORTH);
      
      orderScrollableDataValuePanel.add(labelAndDataValuePanels, BorderLayout.WEST);
      orderScrollableDataValuePanel.add(accessionNumbersPane.getScrollPane(), BorderLayout.CENTER);
      
      return orderScrollableDataValuePanel;
   }
   
   private ComponentListener createComponentListener() {
      return new ComponentAdapter() {
         public void componentShown(ComponentEvent componentEvent) {
            // The scroll bar is visible, so the default border marks the pane as scrollable.
            mScrollPane.setBorder(mDefaultBorder);
         }

         public void componentHidden(ComponentEvent componentEvent) {
            mScrollPane.setBorder(BorderFactory.createEmptyBorder());
         }
      };
   }
}
