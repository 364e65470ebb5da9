/*
 * Models a box in space as an origin corner plus three edge vectors, each held as a private copy
 * so later changes to the caller's objects do not alter the box. Corners are generated from a
 * fixed table of 0/1 coefficients. Projecting onto a line feeds every corner's displacement into
 * one range.
 */
package com.syrobex.lib.imaging.transform;

import com.syrobex.tools.lib.math.DoubleRange;

import org.apache.commons.lang.builder.ToStringBuilder;

public class Box3D
{
    /**
     * Row i gives the multipliers of axis0, axis1 and axis2 for corner i, following the bits of i:
     * corner 5 is {1,0,1}, which is origin plus axis0 plus axis2, and corner 7 is the far corner.
     */
    private final static int[][] CORNER_POINT_MAP = { { 0, 0, 0 }, { 1, 0, 0 }, { 0, 1, 0 }, { 1, 1, 0 },
                                                     { 0, 0, 1 }, { 1, 0, 1 }, { 0, 1, 1 }, { 1, 1, 1 } };
    private final static int NUMBER_OF_CORNERS = CORNER_POINT_MAP.length;

    private final Coordinate4D mOrigin;
    private final Coordinate4D[] mVectors;

    public Box3D(final Coordinate4D origin, final Coordinate4D axis0, final Coordinate4D axis1, final Coordinate4D axis2)
    {
        mOrigin = new Coordinate4D(origin);
        
        mVectors = new Coordinate4D[3];
        mVectors[0] = new Coordinate4D(axis0);
        mVectors[1] = new Coordinate4D(axis1);
        mVectors[2] = new Coordinate4D(axis2);
    }
    
    public Coordinate4D getOrigin()
    {
        return new Coordinate4D(mOrigin);
    }
    
    public Coordinate4D getBoxAxis(final int axisNumber)
    {
        return new Coordinate4D(mVectors[axisNumber]);
    }
    
    public double getAxisLength(final int axisNumber)
    {
        return mVectors[axisNumber].spatialLength();
    }
    
    public Coordinate4D getCornerPoint(final int cornerNumber)
    {
        final int[] coefficients = CORNER_POINT_MAP[cornerNumber];
        return mOrigin.plus(mVectors[0].times(coefficients[0])).plus(mVectors[1].times(coefficients[1])).plus(mVectors[2].times(coefficients[2]));
    }
    
    public DoubleRange projectCornersToLine(final ParametricLine axis)
    {
        final DoubleRange result = new DoubleRange();
        for (int i = 0; i < NUMBER_OF_CORNERS; i++)
        {
            // Starting from a new DoubleRange, the displacement of each of the eight corners along
            // the line goes to updateRange.
            result.updateRange(axis.computeDisplacement(getCornerPoint(i)));
        }

        return result;
    }

    @Override
    public String toString()
    {
        return (new ToStringBuilder(this)).
                    append("mOrigin", mOrigin).
                    append("axis0", mVectors[0]).
                    append("axis1", mVectors[1]).
                    append("axis2", mVectors[2]).
                    toString();
    }
}
