/*
 * A text item whose size is measured on each call as a TextLineSize against the given graphics
 * context.
 */
package MelvaVo;

import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;

public final class MeasuredTextItem extends TextItem
 {
   public MeasuredTextItem( String s) {
      super( s );
   }

   @Override
   public Dimension2D getDimension( Graphics2D graphics2d) {
      return new TextLineSize( this, graphics2d );
   }
}
