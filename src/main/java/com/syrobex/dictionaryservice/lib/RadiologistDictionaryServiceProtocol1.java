/*
 * Eager singleton application protocol for RadiologistDictionaryService1 that registers
 * DictionaryDataTransferObject1 as the transfer class for DictionaryData and reports minor version
 * "0".
 */
package com.syrobex.dictionaryservice.lib;

import com.syrobex.datamodels.worklistcommon.dictionary.DictionaryData;
import com.syrobex.datamodels.worklistcommon.dictionary.transferobject.DictionaryDataTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;

public class RadiologistDictionaryServiceProtocol1 extends AbstractApplicationProtocol {

    private static final RadiologistDictionaryServiceProtocol1 mInstance = new RadiologistDictionaryServiceProtocol1();

    private static final String MINOR_VERSION = "0";

    /**
     * Runs once, when mInstance is initialized at class load, so the mapping is in place before
     * getInstance can return the instance.
     */
    private RadiologistDictionaryServiceProtocol1() {
        addTransferClass(DictionaryData.class, DictionaryDataTransferObject1.class);
    }

    @Override
    public Class getServiceApi() {
        return RadiologistDictionaryService1.class;
    }

    @Override
    public String getMinorVersion() {
        return MINOR_VERSION;
    }

    public static RadiologistDictionaryServiceProtocol1 getInstance() {
        return mInstance;
    }
}
