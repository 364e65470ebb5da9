package com.syrobex.lib.rendering.renderableobject;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.tools.Sequences;
import com.syrobex.lib.rendering.SliceToScreenConverter;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * This abstract class provides an interface for geometric objects to be rendered.
 */

public abstract class RenderableObject {

    /**
     * Creates an object of this class. Simply acts as a constructor placement location for the subclasses.
     */
    public RenderableObject() {
    }

    /**
     * Creates an object of this class by copying attributes from the given object.  Simply acts as a constructor
     * placement location for the subclasses.
     *
     * @param source object to copy
     */
    public RenderableObject(RenderableObject source) {
    }

    /**
     * Returns a new object that represents the same draw object.  The new object may be the same object as the
     * receiver, so clients must assume that it may be mutated.
     */
    public abstract RenderableObject replicate();

    /**
     * This needs to access only the part of the SliceRenderer object required to render the actual object: for
     * example, it needs the SliceToScreenConverter, but it does not in general need to access the underlying image.
     */
    public abstract void draw(Graphics2D g2d,
                              SliceToScreenConverter sliceToScreenConverter);

    /**
     * If this object has a well defined outline, return true if the given point is over a pixel of that outline
     * within the error margin (distance in pixel) given.
     *
     * @param sliceToScreenConverter
     * @param point                  the screen coordinates of the point to inspect
     * @param errorMargin            the distance of pixels from the actual outline at which an into point
     *                               will be considered as over a part of this object
     * @return whether the point is over the outline of this object
     */
    public boolean isOverOutline(final SliceToScreenConverter
                                         sliceToScreenConverter,
                                 Point2D point,
                                 double errorMargin) {
        // By default an object has no outline, so it can never be hit.
        return false;
    }

    /** Returns the bounding box of this object in the coordinates native to the object */
    public Rectangle getBoundingBox(Graphics2D g2d,
                                    SliceToScreenConverter sliceToScreenConverter) {
        // A null result means there are no bounds; callers must check for it.
        return null;
    }

    /** This indicates if the object was designed to be selected via clicking on it*/
    public boolean mayBeSelected() {
        return false;
    }

    /**
     * Writes the object identified by the overlay and graphic annotation indices into the dicom object. Note that this
     * method assumes that the graphic annotation indices are correct for the given overlay, and that the first
     * overlay is located at index 0, with each successiveoverlay being written at the next successive index. This can
     * be called repeatedly to write the same object more than once.
     *
     * @param sequences       the DICOM object into which this object will be written. It is added to the bottom (is last index)
     *                        of the data elements referenced.
     * @param overlayIndex    index of overlay to write this object to
     * @param annotationIndex index of annotation to write this object to
     * @throws DicomException if the object could not be written to the DICOM header.
     */
    public abstract void writeToDicom(DicomObject sequences,
                                      int overlayIndex,
                                      int annotationIndex) throws
            DicomException;

    /**
     * Appends the object to the dicom annotation for the RenderableObject class.
     *
     * @param sequences  the DICOM object into which this object will be written. It is added to the bottom (is last index)
     *                   of the data elements referenced.
     * @param overlayIndex the overlay index to which this object will be added
     * @throws DicomException if the object could not be written to the DICOM header.
     */
    public void appendToDicom(DicomObject sequences,
                              int overlayIndex) throws DicomException {

        // This wrapper is used only to count items; the raw object is passed on to writeToDicom.
        Sequences sequencesW = new Sequences(sequences);
        int index;
        if(isDicomTextObject()) {
            // Text objects and graphic annotations are kept in separate sequences, so each kind is
            // counted in its own sequence.
            index = sequencesW.getSize(1381, overlayIndex, 1387);
        }
        else {
            index = sequencesW.getSize(1381, overlayIndex, 1388);
        }
        // A result of -1 from getSize is treated as an empty sequence, so the first item goes at
        // index 0.
        if(index == -1) {
            index = 0;
        }
        // Appending works by writing at the index one past the last existing item, so it depends
        // on indices being zero-based and contiguous.
        writeToDicom(sequences, overlayIndex, index);
    }

    public abstract boolean isDicomTextObject();

    /**
     * Determines if this RenderableObject is equal to the given RenderableObject within an error margin.
     *
     * @param renderableObject
     * @param errorMargin      double between 0 and 1 indicates maximum percentage of value that this RenderableObject
     *                         has to differ from renderableObject in order to be considered approximately equal
     * @return whether both objects are approximately equal
     */
    public abstract boolean isApproximatelyEqual(RenderableObject
                                                         renderableObject,
                                                 double errorMargin);

    public boolean isApproximatelyEqual(Point2D point1, Point2D point2,
                                        double errorMargin) {
        if (!isApproximatelyEqual(point1.getX(), point2.getX(), errorMargin)) {
            return false;
        }
        return isApproximatelyEqual(point1.getY(), point2.getY(), errorMargin);
    }

    public boolean isApproximatelyEqual(double number1, double number2,
                                        double errorMargin) {
        double largest = Math.max(Math.abs(number1),
                                  Math.abs(number2));
        // The tolerance is relative plus absolute. For example, with values 100 and 101 and a
        // margin of 0.01 it is 1.01, so they match. With values 0 and 0.005 it is 0.01005, so they
        // match too.
        double errorMarginAbs = largest * errorMargin + errorMargin;
        // errorMargin as last operand is there in case that
        // number1 and number2 are exactly zero

        return Math.abs(number1 - number2) <= errorMarginAbs;
    }
}
