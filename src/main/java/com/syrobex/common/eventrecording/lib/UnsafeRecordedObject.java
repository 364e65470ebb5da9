package com.syrobex.common.eventrecording.lib;

/**
 * A recorded value that is rendered by itself rather than by the recorder.
 */
public interface UnsafeRecordedObject {

    Object getObject();

    /**
     * Gives the recorded text for getObject's value.
     */
    String render();
}
