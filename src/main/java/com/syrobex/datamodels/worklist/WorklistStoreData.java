package com.syrobex.datamodels.worklist;

/**
 * Content together with its content type. Not limited to any content type.
 */
public interface WorklistStoreData {

    public String getContentType();

    /**
     * Object rather than byte[] so implementations may hold content of any kind.
     */
    public Object getContent();
}
