package com.syrobex.lib.rendering.renderableobject;

import DataStructures.CollectionUtilities;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.tools.Sequences;
import com.syrobex.lib.rendering.SliceToScreenConverter;
import com.syrobex.lib.rendering.util.RenderingUtils;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Transformer;

/**
 * Representation of a Polyline that can be used to define physical objects in the SliceRenderer (e.g. MImage) and GUI
 * objects. Client code can specify how this Polyline is drawn by using custom drawing strategies.
 *
 */
public class Polyline extends RenderableObject {
    /**
     * List of Point2D-s, defining the line. A public interface method add(Point2D) is provided for use by client
     * code.
     */
    private final List mPointList;

    /**
     * Drawing strategy for rendering this Polyline on a Graphics2D object.
     */
    private final DrawStrategy mDrawStrategy;

    /**
     * If <code>true</code>, the polyline path will be closed before drawing it.
     */
    private final boolean mClosePath;

    /**
     * Create a Polyline with an initial capacity.
     *
     * @param Capacity The initial capacity of the polyline.
     */
    public Polyline(int Capacity) {
        // The default strategy only strokes the outline; it never fills, even when the path is
        // closed.
        this(Capacity, new DrawStrategy() {
            public void draw(Graphics2D graphics2D,
                             Shape shape,
                             double zoomFactor) {
                graphics2D.draw(shape);
            }
        }, false);
    }

    /**
     * Creates a Polyline with the given parameters.
     *
     * @param Capacity Identifying the size of the internal collection holding the points to be added.
     * @param strategy Draw strategy to be applied when rendering this Polyline.
     * @param closePath Whether the path is closed before drawing it.
     */
    public Polyline(int Capacity, DrawStrategy strategy, boolean closePath) {
        //Initalize list with the correct size.
        mPointList = new ArrayList(Capacity);
        mDrawStrategy = strategy;
        mClosePath = closePath;
    }

    /**
     * Creates a new Polyline by deep-copying points from the source object, but using (shallow-copied) draw
     * strategies from the source object.
     *
     * @param source The source from which to copy the attributes.
     */
    public Polyline(Polyline source) {
        // The base copy constructor copies no state, so all fields are set below.
        super(source);
        //Initialize internal data structure with the correct size for the source.
        mPointList = new ArrayList(source.mPointList.size());

        //Add points from source (deep copy)
        for (Iterator iterator = source.mPointList.iterator(); iterator.hasNext();) {
            Point2D point = (Point2D)iterator.next();
            // Going through add clones each point, so edits to the source's points never reach the
            // copy.
            this.add(point);
        }

        // The strategy instance is shared with the source, so any state it holds is shared too.
        mDrawStrategy = source.mDrawStrategy;
        mClosePath = source.mClosePath;
    }

    /**This can be selected via clicking on it*/
    public boolean mayBeSelected() {
        return true;
    }

    //documentation in superclass
    public RenderableObject replicate() {
        // Unlike RenderableText, this always returns a new object, so the caller can mutate the
        // result without touching this polyline.
        return new Polyline(this);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isApproximatelyEqual(RenderableObject renderableObject,
                                        double errorMargin) {
        // Points are compared in order, so the same points in a different order or start position
        // are not equal.
        if (!(renderableObject instanceof Polyline)) {
            return false;
        }
        Polyline polyline = (Polyline)renderableObject;
        if (mPointList.size() != polyline.mPointList.size()) {
            return false;
        }
        for (int index = 0; index < mPointList.size(); index++) {
            if (!isApproximatelyEqual((Point2D)mPointList.get(index),
                (Point2D)polyline.mPointList.get(index),
                                      errorMargin)) {
                return false;
            }
        }
        return true;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer("Polyline(");
        for (int index = 0; index < mPointList.size(); index++) {
            buffer.append(mPointList.get(index));
            if (index < mPointList.size() - 1) {
                buffer.append(", ");
            }
        }
        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Adds a point to the polyline. A deep copy is made.
     *
     * @param point Point to be added
     */
    public void add(Point2D point) {
        // A null point throws here, and nothing is added to the list.
        mPointList.add((Point2D)point.clone());
    }

    /**
     * Close the Polyline by adding the first point to the end of the list. If the Polyline is empty (and thus has no
     * first point), an IllegalStateException is thrown.
     */
    public void close() {
        if (mPointList.size() == 0) {
            throw new IllegalStateException("Attempted to close an empty Polyline");
        }
        // The same Point2D instance is stored at both ends, so mutating get(0) also moves the last
        // point.
        mPointList.add(mPointList.get(0));
    }

    /**
     * Returns the size of the polyline (number of points).
     *
     * @return Number of points in polyline
     */
    public int size() {
        return mPointList.size();
    }

    /**
     * Return the point at the given index in this polyline.
     *
     * @param index Index of point to return
     * @return the point in the given index
     */
    public Point2D get(int index) {
        return (Point2D)mPointList.get(index);
    }

    //documentation inherited from RenderableObject
    public void draw(Graphics2D graphics,
                     final SliceToScreenConverter sliceToScreenConverter) {

        // The path is rebuilt from the converter on every call, so it follows the current zoom and
        // pan.
        GeneralPath polylinePath = createPolylinePath(sliceToScreenConverter);
        //Don't draw anything if polyline has less than 2 points
        if (polylinePath == null) {
            return;
        }

        mDrawStrategy.draw(graphics, polylinePath,
                           RenderingUtils.getAbsoluteZoomFactor(sliceToScreenConverter));

    }

    private GeneralPath createPolylinePath(
                            final SliceToScreenConverter sliceToScreenConverter) {
        //Don't draw anything if polyline has less than 2 points
        if (mPointList.size() < 2) {
            // A single point cannot form a segment, so draw, hit testing and the bounding box all
            // treat it as nothing.
            return null;
        }
        //Convert pointList from slice to screen coordinates
        Transformer toScreen = new Transformer() {
            public Object transform(Object sliceCoordinates) {
                // Points are converted one by one into a new list; mPointList keeps its slice
                // coordinates.
                return sliceToScreenConverter.convertSliceToScreenPoint(
                                                              (Point2D)sliceCoordinates);
            }
        };
        List screenPointList = CollectionUtilities.collect(mPointList,
                                                           toScreen);

        GeneralPath polylinePath = new GeneralPath(GeneralPath.WIND_NON_ZERO);

        //GeneralPath will take care of connecting the points and handle the graphics.
        //The only place we need to care about tracking the points is in the creation of the GeneralPath.
        //This loop creates a Shape to represent the border of the Polyline .
        for (int index = 0; index < screenPointList.size(); index++) {
            Point2D coordinate = (Point2D)screenPointList.get(index);
            // GeneralPath here takes floats, so very large or very precise screen coordinates lose
            // precision.
            float xCoord = (float)coordinate.getX();
            float yCoord = (float)coordinate.getY();

            //specific steps for the first element
            if (index == 0) {
                polylinePath.moveTo(xCoord, yCoord);
            } else { //for all element other that the first one
                polylinePath.lineTo(xCoord, yCoord);
            }
        }
        if (mClosePath) {
            // Closing adds a final segment back to the first point without adding it to
            // mPointList, so size() does not change.
            polylinePath.closePath();
        }
        return polylinePath;
    }

    /**
     * Returns true if the path of this polyline intersects the error margin area near the given point.
     *
     * @param sliceToScreenConverter converter used to obtain screen coordinates of the points
     * @param point                  - must be in screen coordinate
     * @param errorMargin            size of the area tested near the point
     * @return whether the point is over the outline
     */
    public boolean isOverOutline(final SliceToScreenConverter
                                         sliceToScreenConverter,
                                 Point2D point,
                                 double errorMargin) {
        GeneralPath path = createPolylinePath(sliceToScreenConverter);
        //The polyline must have at least 2 points to represent any shape.
        if (path == null) {
            return false;
        }
        // The tested square runs from point minus margin to point, not centred on the point. For
        // example, with a margin of 3 at (10,10) it covers x and y from 7 to 10.
        return path.intersects(point.getX()-errorMargin, point.getY()-errorMargin, errorMargin, errorMargin);
    }

    //documentation inherited from RenderableObject
    public Rectangle getBoundingBox(Graphics2D graphics,
                                    SliceToScreenConverter sliceToScreenConverter) {
        GeneralPath polylinePath = createPolylinePath(sliceToScreenConverter);
        //Don't draw anything if polyline has less than 2 points
        if (polylinePath == null) {
            return null;
        }
        return polylinePath.getBounds();
    }

    //documentation inherited from RenderableObject
    public boolean isDicomTextObject() {
        return false;
    }

    public void writeToDicom(DicomObject dicomObject,
                             int overlayIndex,
                             int graphicAnnotationIndex) throws DicomException {
        // A single point is accepted here even though it is never drawn; only zero points are
        // rejected.
        if (mPointList.size() == 0) {
            throw new IllegalStateException(
                                  "Cannot write empty Polyline to DICOM object");
        }

        // Every set call below writes into the same overlay and annotation item, given by the two
        // indices.
        Sequences sequences = new Sequences(dicomObject);

        // Write graphic annotation to DICOM object
        sequences.set(1381,
                      overlayIndex,
                      1388,
                      graphicAnnotationIndex,
                      1385, "PIXEL");
        sequences.set(1381, overlayIndex,
                      1388, graphicAnnotationIndex,
                      1393, new Integer(2));
        sequences.set(1381, overlayIndex,
                      1388, graphicAnnotationIndex,
                      1394, new Integer(mPointList.size()));

        for (int pointIndex = 0; pointIndex < mPointList.size(); pointIndex++) {
            // The DICOM coordinates use the corner convention, while the stored points use the
            // centre convention; readFromDicom converts them back.
            Point2D point = RenderingUtils.convertCentreToCornerPoint(
                                            (Point2D)mPointList.get(pointIndex) );
            // X and Y are interleaved in one multi-valued element, so point n goes to value slots
            // 2n and 2n+1. For 3 points that gives 6 values.
            sequences.set(1381, overlayIndex,
                          1388, graphicAnnotationIndex,
                          1395, new Double(point.getX()),
                          (2 * pointIndex));
            sequences.set(1381, overlayIndex,
                          1388, graphicAnnotationIndex,
                          1395, new Double(point.getY()),
                          (2 * pointIndex) + 1);
        }
        sequences.set(1381, overlayIndex,
                      1388, graphicAnnotationIndex,
                      1396, "POLYLINE");
        sequences.set(1381, overlayIndex,
                      1388, graphicAnnotationIndex,
                      1397, "N"); // never filled
    }

    /**
     * Throws a DICOM exception containing the given message.
     *
     * @param dicomObject The object to which the exception will apply.
     * @param message The message to be sent with the exception.
     * @exception DicomException The newly created exception.
     */
    private static void throwDicomException(DicomObject dicomObject, String message) throws DicomException {
        throw new DicomException(message + " in DICOM UID = " + dicomObject.getS(63));
    }

    /**
     * Creates a Polyline from a DICOM dataset.
     *
     * @param dicomObject The Dicom object to process.
     * @param overlayIndex The index of the overlay.
     * @param graphicAnnotationIndex The index of the item within the overlay.
     * @return The new Polyline.
     * @exception DicomException If unable to grab information from the item at the index.
     */
    public static Polyline readFromDicom(DicomObject dicomObject,
                                            int overlayIndex,
                                            int graphicAnnotationIndex)
    throws DicomException {
        Sequences sequences = new Sequences(dicomObject);

        String graphicType = sequences.getS(1381, overlayIndex,
            1388, graphicAnnotationIndex, 1396);
        // The type is checked first so that a non-polyline item fails before its units or points
        // are read.
        if (!("POLYLINE".equals(graphicType))) {
            throwDicomException(dicomObject, "Cannot handle graphic annotation of type " + graphicType);
        }
        String units = sequences.getS(1381, overlayIndex,
            1388, graphicAnnotationIndex, 1385);
        if (!("PIXEL".equals(units))) {
            throwDicomException(dicomObject, "Cannot handle graphic annotation with units of " + units);
        }

        int dimensions = sequences.getI(1381, overlayIndex,
            1388, graphicAnnotationIndex, 1393);
        if (dimensions != 2) {
            throwDicomException(dicomObject, "Cannot handle graphic annotation with dimensions = " + dimensions);
        }

        int numberOfPoints = sequences.getI(1381, overlayIndex,
            1388, graphicAnnotationIndex, 1394);

        //Check for valid numberOfPoints and the elements contained in the list
        if ((numberOfPoints < 1) || (numberOfPoints == Integer.MAX_VALUE)) {
            throwDicomException(dicomObject, "Cannot handle Polyline with numberOfPoints = " + numberOfPoints);
        }
        List points = new ArrayList();
        try {
            for (int index = 0; index < numberOfPoints; index++) {
                // A value that is missing or not a Float fails the cast or unboxing, and the catch
                // below turns that into a DicomException.
                float x = ((Float)sequences.get(1381, overlayIndex,
                    1388, graphicAnnotationIndex, 1395,
                    2 * index)).floatValue();
                float y = ((Float)sequences.get(1381, overlayIndex,
                                 1388, graphicAnnotationIndex, 1395,
                                 1 + (2 * index))).floatValue();
                points.add(RenderingUtils.convertCornerToCentrePoint(
                                new Point2D.Float(x, y)));
            }
        } catch (Exception e) {
            DicomException dicomException =
                new DicomException("Error reading point coordinates from Polyline");
            // The new exception copies the cause's stack trace but not the cause itself, so the
            // cause's message is lost.
            dicomException.setStackTrace(e.getStackTrace());
            throw dicomException;
        }

        // The points already are new objects, and add clones them once more.
        Polyline polyline = new Polyline(points.size());
        for (Iterator iterator = points.iterator(); iterator.hasNext();) {
            polyline.add((Point2D)iterator.next());
        }

        return polyline;
    }
}
