/*
 * Lets an object hand out its BasicMetaData, as TransferRunnableFactory expects.
 */
package com.syrobex.rwl.dictation.transfermanager;

public interface BasicMetaDataProvider {

    BasicMetaData getBasicMetaData();
}
