/*
 * Stateless drawing helpers: one fills a square centred on a point, and one lightens a colour by
 * spreading unit increments over its red, green and blue channels.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

public final class GraphicsUtilities
{
   public static final int DEFAULT_MARKER_SIZE = 75;

   public static void fillSquare(Graphics2D g, double x, double y, double size)
   {
      // The corner is shifted by half the size, so (x, y) is the centre; x=10 with size=4 fills
      // from 8 to 12.
      g.fill(new Rectangle2D.Double(x - size / 2.0, y - size / 2.0, size, size));
   }

   public static Color brighten(Color initialColor, int factor)
   {
      int[] rgb = new int[]{initialColor.getRed(), initialColor.getGreen(), initialColor.getBlue()};
      // 3*factor steps are spent one per channel in R, G, B order, and a channel at 255 passes its
      // step on, so (255,0,0) with factor 1 becomes (255,2,1); factor zero or less returns the
      // same RGB, opaque.
      for (int remaining = 3 * factor; remaining > 0; )
      {
         remaining = adjustChannel(rgb, 0, remaining);
         remaining = adjustChannel(rgb, 1, remaining);
         remaining = adjustChannel(rgb, 2, remaining);
         // Without this exit the loop would never end once all channels reach 255, because no step
         // could then be spent.
         if (Arrays.equals(rgb, new int[]{255, 255, 255}))
            break;
      }
      return new Color(rgb[0], rgb[1], rgb[2]);
   }

   private static int adjustChannel(int[] rgb, int channel, int remaining)
   {
      if (remaining > 0 && rgb[channel] < 255)
      {
         rgb[channel]++;
         remaining--;
      }
      return remaining;
   }

   private GraphicsUtilities()
   {
   }
}
