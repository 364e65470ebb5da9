/*
 * Toolbar panel with an MPR toggle button and, when MPR is not active, a drop-down for picking a
 * 2x2 or landscape 3+1 layout. buildUi creates three LayoutChoice objects. Each stores its mode on
 * the AdvancedSession, if there is one, and tells the LayoutSelectionListener. The session's
 * current mode picks which choice the toggle starts with. Picking a drop-down item makes that item
 * the selected choice, selects the toggle and fires the choice. updateIcons re-renders every icon
 * when the size changes.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import Viewer.Layout.Grid;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class MprLayoutPanel
   extends JPanel
{
   private static final String SWITCH_TEXT = "Switch to MPR mode";
   private static final String EXIT_TEXT = "Exit MPR mode";

   private AbstractButton mprToggleButton;
   private AbstractButton dropdownButton;
   /**
    * The choice fired by the toggle button; set by chooseLayout at build time and replaced by
    * applySelection.
    */
   private LayoutChoice selectedLayout;
   private final AdvancedSession layoutSource;
   /**
    * Edge length in pixels of the rendered icons; starts at 24 and is updated only by updateIcons.
    */
   private int iconSize = 24;
   private AbstractButton twoByTwoButton;
   private AbstractButton threePlusOneLandscapeButton;

   public MprLayoutPanel(
      AdvancedSession layoutSource,
      boolean mprSelected, final LayoutSelectionListener handler )
   {
      super( new GridBagLayout() );
      this.layoutSource = layoutSource;
      buildUi( mprSelected, handler );
   }

   public void buildUi( boolean mprSelected, final LayoutSelectionListener handler )
   {
      // Clearing first lets buildUi be called again without duplicating buttons.
      removeAll();

      final LayoutChoice twoByTwoChoice =
         createLayoutChoice( LayoutMode.TWO_BY_TWO, new Grid( 2, 2 ), handler );
      final LayoutChoice landscapeChoice =
         createLayoutChoice(
            LayoutMode.THREE_PLUS_ONE_LANDSCAPE, LayoutPreset.LANDSCAPE_3_PLUS_1.getGrid(), handler );
      final LayoutChoice portraitChoice =
         createLayoutChoice(
            LayoutMode.THREE_PLUS_ONE_PORTRAIT, LayoutPreset.PORTRAIT_3_PLUS_1.getGrid(), handler );

      // The portrait choice gets no button, so it is only reached as the initial choice when the
      // session is in portrait mode.
      twoByTwoButton = createLayoutButton( twoByTwoChoice, "Switch to 2x2 MPR view" );
      threePlusOneLandscapeButton =
         createLayoutButton( landscapeChoice, "Switch to 3+1 landscape MPR view" );

      // Must run before the toggle is created, because the toggle's icon is drawn from this
      // choice's grid.
      selectedLayout = chooseLayout( twoByTwoChoice, landscapeChoice, portraitChoice );

      mprToggleButton =
         ToolbarFactory.createToggleButton(
            createGridIcon( selectedLayout.getGrid(), iconSize ),
            mprSelected ? EXIT_TEXT : SWITCH_TEXT, new ActionListener()
            {
               @Override
               public void actionPerformed( ActionEvent e ) {
                  // The choices built here set the mode and notify the handler whether the flag is
                  // true or false.
                  selectedLayout.onSelected( mprToggleButton.isSelected() );
               }
            } );

      dropdownButton = ToolbarFactory.createDropDownButton( new AbstractButton[] { twoByTwoButton, threePlusOneLandscapeButton } );

      GridBagBuilder constraints = new GridBagBuilder().setInsets( 0, 0, 0, 0 );
      add( mprToggleButton, constraints.getConstraints() );
      // The layout drop-down is shown only when MPR is not already selected.
      if( !mprSelected )
         add( dropdownButton, constraints.getConstraints() );
   }

   public void updateIcons( ScaleFactor scaleFactor, int sz )
   {
      // A call with an unchanged size returns early, so no icons are re-rendered.
      if( sz == iconSize )
      {
         return;
      }
      mprToggleButton.setIcon( new ImageIcon( GridIconFactory.renderGrid( selectedLayout.getGrid(), sz, sz, Color.WHITE, Color.BLACK ) ) );
      // The arrow image is requested at the scaled 16-pixel size with sz as the target size.
      dropdownButton.setIcon( IconLoader.getIconSized( "downarrow16x16.png", scaleFactor.scale(16), sz ) );
      twoByTwoButton.setIcon( new ImageIcon( GridIconFactory.renderGrid( new Grid( 2, 2 ), sz, sz, Color.WHITE, Color.BLACK ) ) );
      threePlusOneLandscapeButton.setIcon( new ImageIcon( GridIconFactory.renderGrid( LayoutPreset.LANDSCAPE_3_PLUS_1.getGrid(), sz, sz, Color.WHITE, Color.BLACK ) ) );
      // Stored last so the early-return check compares against the size actually drawn.
      iconSize = sz;
   }

   private LayoutChoice chooseLayout(
      LayoutChoice twoByTwo, LayoutChoice landscape, LayoutChoice portrait )
   {
      // Without a session, the panel always starts on 2x2.
      if( layoutSource == null )
      {
         return twoByTwo;
      }
      switch( layoutSource.getLayoutMode() )
      {
         case THREE_PLUS_ONE_LANDSCAPE:
            return landscape;
         case THREE_PLUS_ONE_PORTRAIT:
            return portrait;
         default:
            return twoByTwo;
      }
   }

   private AbstractButton createLayoutButton( LayoutChoice choice, String tooltip )
   {
      ImageIcon icon = createGridIcon( choice.getGrid(), iconSize );
      return ToolbarFactory.createMenuItemButton( icon, tooltip, createSelectionListener( icon, choice ) );
   }

   private static ImageIcon createGridIcon( Grid grid, int size )
   {
      return new ImageIcon( GridIconFactory.renderGrid( grid, size, size, Color.WHITE, Color.BLACK ) );
   }

   private LayoutChoice createLayoutChoice(
      final LayoutMode mode, final Grid grid, final LayoutSelectionListener handler )
   {
      return new LayoutChoice()
      {
         @Override
         public void onSelected( boolean selected )
         {
            if( layoutSource != null )
            {
               layoutSource.setLayoutMode( mode );
            }
            handler.onLayoutChanged( mode, getGrid() );
         }

         @Override
         public Grid getGrid()
         {
            // Each call returns a copy, so callers can change the grid without affecting this
            // choice.
            return grid.copy();
         }
      };
   }

   private ActionListener createSelectionListener( final ImageIcon icon, final LayoutChoice choice )
   {
      return new ActionListener()
      {
         @Override
         public void actionPerformed( ActionEvent e )
         {
            applySelection( icon, choice );
         }
      };
   }

   private void applySelection( ImageIcon icon, LayoutChoice choice )
   {
      // The toggle is updated before the choice fires, so the button already shows the new layout
      // when the handler runs.
      mprToggleButton.setIcon( icon );
      mprToggleButton.setSelected( true );
      selectedLayout = choice;
      selectedLayout.onSelected( true );
   }

   public void setMprSelected( boolean selected )
   {
      // Swing's setSelected does not fire ActionListeners, so this only changes the button state
      // and does not call onSelected.
      mprToggleButton.setSelected( selected );
   }
}
