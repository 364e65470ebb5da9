package com.syrobex.datamodels.scanneddocument;

/**
 * Doesn't have to do anything (it's just a tag).
 */
public interface ScannedFileId {
}
