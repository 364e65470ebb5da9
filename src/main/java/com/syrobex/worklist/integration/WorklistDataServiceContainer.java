package com.syrobex.worklist.integration;

/**
 * A container that is passed in to WorklistMediator. This object will be used to aggregate all the data service needed
 * by the worklist. These interfaces are inherently thread safe and will be reused throughout the lifetime of the worklist
 * component. If the worklist encounters an exception when using these datasources it should handle the exception with
 * reporting and attempt to continue to operate as normal.
 * 
 *
 */
public interface WorklistDataServiceContainer {

}
