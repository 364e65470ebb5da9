/*
 * Receives an editor's save, sign and view-images requests, each keyed by the signing item's id.
 */
package com.syrobex.rwl.tosign;

import com.syrobex.datamodels.signing.SigningItemId;

public interface ToSignReportEditorEventListener {

	void saveReport(SigningItemId signingItemId, String reportVersion);

	void signReport(SigningItemId signingItemId);

	void viewImages(SigningItemId signingItemId);
}
