/*
 * Contract for narrowing an ImmutableList of DICOM items, either by a given tag expression or by
 * the implementation's own rule.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.google.common.collect.ImmutableList;

public interface DicomTagFilter {

    public ImmutableList filterByTag(String thisDicomExpression, ImmutableList sourceList)
            throws DicomException;

    public ImmutableList filter(ImmutableList sourceList) throws DicomException;

}
