/*
 * Stores viewer display options in a PreferenceNodeInterface node: each getter reads one named key
 * with a fixed default, and each setter writes that key, passing the value stored just before as a
 * third argument. Overlay placement is stored per screen corner as overlay labels joined by '|'.
 * findByName turns a stored string back into ViewerTextOverlay objects through AttributeLabels,
 * and setGroup does the reverse. The "not shown" list is never stored; it is computed as every
 * element minus those in the three stored corners. Corners with no stored value fall back to lists
 * from the ToolPreset picked for the formatter passed in.
 */
package MelvaVo;

import StringUtilities.StringJoin;
import StringUtilities.StringSplit;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class AbstractViewerSettings
   implements ViewerSettings
{
   private final PreferenceNodeInterface preferences;
   /**
    * Returned by getDisplayOptions, and also used by getOverlayLocationValue to pick the
    * ToolPreset that supplies default corner lists.
    */
   public final NameFormatter layout;

   public AbstractViewerSettings( PreferenceNodeInterface preferences, NameFormatter layout ) {
      this.preferences = preferences;
      this.layout = layout;
   }

   public PreferenceNodeInterface getPreferences()
   {
      return preferences;
   }

   @Override
   public SeriesViewDescription getRenderer() {
      // Index 0 selects the first series view of the default protocol.
      return getDefaultProtocol().getSeriesView( 0 );
   }

   @Override
   public NameFormatter getDisplayOptions() {
      return layout;
   }

   @Override
   public boolean isVisible()
   {
      // Backed by the "Use Modality Specific Setting" key with default false; setShowGrid writes
      // the same key, so these two methods read and write one value.
      return preferences.getBoolean( "Use Modality Specific Setting", false );
   }

   @Override
   public void setShowGrid( boolean x )
   {
      // The third argument is whatever isVisible reads just before the write.
      preferences.putBoolean( "Use Modality Specific Setting", x, isVisible() );
   }

   @Override
   public double getScale()
   {
      // Reads 1.0 when the key has never been stored.
      return preferences.getDouble( "Compression Ratio", 1.0d );
   }

   @Override
   public void setScale( double scale )
   {
      preferences.putDouble( "Compression Ratio", scale, getScale() );
   }

   @Override
   public boolean isEnabled()
   {
      // Defaults to true; setAnimated writes this same key.
      return preferences.getBoolean( "Show Image Scroller", true );
   }

   @Override
   public void setAnimated( boolean x )
   {
      preferences.putBoolean( "Show Image Scroller", x, isEnabled() );
   }

   @Override
   public boolean isLocked()
   {
      // Defaults to true; setLocked writes this same key.
      return preferences.getBoolean( "Hide Empty Elements", true );
   }

   @Override
   public void setLocked( boolean x )
   {
      preferences.putBoolean( "Hide Empty Elements", x, isLocked() );
   }

   @Override
   public String getName()
   {
      // getName and setTitle share one key, and getLabel and setColor share a second one; both
      // read "None" when unset.
      return preferences.get( "Default Cine Playback", "None" );
   }

   @Override
   public void setTitle( String x )
   {
      preferences.put( "Default Cine Playback", x, getName() );
   }

   @Override
   public String getLabel()
   {
      return preferences.get( "Default Cine Playback Prior", "None" );
   }

   @Override
   public void setColor( String x )
   {
      preferences.put( "Default Cine Playback Prior", x, getLabel() );
   }

   @Override
   public void setMovable( boolean b )
   {
      // The five linked keys (stacking, zoom, pan, window level, invert) each default to false and
      // are written with their current value as the third argument.
      preferences.putBoolean( "Linked Stacking", b, isMovable() );
   }

   @Override
   public boolean isMovable()
   {
      return preferences.getBoolean( "Linked Stacking", false );
   }

   @Override
   public void setSelectable( boolean b )
   {
      preferences.putBoolean( "Linked Zoom", b, isSelectable() );
   }

   @Override
   public boolean isSelectable()
   {
      return preferences.getBoolean( "Linked Zoom", false );
   }

   @Override
   public void setEditable( boolean b )
   {
      preferences.putBoolean( "Linked Pan", b, isEditable() );
   }

   @Override
   public boolean isEditable()
   {
      return preferences.getBoolean( "Linked Pan", false );
   }

   @Override
   public void setTransparent( boolean b )
   {
      preferences.putBoolean( "Linked Window Level", b, isTransparent() );
   }

   @Override
   public boolean isTransparent()
   {
      return preferences.getBoolean( "Linked Window Level", false );
   }

   @Override
   public void setHidden( boolean b )
   {
      preferences.putBoolean( "Linked Invert", b, isHidden() );
   }

   @Override
   public boolean isHidden()
   {
      return preferences.getBoolean( "Linked Invert", false );
   }

   @Override
   public List findByName( String name )
   {
      // Handled before any preference read because getOverlayLocationValue throws for this name;
      // getOverlayNotShown calls back here with the three corner names only, so the recursion is
      // one level deep.
      if( name.equals( "Overlay Not Shown" ) )
      {
         return getOverlayNotShown();
      }
      // A stored "A|B|C" is split into three labels and looked up in order; labels that
      // AttributeLabels.lookup returns null for are dropped, so the result can be shorter than the
      // stored list.
      List list = StringSplit.split( getOverlayLocationValue( name ), "|" );
      List overlays = new ArrayList();
      for( Iterator iterator = list.iterator(); iterator.hasNext(); ) {
         String o = (String) iterator.next();
         ViewerTextOverlay textOverlay = AttributeLabels.lookup( o );
         if( textOverlay != null ) {
            overlays.add( textOverlay );
         }
      }
      return overlays;
   }

   private List getOverlayNotShown()
   {
      // Starts from every known element and subtracts each corner's overlays by equals. The
      // HashSet drops duplicates, and the later sort uses natural ordering, so the elements must
      // be mutually Comparable.
      Set remaining = new HashSet( Arrays.asList( AttributeLabels.ALL_ELEMENTS ) );
      List topLeft = findByName( "Overlay Top Left" );
      List topRight = findByName( "Overlay Top Right" );
      List lowerRight = findByName( "Overlay Lower Right" );
      remaining.removeAll( topLeft );
      remaining.removeAll( topRight );
      remaining.removeAll( lowerRight );
      List notShown = new ArrayList( Arrays.asList( remaining.toArray() ) );
      Collections.sort( notShown );
      return notShown;
   }

   private String getOverlayLocationValue( String overlayLocation )
   {
      // The preset is resolved on every call, but its lists are only used as defaults when the key
      // is absent.
      final ToolPreset preset = ToolPreset.forType( layout );
      if( overlayLocation.equals( "Overlay Not Shown" ) )
      {
         throw new IllegalArgumentException( "This list should be dynamically generated" );
      }
      if( overlayLocation.equals( "Overlay Top Left" ) )
      {
         // The default is the preset list joined with '|', the same format setGroup writes, so
         // findByName parses both the same way.
         return preferences.get( overlayLocation, StringJoin.listJoin( preset.getPrimaryList(), "|" ) );
      }
      if( overlayLocation.equals( "Overlay Top Right" ) )
      {
         return preferences.get( overlayLocation, StringJoin.listJoin( preset.getSecondaryList(), "|" ) );
      }
      if( overlayLocation.equals( "Overlay Lower Right" ) )
      {
         return preferences.get( overlayLocation, StringJoin.listJoin( preset.getExtraList(), "|" ) );
      }
      // Any name other than the three corners handled above throws.
      throw new IllegalArgumentException( "Illegal overlay location string" );
   }

   @Override
   public void setGroup( String overlayLocation, List overlays )
   {
      // Checked before validateOverlayLocation so this case gets its own message.
      if( overlayLocation.equals( "Overlay Not Shown" ) )
      {
         throw new IllegalArgumentException( "Do not set overlay not shown list; this list is dynamically generated" );
      }
      validateOverlayLocation( overlayLocation );
      final StringBuffer r = new StringBuffer();
      // Joins labels with '|' and no trailing separator: overlays labelled X and Y give "X|Y", and
      // an empty list gives "". A list element that is not a ViewerTextOverlay throws
      // ClassCastException.
      for( Iterator iterator = overlays.iterator(); iterator.hasNext(); ) {
         r.append( ( (ViewerTextOverlay) iterator.next() ).getLabel() );
         if( iterator.hasNext() )
         {
            r.append( '|' );
         }
      }
      // The third argument is the value currently stored, or the preset default when nothing is
      // stored yet.
      preferences.put( overlayLocation, r.toString(), getOverlayLocationValue( overlayLocation ) );
   }

   private void validateOverlayLocation( String overlayLocation )
   {
      // Only these five location names pass; any other string throws IllegalArgumentException.
      if( overlayLocation.equals( "Overlay Top Left" ) ||
          overlayLocation.equals( "Overlay Lower Right" ) ||
          overlayLocation.equals( "Overlay Top Right" ) ||
          overlayLocation.equals( "Overlay Lower Left" ) ||
          overlayLocation.equals( "Overlay Not Shown" ) )
      {
         return;
      }
      throw new IllegalArgumentException( "Illegal overlay location string" );
   }

}
