/*
 * Wraps one SeriesLocator as a selectable table row: construction rejects a null locator, picks
 * the locator's first child as the current series and takes the display name from the title, or
 * from the data-source label when the title is blank. A selected flag notifies registered
 * listeners only when its value actually changes. All instances share one static row panel, and
 * each render call binds that panel to the instance being drawn and returns it, so the panel shows
 * whichever instance was bound last.
 */
package MelvaVo;

import com.syrobex.datamodels.AdvancedPropertyChangeSupport;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

public class DataSourceCellRenderer
      implements TableCellRenderer, ImageSetSource
{
   public static final String SELECTED_PROPERTY = "SELECTED";

   /**
    * One static panel serves every instance, so updateRendererUi must be called to push
    * look-and-feel changes into it and its children.
    */
   private static DataSourceRowPanel rendererComponent = new DataSourceRowPanel();

   private SeriesLocator dataSource;
   private boolean selected;
   private SearchRefiner series;
   private String name;
   private AdvancedPropertyChangeSupport changeSupport;

   public DataSourceCellRenderer(SeriesLocator dataSource)
   {
      super();
      this.changeSupport = new AdvancedPropertyChangeSupport(this);
      if (dataSource == null)
      {
         throw new IllegalArgumentException("DataSource is null");
      }
      this.dataSource = dataSource;
      // Runs after dataSource is assigned because hasSeries reads the children through
      // getImageSet.
      selectFirstSeries();
      setName(resolveName(this.dataSource));
   }

   public static void updateRendererUi()
   {
      SwingUtilities.updateComponentTreeUI(rendererComponent);
   }

   private String resolveName(SeriesLocator locator)
   {
      String result = locator.getTitle();
      // A title that is null or only whitespace, such as "  ", falls back to the data-source info
      // label.
      if (result == null || result.trim().length() == 0)
      {
         result = locator.getDataSourceInfo().getLabel();
      }
      return result;
   }

   private void selectFirstSeries()
   {
      if (hasSeries())
      {
         SearchRefiner first = (SearchRefiner)dataSource.getChildren().get(0);
         setSeries(first);
      }
   }

   private void fireSelectedChanged(boolean selected)
   {
      // The old value is passed as the negation of the new one, which holds because setSelected
      // fires only on a real change.
      changeSupport.firePropertyChange(new PropertyChangeEvent(this, SELECTED_PROPERTY, !selected, selected));
   }

   public void addListener(String property, PropertyChangeListener listener)
   {
      changeSupport.addWeakPropertyChangeListener(property, listener);
   }

   public void removeListener(PropertyChangeListener listener)
   {
      changeSupport.removePropertyChangeListener(listener);
   }

   public boolean isSelected()
   {
      return selected;
   }

   public void setSelected(boolean selected)
   {
      if (selected != this.selected)
      {
         this.selected = selected;
         fireSelectedChanged(selected);
      }
   }

   @Override
   public SeriesLocator getImageSet()
   {
      return dataSource;
   }

   public SearchRefiner getSeries()
   {
      return series;
   }

   public void setSeries(SearchRefiner series)
   {
      this.series = series;
   }

   public boolean hasSeries()
   {
      // A null child list and an empty one both mean there is no series.
      if(getImageSet().getChildren() == null || getImageSet().getChildren().size() == 0)
      {
         return false;
      }
      return true;
   }

   public String getLabel()
   {
      String label = getName();
      if (hasSeries())
      {
         // For example, name "CT Chest" with series "Axial" gives "CT Chest [Axial]"; without
         // series the label is just the name.
         label += " [" + getSeries().getName() + "]";
      }
      return label;
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }
   
   @Override
   public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
   {
      // The shared panel is rebound on every call, so the returned component reflects only this
      // instance until the next bind.
      rendererComponent.bind(this);
      return rendererComponent;
   }

   /**
    * Resets the series to the first child, replacing any series chosen earlier through setSeries.
    */
   public void refreshSeries()
   {
      if (hasSeries())
      {
         selectFirstSeries();
      }
   }
}
