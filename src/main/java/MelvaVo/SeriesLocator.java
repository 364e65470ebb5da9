/*
 * Describes a data source node: its name, description, title and display label, its linked task
 * and series objects, and its child nodes. It also takes property-change listeners, registered for
 * all properties or for one named property.
 */
package MelvaVo;

import com.syrobex.datamodels.ModelProperty;

import java.beans.PropertyChangeListener;
import java.util.List;

public interface SeriesLocator {
   /**
    * Model property for the data source, keyed by this interface with the name DataSource.
    */
   ModelProperty DATA_SOURCE = new ModelProperty(SeriesLocator.class, "DataSource", "Data Source");
   String DESCRIPTION_KEY = "description";
   String NAME_KEY = "name";

   SearchTaskFactory getModel();

   String getDescription();

   String getName();

   DisplayLabel getDataSourceInfo();

   String getTitle();

   TaskSubmitter getDataObject();

   SeriesLoadProvider getSeriesInfo();

   RemoteQueryService getCapabilities();

   List getChildren();

   void addPropertyChangeListener(PropertyChangeListener listener);

   void addPropertyChangeListenerWithFlag(PropertyChangeListener listener, boolean flag);

   void addPropertyChangeListenerForProperty(String propertyName, PropertyChangeListener listener);

   void addPropertyChangeListenerForPropertyWithFlag(String propertyName, PropertyChangeListener listener, boolean flag);

   void removePropertyChangeListener(PropertyChangeListener listener);
}
