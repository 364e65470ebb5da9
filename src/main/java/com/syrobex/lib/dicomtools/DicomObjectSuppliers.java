package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomObject;
import com.google.common.base.Suppliers;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Utility methods to be used with {@link DicomObjectSupplier} instances.
 * 
 */
public class DicomObjectSuppliers {

  /**
   * This method takes a list of {@link DicomObjectSupplier} instances and will convert it to a list
   * of dereferenced {@link DicomObject} instances.
   * 
   * @param dicomObjectSuppliers
   *          a list of {@link DicomObjectSupplier} instances.
   * @return a list of {@link DicomObject} instances.
   */
  public static List transform(final List dicomObjectSuppliers) {
    // Lists.transform is a lazy view; copying it into an ArrayList calls every supplier's get()
    // exactly once, right here.
    return Lists.newArrayList(Lists.transform(dicomObjectSuppliers, Suppliers
        .<DicomObject> supplierFunction()));
  }
}
