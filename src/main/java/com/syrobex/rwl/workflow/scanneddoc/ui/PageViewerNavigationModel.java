/*
 * Gives the navigation bar read access to the file information of the current page of the current
 * document, looked up afresh on each call.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

import com.syrobex.datamodels.scanneddocument.ScannedFileInfo;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentGroupModel;

public class PageViewerNavigationModel {

    private final ScannedDocumentGroupModel mDocumentGroupModel;

    public PageViewerNavigationModel(ScannedDocumentGroupModel documentGroupModel) {
        mDocumentGroupModel = documentGroupModel;
    }

    public ScannedFileInfo getCurrentScannedFileInfo() {
        return mDocumentGroupModel.getCurrentDocument().getCurrentPage().getScannedFileInfo();
    }
}
