/*
 * Base for document repositories that stores the owner and description given to its constructor
 * and returns them unchanged, leaving retrieveDocuments to subclasses.
 */
package com.syrobex.lib.mmodal;

import com.syrobex.datamodels.worklistcommon.mmr.Owner;

public abstract class MultiModalDocumentRepository implements DocumentRepository {

  private final String mDescription;
  private final Owner mOwner;

  public MultiModalDocumentRepository(Owner pOwner, String pDescription) {
    mDescription = pDescription;
    mOwner = pOwner;
  }

  @Override
  public String getDescription() {
    return mDescription;
  }

  @Override
  public Owner getOwner() {
    return mOwner;
  }
}
