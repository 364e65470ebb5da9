/*
 * Holds the quick texts shown as table rows, keeping a private copy of the list passed in and
 * handing out copies when asked.
 */
package com.syrobex.lib.desktoputilities.quicktext.gui.table;

import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.lib.guiutilities.table.generic.GenericModel;

import java.util.ArrayList;
import java.util.List;

public class QuickTextModel implements GenericModel {

    private List mQuickTexts;

    public QuickTextModel(List quickTexts) {
        setQuickTexts(quickTexts);
    }

    public void setQuickTexts(List quickTexts) {
        // Copying here means later changes to the caller's list are not seen by the table.
        mQuickTexts = new ArrayList<>(quickTexts);
    }

    public QuickText getRowAt(int rowIndex) {
        return (QuickText) mQuickTexts.get(rowIndex);
    }

    /**
     * Rows are matched by getId(), not by identity, so a different instance with the same id finds
     * the same row; -1 means no row matches.
     */
    public int getRowIndex(QuickText quickText) {
        for (int i = 0; i < mQuickTexts.size(); i++) {
            if (((QuickText) mQuickTexts.get(i)).getId().equals(quickText.getId())) {
                return i;
            }
        }
        return -1;
    }

    public List getRows() {
        return new ArrayList<>(mQuickTexts);
    }

}
