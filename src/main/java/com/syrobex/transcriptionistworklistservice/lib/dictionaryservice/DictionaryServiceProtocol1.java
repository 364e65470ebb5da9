/*
 * Eager singleton application protocol that names DictionaryServices1 as the remote API, with
 * minor version "0". It maps DictionaryData to DictionaryDataTransferObject1 for transfer. It also
 * gives that transfer class an alternate class name.
 */
package com.syrobex.transcriptionistworklistservice.lib.dictionaryservice;

import com.syrobex.datamodels.worklistcommon.dictionary.DictionaryData;
import com.syrobex.datamodels.worklistcommon.dictionary.transferobject.DictionaryDataTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;

public class DictionaryServiceProtocol1 extends AbstractApplicationProtocol {

    /**
     * Created once at class load; the private constructor keeps this the only instance.
     */
    private static final DictionaryServiceProtocol1 mInstance = new DictionaryServiceProtocol1();

    private static final String MINOR_VERSION = "0";

    private DictionaryServiceProtocol1() {
        addTransferClass(DictionaryData.class, DictionaryDataTransferObject1.class);
        // The registered name sits in a different package from the transfer class's own.
        setNewClassName(DictionaryDataTransferObject1.class, "com.syrobex.transcriptionistworklistservice.lib.dictionaryservice.transferobject.DictionaryDataTransferObject1");
    }

    @SuppressWarnings({ "unchecked" })
    public Class getServiceApi() {
        return DictionaryServices1.class;
    }

    public String getMinorVersion() {
        return MINOR_VERSION;
    }

    public static DictionaryServiceProtocol1 getInstance() {
        return mInstance;
    }
}
