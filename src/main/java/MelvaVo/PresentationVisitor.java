/*
 * Callbacks a presentation parse reports its series, image and frame entries to;
 * PresentationApplier's collector keeps image filters that give a FilterResult and returns true
 * from both boolean callbacks.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.imaging.transform.ImageGridTransform;

import java.util.List;

/**
 * Parser callbacks; the boolean results tell the parser whether to keep going.
 */
public interface PresentationVisitor {
    boolean visitSeries(String seriesUid, List references, ImageFilter filter, ImageGridTransform transform, String softwareVersion, boolean combine) throws DicomException;

    boolean visitImage(List references, ImageFilter filter, ImageGridTransform transform, String softwareVersion, String seriesUid) throws DicomException;

    /**
     * Returns nothing, so a frame entry can't stop parsing; it gets a slice location but no
     * filter.
     */
    void visitFrame(List references, double sliceLocation, ImageGridTransform transform, String softwareVersion) throws DicomException;

}
