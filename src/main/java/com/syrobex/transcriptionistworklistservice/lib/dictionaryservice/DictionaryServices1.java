/*
 * Remote dictionary API with one call that returns DictionaryData or throws ServiceException.
 */
package com.syrobex.transcriptionistworklistservice.lib.dictionaryservice;

import com.syrobex.datamodels.worklistcommon.dictionary.DictionaryData;
import com.syrobex.lib.serialization.exception.ServiceException;

public interface DictionaryServices1 {
    DictionaryData getDictionaryData() throws ServiceException;
}
