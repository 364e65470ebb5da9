package MelvaVo;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.font.FontRenderContext;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Special TitledBorder that paints a warning Icon on the top next to the
 * TitledBorder name when the table column is empty.
 *
 */
public class WarningTitledBorder extends TitledBorder
{
   private DataSourceTable source;
   private boolean warningShown = false;

   private JPanel panel;
   private int titleWidth;

   /**
    * Creates a Special TitledBorder with a warning icon painted on the top
    *
    * @param title The TitledBorder title.
    * @param source The table that will be listened to.
    * @param panel The panel on which to paint the border.
    */
   public WarningTitledBorder(String title, DataSourceTable source, JPanel panel)
   {
      super(title);
      this.source = source;
      this.panel = panel;
      // The sourceListener field initializer has already run at this point, because field
      // initializers execute before the constructor body.
      this.source.applyFilter(sourceListener);
   }

   /**
    * Returns the width in pixels of the title with the leading space.
    *
    * @return width in pixels of the title.
    */
   private int measureTitleWidth()
   {
      FontRenderContext frc = new FontRenderContext(null, false, false);
      return (int)(panel.getFont().createGlyphVector(frc, getTitle()).getVisualBounds().getWidth() + 20);
   }

   /**
    * @inheritDoc
    */
   @Override
   public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
   {
      super.paintBorder(c, g, x, y, width, height);
      if(isWarningShown())
      {
         // Zero means not yet measured. The width is computed once on the first warning paint and
         // reused after that.
         if(titleWidth == 0)
         {
            titleWidth = measureTitleWidth();
         }
         g.drawImage(IconLoader.getScaledIcon("warning.png", 16, 16).getImage(), titleWidth, 0, 16, 16, null);
      }
   }

   /**
    * Returns true when a warning is shown, false otherwise.
    *
    * @return Warning Status.
    */
   public boolean isWarningShown()
   {
      return warningShown;
   }

   /**
    * Modifies the status of the warning and repaints the border.
    *
    * @param warningShown Warning Status.
    */
   private void setWarningShown(boolean warningShown)
   {
      // The border itself holds no component, so the owning panel is repainted to make the icon
      // change visible.
      this.warningShown = warningShown;
      panel.repaint();
   }

   /**
    * Inner listener class for the SeriesLocator of the warning border
    * Handles changing the warning status on the addition/removal of SeriesLocator.
    *
    */
   private ItemListenerSource sourceListener = new ItemListenerSource()
   {

      //An added item hides the warning.
      @Override
      public void addItemListener(SeriesLocator imageSet)
      {
         applyWarning(WarningTitledBorder.this, false);
      }

      //Removing the last item shows the warning.
      @Override
      public void removeItemListener(SeriesLocator imageSet)
      {
         //Show warning icon only if the table is empty
         if(WarningTitledBorder.getSource(WarningTitledBorder.this).getSelectionSummaries().size()== 0)
         {
            applyWarning(WarningTitledBorder.this, true);
         }
      }
   };

   /**
    * Calls the setWarningShown method of the WarningTitledBorder.
    *
    * @param border The caller border.
    * @param warningShown Whether warning is shown or not.
    */
   public static void applyWarning(WarningTitledBorder border,boolean warningShown)
   {
      border.setWarningShown(warningShown);
   }

   /**
    * Returns the source of the WarningTitledBorder.
    *
    * @param border The WarningTitledBorder.
    * @return source Returns the WarningTitiledBorder's source.
    */
   public static DataSourceTable getSource(WarningTitledBorder border)
   {
      return border.source;
   }
}
