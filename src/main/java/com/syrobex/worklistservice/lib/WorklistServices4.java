package com.syrobex.worklistservice.lib;

/**
 * The fourth version of the worklist services interface.
 *
 */
public interface WorklistServices4 extends WorklistServices3 {
    
}
