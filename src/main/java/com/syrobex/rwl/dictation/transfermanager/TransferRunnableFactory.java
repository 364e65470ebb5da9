/*
 * Builds a Runnable from a unique ID and a metadata provider.
 */
package com.syrobex.rwl.dictation.transfermanager;

public interface TransferRunnableFactory {

    Runnable create(String uniqueId, BasicMetaDataProvider metaDataProvider);
}
