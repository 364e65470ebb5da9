/*
 * A Swing slider look built on MetalSliderUI. It paints one item per slider value, taken from a
 * SliderItemSource, and a fixed 24 by 30 thumb. paintTrack renders the items into an off-screen
 * buffer the size of the track area and draws that buffer. paintThumb draws the thumb into a
 * cached image, once per size. A click in the track jumps straight to the clicked value; on a
 * vertical slider it snaps to a nearby highlighted item when findNearestValue finds one.
 */
package MelvaVo;

import com.google.common.collect.Lists;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.plaf.metal.MetalSliderUI;

public class ImageSliderUI extends MetalSliderUI {
   public static final int THUMB_HEIGHT = 30;
   private static final int THUMB_WIDTH = 24;
   private static final int PICK_RANGE = 5;
   private BufferedImage thumbBuffer;
   private BufferedImage trackBuffer;
   private int lastSliderHeight = 0;
   private final SliderItemSource itemSource;

   public ImageSliderUI(SliderItemSource itemSource) {
      this.itemSource = itemSource;
   }

   @Override
   public void paintTrack(Graphics g) {
      // The geometry is recalculated when the height changes so that trackRect, and with it the
      // buffer height and the value-to-y mapping, fit the new size before painting.
      if(this.lastSliderHeight != this.slider.getHeight()) {
         this.calculateGeometry();
         this.lastSliderHeight = this.slider.getHeight();
      }

      int width = this.slider.getWidth();
      int height = this.trackRect.height + 2 * this.trackRect.y;
      // The buffer is only recreated on size change. Otherwise it is reused, and it is cleared
      // before the ticks are painted.
      if(!this.isSameSize(this.trackBuffer, new Dimension(width, height))) {
         // Transparency 3 is Transparency.TRANSLUCENT, so cleared pixels let the slider background
         // show through.
         this.trackBuffer = ((Graphics2D)g).getDeviceConfiguration().createCompatibleImage(width, height, 3);
         Graphics2D trackGraph = this.trackBuffer.createGraphics();
         trackGraph.setComposite(AlphaComposite.Src);
         trackGraph.setColor(new Color(0, 0, 0, 0));
         trackGraph.fillRect(0, 0, 24, this.slider.getPreferredSize().height);
         trackGraph.dispose();
      }

      Graphics2D trackGraph1 = this.trackBuffer.createGraphics();
      trackGraph1.setComposite(AlphaComposite.Src);
      trackGraph1.setColor(new Color(0, 0, 0, 0));
      trackGraph1.fillRect(0, 0, width, height);
      this.paintTicks(trackGraph1);
      trackGraph1.dispose();
      ((Graphics2D)g).drawRenderedImage(this.trackBuffer, null);
   }

   private boolean isSameSize(BufferedImage image, Dimension size) {
      return image != null && image.getWidth() == size.width && image.getHeight() == size.height;
   }

   // Selected items are painted after the others so that they end up on top.
   private void paintTicks(Graphics2D g) {
      // The tick height is the pixel step between values 0 and 1.
      int width = this.getTrackWidth();
      int height = this.yPositionForValue(1) - this.yPositionForValue(0);
      g.setComposite(AlphaComposite.Src);
      List selected = Lists.newArrayList();

      // Values run from 0 through getMaximum inclusive. Values with no item from the source (null)
      // are skipped in both passes.
      for(int i = 0; i < this.slider.getMaximum() + 1; ++i) {
         SliderItem item = this.itemSource.getItem(i);
         if(item != null && item.isHighlighted()) {
            selected.add(Integer.valueOf(i));
         } else if(item != null) {
            item.paint(g, this.tickRectangle(width, height, i));
         }
      }

      for(Integer value : (List<Integer>)selected) {
         SliderItem item1 = this.itemSource.getItem(value);
         if(item1 != null) {
            item1.paint(g, this.tickRectangle(width, height, value.intValue()));
         }
      }

   }

   /**
    * Example: a value at y 100 with values 7 pixels apart gives floor(7/2) = 3, so the rectangle
    * starts at y 97 with height 8, centred on the value.
    */
   private Rectangle tickRectangle(int width, int height, int i) {
      return new Rectangle(0, this.yPositionForValue(i) - (int)Math.floor((double)height / 2.0D), width, height + 1);
   }

   @Override
   public int getTrackWidth() {
      return 24;
   }

   @Override
   public Dimension getPreferredSize(JComponent c) {
      // Only the width is forced, to THUMB_WIDTH (24), so the slider is exactly track-wide; the
      // height stays as MetalSliderUI computes it.
      Dimension d = super.getPreferredSize(c);
      d.width = 24;
      return d;
   }

   @Override
   public void calculateThumbSize() {
      this.thumbRect.setSize(24, 30);
   }

   @Override
   public void paintThumb(Graphics g) {
      // The cached image is redrawn only when the thumb size changes; on every other paint it is
      // just copied to the thumb's current position.
      if(!this.isSameSize(this.thumbBuffer, this.thumbRect.getSize())) {
         this.thumbBuffer = ((Graphics2D)g).getDeviceConfiguration().createCompatibleImage(this.thumbRect.width, this.thumbRect.height, 3);
         Graphics2D graph = (Graphics2D)this.thumbBuffer.getGraphics();
         graph.setComposite(AlphaComposite.Src);
         graph.setColor(new Color(0, 0, 0, 0));
         graph.fillRect(0, 0, this.thumbRect.width, this.thumbRect.height);
         // Shifting by minus the thumb origin makes anything drawn at thumbRect land at 0,0 in the
         // buffer. The horizontal path relies on this because super.paintThumb paints at
         // thumbRect's location.
         graph.translate(-this.thumbRect.x, -this.thumbRect.y);
         this.paintThumbIcon(graph);
         graph.dispose();
      }

      g.drawImage(this.thumbBuffer, this.thumbRect.x, this.thumbRect.y, null);
   }

   private void paintThumbIcon(Graphics g) {
      if(this.slider.getOrientation() == 0) {
         super.paintThumb(g);
      } else {
         Rectangle paintRect = this.thumbRect;
         // Combined with the earlier shift this adds up to no offset, so the icon is drawn at 0,0
         // of the buffer.
         g.translate(paintRect.x, paintRect.y);
         IconLoader.getIcon("imageScroller24x30.png").paintIcon(this.slider, g, 0, 0);
         g.translate(-paintRect.x, -paintRect.y);
      }

   }

   @Override
   public void scrollDueToClickInTrack(int direction) {
      int value = this.slider.getValue();
      Point mousePosition = this.slider.getMousePosition();
      if(mousePosition == null) {
         return;
      }

      if(this.slider.getOrientation() == 0) {
         value = this.valueForXPosition(mousePosition.x);
      } else if(this.slider.getOrientation() == 1) {
         int i = mousePosition.y;
         // -1 means no highlighted item was found nearby, so the raw value under the pointer is
         // used.
         int j = this.findNearestValue(i);
         if(j == -1) {
            value = this.valueForYPosition(i);
         } else {
            value = j;
         }
      }

      this.slider.setValue(value);
   }

   // Searches outward from the value under the given y position for a selected item.
   public int findNearestValue(int i) {
      int mouseValue = this.valueForYPosition(i);
      // count is the number of values spanned from y to y plus PICK_RANGE (5) pixels, plus one.
      // When count is zero or less, nothing is probed and -1 is returned.
      int count = this.valueForYPosition(i + 5) - mouseValue + 1;

      // Example: if y maps to 10 and y+5 maps to 12, count is 3 and the probes are 10, 10, 11, 9,
      // 12, 8. At equal distance the higher value wins.
      for(int index = 0; index < count; ++index) {
         int up = mouseValue + index;
         int dn = mouseValue - index;
         if(this.hasItem(up)) {
            return up;
         }

         if(this.hasItem(dn)) {
            return dn;
         }
      }

      return -1;
   }

   private boolean hasItem(int value) {
      SliderItem item = this.itemSource.getItem(value);
      return item == null?false:item.isHighlighted();
   }
}
