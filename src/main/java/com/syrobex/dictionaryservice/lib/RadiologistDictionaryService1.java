/*
 * Remote interface whose one method fetches DictionaryData and may throw ServiceException;
 * RadiologistDictionaryServiceProtocol1 returns it as its service API.
 */
package com.syrobex.dictionaryservice.lib;

import com.syrobex.datamodels.worklistcommon.dictionary.DictionaryData;
import com.syrobex.lib.serialization.exception.ServiceException;

public interface RadiologistDictionaryService1 {
    public DictionaryData getDictionaryData() throws ServiceException;
}
