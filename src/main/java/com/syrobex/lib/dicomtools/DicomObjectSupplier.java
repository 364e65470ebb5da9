/*
 * Marks data suppliers that hand out DICOM objects; it adds no methods.
 */
package com.syrobex.lib.dicomtools;

import com.syrobex.tools.lib.datasupplier.DataSupplier;

public interface DicomObjectSupplier extends DataSupplier {

}
