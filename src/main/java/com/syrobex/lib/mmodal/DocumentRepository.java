/*
 * Source of documents with a description and an Owner; retrieveDocuments gathers them and reports
 * failures as MultiModalDocumentProviderException.
 */
package com.syrobex.lib.mmodal;

import com.syrobex.datamodels.worklistcommon.mmr.Owner;
import com.syrobex.lib.mmodal.report.store.MultiModalDocumentProviderException;

import java.util.Collection;

public interface DocumentRepository {

  String getDescription();

  Collection retrieveDocuments() throws MultiModalDocumentProviderException;

  Owner getOwner();
}
