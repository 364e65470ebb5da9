/*
 * Mutable carrier for a DictionaryData's three fields that turns back into a DictionaryData
 * through readResolve. The list is held as a plain ArrayList while in this form and is copied into
 * an immutable one again on the way back.
 */
package com.syrobex.datamodels.worklistcommon.dictionary.transferobject;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklistcommon.dictionary.DictionaryData;

import java.util.List;

@SuppressWarnings("javadoc")
public class DictionaryDataTransferObject1 {
    public static final String OLD_DICTIONARY_DATA_TRANSFER_OBJECT1 = "com.syrobex.transcriptionistworklistservice.lib.dictionaryservice.transferobject.DictionaryDataTransferObject1";

    private String mLanguage;
    private String mCountry;
    private List<String> mWordList;

    /**
     * Leaves every field null; they must be filled before readResolve, since a null word list
     * makes the DictionaryData constructor throw.
     */
    public DictionaryDataTransferObject1() {
    }

    public DictionaryDataTransferObject1(DictionaryData inData) {
        mLanguage = inData.getLanguage();
        mCountry = inData.getCountry();
        // Copies the immutable list into a mutable ArrayList, so this object does not share the
        // source's list.
        mWordList = Lists.newArrayList(inData.getWordList());
    }

    public DictionaryData readResolve() {
        return new DictionaryData(mLanguage, mCountry, mWordList);
    }
}
