/*
 * Declares an editor for one report awaiting signature. It is loaded with a signing item and its
 * report, exposes the content, version, item id and dirty state, and passes events to its
 * listeners.
 */
package com.syrobex.rwl.tosign;

import com.syrobex.datamodels.signing.ReportToSign;
import com.syrobex.datamodels.signing.SigningItem;
import com.syrobex.datamodels.signing.SigningItemId;

import javax.swing.JComponent;

public interface ToSignReportEditor {

	JComponent getComponent();

	void setReportToSign(SigningItem signingItem, ReportToSign reportToSign);

	void reset();

	String getReportContent();

	String getReportVersion();

	SigningItemId getSigningItemId();

	boolean isDirty();

	void setReadOnly(boolean flag);

	void addEventListener(ToSignReportEditorEventListener eventListener);

	void dispose();
}
