package com.syrobex.datamodels.worklist;

/**
 * WorklistDraftData wraps a byte array in order to associate the content-type with the data.
 */
public class WorklistDraftData extends WorklistByteArrayData {

    /**
     * Content type that marks draft data held as a zip archive.
     */
    public static final String ZIP_CONTENT_TYPE = "archive/zip";

    public WorklistDraftData(String contentType, byte[] content) {
        super(contentType, content);
    }
}
