/*
 * Contract for To Sign signing work, implemented by SigningOperationManager: refreshing the
 * worklist model, loading a report into an editor, and starting, signing or cancelling a
 * signature. Only doSign, startSignature and getItemsToSign declare ServiceException;
 * cancelSignature reports failure through its boolean.
 */
package com.syrobex.rwl.tosign;

import com.syrobex.datamodels.signing.SigningItem;
import com.syrobex.datamodels.signing.SigningItemId;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.rwl.tosign.table.ToSignWorklistModel;

import java.util.List;

public interface SigningServicesOperation {

    void updateToSignWorklistModel(ToSignWorklistModel toSignWorklisTableModel);

    String doSign(SigningItemId signingItemId, String reportVersion, String reportContent) throws ServiceException;

    void cancelReportQuery();

    void updateReportToSign(SigningItem signingItem, ToSignReportEditor toSignReportEditor);

    void startSignature(SigningItemId signingItemId) throws ServiceException;

    boolean cancelSignature(SigningItemId signingItemId);

    List getItemsToSign() throws ServiceException;
}
