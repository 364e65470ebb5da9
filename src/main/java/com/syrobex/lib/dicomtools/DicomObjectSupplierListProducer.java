/*
 * Data supplier list producer that also exposes a function for transforming the DICOM objects.
 */
package com.syrobex.lib.dicomtools;

import com.google.common.base.Function;
import com.syrobex.tools.lib.datasupplier.DataSupplierListProducer;

public interface DicomObjectSupplierListProducer extends DataSupplierListProducer {

  public Function getDicomObjectTransformer();
}
