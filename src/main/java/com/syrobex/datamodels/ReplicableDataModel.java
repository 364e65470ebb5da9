package com.syrobex.datamodels;

/**
 * ReplicableDataModel present an interface that supports being copied.  Typical use is replicate code onto a different environment.
 * 
 * For proper operation, MapDataModel.replicate() should be implemented to return copies of referenced objects such that the result's
 * lifecycle runs separately from this objects.  A shallow copy of the result should be made at each property for which
 * lifecycle is connected to this object's.
 * 
 * An easy implementation would be:
 * 
 * MapDataModel result = new AbstractMapDataModel(this, this.getClass());
 * 
 * however the existence of transient properties invalidates this.
*/
public interface ReplicableDataModel {
    /**
     * Implementations return a copy whose lifecycle is separate from this object's. References
     * whose lifecycle is tied to this object are shallow-copied.
     */
    MapDataModel replicate();
}
