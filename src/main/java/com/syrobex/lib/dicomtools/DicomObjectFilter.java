/*
 * Wraps another provider and runs each object it returns through the updaters in list order,
 * changing that object in place; the caller gets null if the inner provider has none or any
 * updater throws.
 */
package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.logging.DebugManager;

import java.util.List;

public class DicomObjectFilter implements DicomObjectProvider {

  private final DicomObjectProvider mInputProvider;

  private final DicomObjectUpdater[] mDicomObjectUpdaters;

  public DicomObjectFilter(DicomObjectProvider inputProvider,
                           @SuppressWarnings("rawtypes") List dicomObjectUpdaters) {
    mInputProvider = inputProvider;
    // Copies the list once, so later changes to the list do not affect this filter.
    mDicomObjectUpdaters =
        (DicomObjectUpdater[]) dicomObjectUpdaters.toArray(new DicomObjectUpdater[dicomObjectUpdaters.size()]);
  }

  @Override
  public DicomObject getDicomObjectByUid(final String studyUid) {
    DicomObject dicomObject = mInputProvider.getDicomObjectByUid(studyUid);
    if (dicomObject == null) {
      return null;
    }
    for (int i = 0; i < mDicomObjectUpdaters.length; i++) {
      try {
        mDicomObjectUpdaters[i].update(dicomObject);
      } catch (DicomException exception) {
        DebugManager.getDefault().printException("Failed to update DicomObject using "
            + mDicomObjectUpdaters[i], exception);
        // Earlier updaters have already changed the object in place.
        return null;
      }
    }
    return dicomObject;
  }
}
