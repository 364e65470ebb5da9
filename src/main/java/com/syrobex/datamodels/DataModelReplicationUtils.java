package com.syrobex.datamodels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * replicateReplicableDataModelCollection, replicateReplicableProperty and replicateDate are effectively
 * replication helper methods.  Their main purpose is eliminating replication boilerplate code in ReplicableDataModel
 * implementations.
 * </p>
 * <p>
 * Example usage:
 * </p>
 * 
 * <pre>
 * public MapDataModel replicate() {
            DataModel result = new ORMDataModel();
            DataModelReplicationUtils.replicateDate(this, result, DATE);
            DataModelReplicationUtils.replicateReplicableDataModelCollection(this, result, LIST_OF_REPLICABLE);
            DataModelReplicationUtils.replicateReplicableProperty(this, result, REPLICATABLE_PROP);
            DataModelReplicationUtils.replicateList(this, result, SIMPLE_LIST);
            ...
 * 
 * </pre>
 * <p>
 * The same examples without using the utilities would be:
 * </p>
 * 
 * <pre>
            DataModel result = new ORMDataModel();
            Date date = (Date)getProperty(DATE);
            date = date == null ? null : new Date(date.getTime());
            result.setProperty(DATE, date);
            
            List<ReplicableDataModel> listOfReplicable = (List<ReplicableDataModel>) getProperty(LIST_OF_REPLICABLE);
            List<ReplicableDataModel> copiedCollection = new ArrayList(listOfReplicable.size())
            for(ReplicableDataModel dataModel : listOfReplicable) {
                copiedCollection.add((ReplicableDataModel) dataModel.replicate())
            }
            result.setProperty(LIST_OF_REPLICABLE, copiedCollection)
            
            ReplicableDataModel replicable = (ReplicableDataModel)getProperty(REPLICATABLE_PROP);
            if(replicable == null) {
                result.setProperty(REPLICATABLE_PROP, null);
            } else {
                result.setProperty(REPLICATABLE_PROP, replicable.replicate());
            }
            
            List<Object> list = (List<Object>)getProperty(SIMPLE_LIST);
            List<Object> copiedList = new ArrayList(list);
            result.setProperty(SIMPLE_LIST, copiedList);
 * 
 * </pre>
 * <p>
 * Note that the technical implementation of replicateReplicableProperty is lossless when source and destination are the same class.  
 * If you require the destination to be of a different type, you should do the property replication manually.
 * </p>
 * 
 *
 */
public class DataModelReplicationUtils {

    /**
     * Copies the Date into a new instance, so that mutating the replica's Date through setTime()
     * does not change the source model's value. A null value stays null.
     */
    public static void replicateDate(DataModel from, DataModel to, ModelProperty dateProperty) {
        Date value = (Date) from.getProperty(dateProperty);
        value = value == null ? null : new Date(value.getTime());
        to.setProperty(dateProperty, value);
    }
    
    /**
     * Each element is replicated on its own, so the destination gets new element instances in a
     * new ArrayList. A null collection throws NullPointerException at size(). The result is always
     * an ArrayList, whatever collection type the source held.
     */
    public static void replicateReplicableDataModelCollection(DataModel from, DataModel to,
            ModelProperty collectionProperty) {
        Collection<ReplicableDataModel> values = (Collection<ReplicableDataModel>) from.getProperty(collectionProperty);
        Collection<ReplicableDataModel> result = new ArrayList(values.size());
        for(ReplicableDataModel element : values) {
            // The element type is only known to be ReplicableDataModel, so the MapDataModel that
            // replicate() returns is cast back to that interface before it is added.
            ReplicableDataModel replicatedElement = (ReplicableDataModel) element.replicate();
            result.add(replicatedElement);
        }
        to.setProperty(collectionProperty, result);
    }

    /**
     * A null source value is written as null rather than skipped, so the destination never keeps
     * an earlier value for this property.
     */
    public static void replicateReplicableProperty(DataModel from, DataModel to, ModelProperty replicableProperty) {
        ReplicableDataModel value = (ReplicableDataModel) from.getProperty(replicableProperty);
        if(value == null) {
            to.setProperty(replicableProperty, null);            
        } else {
            to.setProperty(replicableProperty, value.replicate());
        }
    }    
    
    /**
     * Shallow copy: the list is new but it shares its elements with the source. A null property
     * value makes the ArrayList constructor throw NullPointerException.
     */
    public static void replicateList(DataModel from, DataModel to, ModelProperty listProperty) {
        List copy = new ArrayList( (Collection) from.getProperty(listProperty));
        to.setProperty(listProperty, copy);
    }

}
