/*
 * Keeps, per data source label, a list of series locators and publishes changes through the event
 * dispatcher given at construction. addItem, removeItem and setItemsForSource change the
 * per-source lists while holding the object's lock, and attach or detach a shared property
 * listener on each item. They then fire a change event outside the lock. Property changes on any
 * registered item are forwarded through propagatePropertyChange as a notice naming this registry
 * and the item. Readers get copies, ordered by the fixed source order.
 */
package MelvaVo;

import GuiUtilities.Event.EventDispatcher;

import com.google.common.collect.Maps;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSourceRegistry {
    
    public static final DisplayLabel localDatabaseSource = new DisplayLabel("Local Database");
    /**
     * Fixed order used by getAllItems and getItemsFor; items filed under any other label can still
     * be added, but those two methods never return them.
     */
    public static final DisplayLabel[] sourceOrder = new DisplayLabel[] {
        ConnectionType.INTELEPACS, DicomQueryUtilities.dicomCategory, LocalSource.LABEL, DataSourceRegistry.localDatabaseSource
    };
    
    /**
     * One listener instance is shared by all items, so removal by identity in removeItem and
     * setItemsForSource detaches exactly what was attached.
     */
    private PropertyChangeListener propertyListener = new PropertyChangeListener(){
        public void propertyChange(PropertyChangeEvent evt) {
            DataSourceRegistry.propagatePropertyChange(
                    DataSourceRegistry.this,
                    evt);
        }
    };

    private final Map itemsBySource;
    private final ModelChangeQueue sourceFactory;
    private final EventDispatcher eventDispatcher;
    private final List searchOrder;

    public DataSourceRegistry(ModelChangeQueue patientTableFactory, EventDispatcher dispatcher) {
        super();
        this.itemsBySource = Maps.newHashMap();
        this.searchOrder = Collections.unmodifiableList(Arrays.asList(sourceOrder));
        this.sourceFactory = patientTableFactory;
        this.eventDispatcher = dispatcher;
    }
    
    public void removeItem(SeriesLocator item){
        boolean fireChanged = false;
        
        synchronized(this){
            // Items are filed under the label returned by getDataSourceInfo; with no list for that
            // label nothing was ever filed there, so the call returns without firing.
            List list = (List) this.itemsBySource.get(item.getDataSourceInfo());
            if(list == null){
                // Don't care about this type of item
                return;
            }
            
            fireChanged = list.remove(item);
            // The listener is detached even when the item was not in the list; only an actual
            // removal fires an event.
            item.removePropertyChangeListener(this.propertyListener);
        }
        
        // The event is fired after leaving the synchronized block, so listeners run without
        // holding this registry's lock.
        if(fireChanged){
            fireChanged();
        }
    }

    public void addItem(SeriesLocator item) {
        boolean fireChanged = false;
        
        synchronized (this) {
            List list = (List) this.itemsBySource.get(item.getDataSourceInfo());
            if (list == null) {
                list = new ArrayList();
                this.itemsBySource.put(item.getDataSourceInfo(), list);
            }
            // contains uses equals, so an equal item already present is ignored: it gets no second
            // listener and no event fires.
            if( !list.contains(item)) {
                list.add(item);
                item.addPropertyChangeListener(this.propertyListener);
                fireChanged = true;
            }
        }
        
        if(fireChanged){
            fireChanged();
        }
    }

    public void setItemsForSource(DisplayLabel source, List items) {
        synchronized (this) {
            // getItems returns a copy, so walking it to detach listeners does not touch the stored
            // list that is about to be replaced.
            List currentList = getItems(source);
            
            for (Iterator i = currentList.iterator(); i.hasNext();) {
                SeriesLocator patient = (SeriesLocator) i.next();
                patient.removePropertyChangeListener(this.propertyListener);
            }
            
            for (Iterator i = items.iterator(); i.hasNext();) {
                SeriesLocator patient = (SeriesLocator) i.next();
                patient.addPropertyChangeListener(this.propertyListener);
            }
            // The passed list is stored as is, and an event fires even if the contents did not
            // change.
            this.itemsBySource.put(source, items);
        }
        fireChanged();
    }

    public ModelChangeQueue getSourceFactory() {
        return sourceFactory;
    }

    public synchronized List getAllItems() {
        List items = new ArrayList();
        for (Iterator i = this.searchOrder.iterator(); i.hasNext();) {
            List list = (List) this.itemsBySource.get(i.next());
            if (list == null) {
                continue;
            }
            items.addAll(list);
        }
        return items;
    }
    
    
    /**
     * Get all the items for the passed workflow. For the workflow source only the
     * item matching the workflow is included.
     * 
     * @param workflow the workflow
     * @return The list.  Never null, but may be empty.
     */
    public synchronized List getItemsFor(ProtocolRepository workflow) {
        List items = new ArrayList();
        for (Iterator i = this.searchOrder.iterator(); i.hasNext();) {
            DisplayLabel source = (DisplayLabel) i.next();
            List list = (List) this.itemsBySource.get(source);
            if (list == null) {
                continue;
            }
            
            // Identity comparison: for the INTELEPACS source only the single item matched to the
            // workflow is added, or nothing when there is no match.
            if (source == ConnectionType.INTELEPACS) {
                SeriesLocator item = ConnectionType.findItemForWorkflow(workflow,
                                                          list);
                if (item == null) {
                    continue;
                }
                items.add(item);
            } else {
                items.addAll(list);
            }
        }
        return items;
    }

    public synchronized List getItems(DisplayLabel source) {
        List items = (List) this.itemsBySource.get(source);
        if (items == null) {
            return new ArrayList();
        }
        // Callers get a copy they may change without affecting the registry; an unknown source
        // yields a new empty list.
        return new ArrayList(items);
    }

    public synchronized SeriesLocator getLocalDatabaseItem() {
        List items = getItems(localDatabaseSource);
        // First item filed under the local database label, or null when there is none.
        return items.isEmpty() ? null : (SeriesLocator) items.get(0);
    }
    
    private void fireChanged(){
        eventDispatcher.fireEvent(new ExtendedLayoutPanel(this));
    }
    
    private void onItemPropertyChanged(PropertyChangeEvent evt){
        eventDispatcher.fireEvent(new PropertyChangeNotice(
                this,
               (SeriesLocator) evt.getSource(),
                evt));
    }
    
    /**
     * Prints the name of every item returned by getAllItems to standard output.
     */
    private void dump(){
        System.out.println("DSM:");
        for(Iterator i = this.getAllItems().iterator(); i.hasNext(); ){
            SeriesLocator p = (SeriesLocator) i.next();
            System.out.println("  -" + p.getName());
        }
    }

    /**
     * Static bridge used by the anonymous listener to reach the private handler of the given
     * registry.
     */
    public static void propagatePropertyChange(DataSourceRegistry ds, PropertyChangeEvent evt) {
        ds.onItemPropertyChanged(evt);
    }

}
