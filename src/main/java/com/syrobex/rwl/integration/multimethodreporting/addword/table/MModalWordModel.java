/*
 * Holds the Add Word rows as a list copied from a set of MModalWord objects; MModalWordTableModel
 * reads rows by index or as a fresh copy.
 */
package com.syrobex.rwl.integration.multimethodreporting.addword.table;

import com.syrobex.lib.guiutilities.table.generic.GenericModel;
import com.syrobex.rwl.integration.multimethodreporting.addword.MModalWord;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A model that provides MModalWords.
 */
public class MModalWordModel implements GenericModel {
    private List mUserWords;

    public MModalWordModel(Set a_userWords) {
        setUserWords(a_userWords);
    }

    public void setUserWords(Set a_userWords) {
        // Copying into a list gives the rows index positions, which a set lacks; a null set throws
        // here.
        mUserWords = new ArrayList(a_userWords);
    }

    public MModalWord getRowAt(int a_rowIndex) {
        return (MModalWord)mUserWords.get(a_rowIndex);
    }

    public List getRows() {
        // Callers get a copy, so changing it leaves the stored rows unchanged.
        return new ArrayList(mUserWords);
    }
}
