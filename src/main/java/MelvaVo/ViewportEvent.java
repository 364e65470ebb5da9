/*
 * Event raised for a film box with a scale factor. The film box is the event source, and getLayout
 * returns its image series.
 */
package MelvaVo;

import java.util.EventObject;

public	class	ViewportEvent
extends EventObject
{
      private final double    factor;

      public                  ViewportEvent( FilmBox view, double scale ) {
            super( view );

            this.factor		= scale;
      }
      public   FilmBox 			getView( ) {
            return (FilmBox) getSource( );
      }
      public   ImageSeries 	getLayout( ) {
            return getView( ).getSeries( );
      }
      public   double          getScale( ) {
            return factor;
      }
}
